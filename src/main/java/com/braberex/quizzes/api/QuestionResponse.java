package com.braberex.quizzes.api;

/**
 * A response of the quizzes service.
 */
public interface QuestionResponse {
}
