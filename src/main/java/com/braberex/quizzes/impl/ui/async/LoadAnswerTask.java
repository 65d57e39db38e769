/*
 * Defers clearing a student answer: the constructor captures the component, question instance and
 * slot, then hands itself to a TimerProxy, and run later asks the component to empty the answer
 * for that slot.
 */
package com.braberex.quizzes.impl.ui.async;

import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.ui.component.StudentAnswerComponent;
import com.braberex.util.sys.TimerProxy;
import com.braberex.util.sys.TimerTask;

public class LoadAnswerTask implements TimerTask {
    
    private final StudentAnswerComponent studentAnswerComponent;
    private final QuestionInstanceImpl questionInstanceImpl;
    private final Slot slot;

    public LoadAnswerTask(StudentAnswerComponent studentAnswerComponent, QuestionInstanceImpl questionInstanceImpl, Slot slot) {
        this.studentAnswerComponent = studentAnswerComponent;
        this.questionInstanceImpl = questionInstanceImpl;
        this.slot = slot;
        
        // No reference to the proxy is kept here, so nothing in this class can cancel the task
        // once it is built.
        new TimerProxy(10, true, this);
    }

    @Override
    public void run(TimerProxy timerProxy) {
        studentAnswerComponent.emptyStudentAnswerImpl(questionInstanceImpl, slot);
    }
}
