/*
 * Shows a full-size panel with a translated header and a CalcMe editor that fills the rest, used
 * for auxiliary initial content in the studio. The editor receives the controller's language and a
 * fixed environment. Every content change sends an "auxiliaryInitialContentChanged" action to the
 * controller, which is registered as its listener. The remaining methods pass the algorithm in and
 * read variable and function names back, delegating all of it to the editor.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.ActivityPanel;
import com.braberex.util.ui.component.Label;

class AuxiliaryInitialContentActivity extends ActivityPanel 
{
    private static String AUXILIAR_INITIAL_CONTENT_LABEL = "quizzes_studio_auxiliar_initial_content_calcme_label";
    // Class.
    private static String CLASS_CALC_ME_LABEL = "calcMeLabel";
    
    private QuizzesStudioController controller;
    private Label headerLabel;
    private CalcMeInputComponent calcMe; 
    
    public AuxiliaryInitialContentActivity(QuizzesStudioController controller)
    {
        super();
        
        // Main container.
        this.addClass("panelSolid");
        this.getStyle().setWidthWithUnit(100, "%").setHeightWithUnit(100, "%");
        this.controller = controller;
        // Header label.
        this.headerLabel = Label.newWithText(controller.t(AuxiliaryInitialContentActivity.AUXILIAR_INITIAL_CONTENT_LABEL));
        this.headerLabel.addClass(CLASS_CALC_ME_LABEL);

        // Create the editor.
        Hash<String> calcMeParameters = new Hash<String>();
        calcMeParameters.set("lang", controller.getLanguage());
        calcMeParameters.set("environment", "quizzes-studio");
        this.calcMe = new CalcMeInputComponent(calcMeParameters);
        this.calcMe.setId("auxiliaryInitialContentCalcMe");
        // Fired by CalcMeInputComponent.contentChanged, except while the editor is applying its
        // own setAlgorithm or first load.
        this.calcMe.setChangeAction(new Action("auxiliaryInitialContentChanged", null));
        this.calcMe.addActionListener(this.controller);
        this.calcMe.getStyle().setHeightWithUnit(100, "%");

        // Add it
        this.addComponent(this.headerLabel);
        this.addComponent(this.calcMe);
    }

    /**
     * Passing null resets the editor's model when one is attached; the same string twice does
     * nothing.
     */
    public void setAlgorithm(String algorithm) 
    {
        this.calcMe.setAlgorithm(algorithm);
    }

    /**
     * Both name lists are empty until the editor has received its model.
     */
    public Array<String> getVariableNames()
    {
        return this.calcMe.getVariableNames();
    }

    public Array<String> getFunctionNames()
    {
        return this.calcMe.getFunctionNames();
    }

}
