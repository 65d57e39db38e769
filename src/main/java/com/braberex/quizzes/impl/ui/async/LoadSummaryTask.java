/*
 * Adds a summary component to an authoring field through a timer rather than at once; both objects
 * are captured at construction, and the add happens only when run is called, using those same
 * objects.
 */
package com.braberex.quizzes.impl.ui.async;

import com.braberex.quizzes.impl.ui.AuthoringFieldImpl;
import com.braberex.quizzes.impl.ui.component.AuthoringFieldSummaryComponent;
import com.braberex.util.sys.TimerProxy;
import com.braberex.util.sys.TimerTask;

public class LoadSummaryTask implements TimerTask {
    private AuthoringFieldImpl authoringField;
    private AuthoringFieldSummaryComponent summary;

    public LoadSummaryTask(AuthoringFieldImpl authoringField, AuthoringFieldSummaryComponent summary) {
        this.authoringField = authoringField;
        this.summary = summary;
        
        new TimerProxy(500, true, this);
    }

    @Override
    public void run(TimerProxy timerProxy) {
        authoringField.addComponent(summary);
    }
}
