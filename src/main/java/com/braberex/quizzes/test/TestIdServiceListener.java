/*
 * Forwards each service response to the tester, together with the id, question and instance fixed
 * at construction. This lets the tester match the response with the call it belongs to.
 */
package com.braberex.quizzes.test;

import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.QuestionResponse;
import com.braberex.quizzes.api.QuizzesServiceListener;

public class TestIdServiceListener implements QuizzesServiceListener {
    Tester tester;
    String id;
    Question question;
    QuestionInstance instance;

    public TestIdServiceListener(String id, Tester tester, Question question, QuestionInstance instance)
    {
        super();
        this.tester = tester;
        this.id = id;
        this.question = question;
        this.instance = instance;
    }

    public void onResponse(QuestionResponse response) {
        tester.onServiceResponse(id, response, question, instance);
    }
}
