package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.MathFilter;

/**
 * The MathFilter that QuizzesImpl.getMathFilter() hands out.
 */
public class MathMLFilter implements MathFilter {
}
