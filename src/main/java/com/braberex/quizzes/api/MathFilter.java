package com.braberex.quizzes.api;

/**
 * Filters the math of a page; QuizzesImpl.getMathFilter() returns one.
 */
public interface MathFilter {
}
