/*
 * Sends the imaginary unit restrictions to the algorithm editor through the studio controller when
 * the timer calls run, not at construction.
 */
package com.braberex.quizzes.impl.ui.async;

import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Hash;
import com.braberex.util.sys.TimerProxy;
import com.braberex.util.sys.TimerTask;

public class UpdateCalcMeImaginaryUnitTask implements TimerTask {
    
    private final QuizzesStudioController controller;
    private final Hash<Object> calcmeParams;

    public UpdateCalcMeImaginaryUnitTask(QuizzesStudioController controller, Hash<Object> calcmeParams) {
        this.controller = controller;
        this.calcmeParams = calcmeParams;
        
        new TimerProxy(750, true, this);
    }

    @Override
    public void run(TimerProxy timerProxy) {
        // The parameter hash is passed as stored and is not copied, so any edits made to it before
        // run reach the editor.
        controller.algorithmEditorActionWithParams("setImaginaryUnitRestrictions", calcmeParams);
    }
    
}
