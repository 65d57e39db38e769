/*
 * Retries setting an answer field's initial content through a timer, carrying the number of
 * attempts made so far.
 */
package com.braberex.quizzes.impl.ui.async;

import com.braberex.quizzes.impl.ui.AnswerFieldImpl;
import com.braberex.util.sys.TimerProxy;
import com.braberex.util.sys.TimerTask;

public class SetInitialContentTask implements TimerTask {
    
    private final AnswerFieldImpl answerField;
    private final int attempts;

    public SetInitialContentTask(AnswerFieldImpl answerField, int attempts) {
        this.answerField = answerField;
        this.attempts = attempts;
        
        new TimerProxy(500, true, this);
    }

    @Override
    public void run(TimerProxy timerProxy) {
        // The count grows by one for each task, so a task built with 2 asks for attempt 3.
        answerField.setInitialContent(attempts + 1);
    }
}
