package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;

/**
 * Base of the results a QuestionResponseImpl holds, one per process of the request.
 */
public abstract class Result extends SerializableImpl {
}
