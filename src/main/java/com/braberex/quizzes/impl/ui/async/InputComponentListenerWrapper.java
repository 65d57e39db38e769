/*
 * Adapts an API-side answer field listener to the internal input component listener, so that
 * callers of the public API are told about the editor or graph behind an input component once it
 * is set.
 */
package com.braberex.quizzes.impl.ui.async;

import com.braberex.quizzes.api.ui.AnswerFieldComponentListener;
import com.braberex.quizzes.impl.ui.component.GraphInputComponent;
import com.braberex.quizzes.impl.ui.component.MathTypeInputComponent;
import com.braberex.util.ui.component.InputComponent;
import com.braberex.util.ui.interaction.InputComponentListener;

public class InputComponentListenerWrapper implements InputComponentListener {
    
    private final AnswerFieldComponentListener apiListener;
    
    public InputComponentListenerWrapper(AnswerFieldComponentListener listener) {
        this.apiListener = listener;
    }
    
    @Override
    public void onSetComponent(InputComponent inputComponent) {
        // Only math editor and graph components are forwarded, and each hands over its own inner
        // object; any other component type leaves the API listener uncalled.
        if (inputComponent instanceof MathTypeInputComponent) {
            apiListener.onGetAnswerFieldComponent(((MathTypeInputComponent) inputComponent).getEditor());
        } else if (inputComponent instanceof GraphInputComponent) {
            apiListener.onGetAnswerFieldComponent(((GraphInputComponent) inputComponent).getGraph());
        }
    }
}
