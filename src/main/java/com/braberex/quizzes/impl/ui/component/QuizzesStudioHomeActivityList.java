/*
 * Builds the list of clickable entries on the studio home screen that open the input, validation
 * and variable settings screens. Each entry sends a showActivity action whose parameter names the
 * screen, and the list passes its actions on to the studio controller. For the given syntax,
 * updateVisibility chooses between the math and graph versions of the input and validation
 * entries. It also hides each entry whose feature flags in the controller's context are all off.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.ButtonPanel;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.IconBox;
import com.braberex.util.ui.component.List;

/**
 * Component that contains other components to configure the QuizzesStudio Home activity configs.
 */
public class QuizzesStudioHomeActivityList extends FlowPanel {

    private final List activityList;

    private final ButtonPanel inputOptions;

    private final ButtonPanel graphInputOptions;

    private final ButtonPanel graphValidationOptions;

    private final ButtonPanel validationOptions;

    private final ButtonPanel variableOptions;

    private QuizzesStudioController controller;

    private static String CLASS_ACTIVITY_LIST = "activityList";

    private static String HOME_INPUT_OPTIONS_LABEL = "quizzes_studio_home_input_options_label";

    private static String HOME_VALIDATION_OPTIONS_LABEL = "quizzes_studio_home_validation_options_label";

    private static String HOME_VARIABLES_AND_FUNCTIONS_LABEL = "quizzes_studio_home_variables_options_label";

    public QuizzesStudioHomeActivityList(QuizzesStudioController controller) {
        super(2);
        this.controller = controller;
        activityList = new List();
        activityList.addClass(CLASS_ACTIVITY_LIST);
        // The math and graph input entries share one label and differ only in their action
        // parameter and id; since one needs MATH and the other GRAPHIC, updateVisibility shows at
        // most one of them.
        inputOptions = activityList.addClickableItem(null, controller.t(HOME_INPUT_OPTIONS_LABEL),
                IconBox.newWithMaterialIcon("keyboard_arrow_right"), new Action("showActivity", "inputOptions"));
        inputOptions.setId("inputOptionsButton");
        graphInputOptions = activityList.addClickableItem(null, controller.t(HOME_INPUT_OPTIONS_LABEL), IconBox.newWithMaterialIcon("keyboard_arrow_right"), new Action("showActivity", "graphInputOptions"));
        graphInputOptions.setId("graphOptionsButton");
        // The graph entries start hidden, while the other entries stay visible until the first
        // updateVisibility call.
        graphInputOptions.setVisible(false);
        graphValidationOptions = activityList.addClickableItem(null, controller.t(HOME_VALIDATION_OPTIONS_LABEL), IconBox.newWithMaterialIcon("keyboard_arrow_right"), new Action("showActivity", "graphValidationOptions"));
        graphValidationOptions.setId("graphValidationOptions");
        graphValidationOptions.setVisible(false);
        // Shown for every syntax except GRAPHIC, so it pairs with the graph validation entry and
        // at most one of the two is visible.
        validationOptions = activityList.addClickableItem(null, controller.t(HOME_VALIDATION_OPTIONS_LABEL),
                IconBox.newWithMaterialIcon("keyboard_arrow_right"), new Action("showActivity", "validationOptions"));
        validationOptions.setId("validationOptionsButton");
        variableOptions = activityList.addClickableItem(null, controller.t(HOME_VARIABLES_AND_FUNCTIONS_LABEL),
                IconBox.newWithMaterialIcon("keyboard_arrow_right"), new Action("showActivity", "variableOptions"));
        variableOptions.setId("variableOptionsButton");

        // Clicks reach the controller through this single listener rather than through each entry
        // separately.
        activityList.addActionListener(controller);
        addComponent(activityList);
    }

    /**
     * For example, a STRING slot shows neither input entry even when input flags are on, because
     * the math entry needs MATH; its validation and variable entries then depend only on their own
     * flags.
     */
    public void updateVisibility(SyntaxName syntaxName) {
        inputOptions.setVisible((syntaxName == SyntaxName.MATH) && isConfigShowInputOptions());
        graphInputOptions.setVisible((syntaxName == SyntaxName.GRAPHIC) && isConfigShowInputOptions());
        graphValidationOptions.setVisible((syntaxName == SyntaxName.GRAPHIC) && isConfigShowValidationOptions());
        validationOptions.setVisible((syntaxName != SyntaxName.GRAPHIC) && isConfigShowValidationOptions());
        variableOptions.setVisible((syntaxName != SyntaxName.GRAPHIC) && isConfigShowVariableOptions());
    }

    /**
     * True if any one of the six input-related options is on; the context is read again on every
     * call, so option changes take effect at the next updateVisibility.
     */
    private boolean isConfigShowInputOptions() {
        return controller.getContext().isOptOpenAnswer() || controller.getContext().isOptInputType()
                || controller.getContext().isOptInputSyntax() || controller.getContext().isOptAuxiliaryCas()
                || controller.getContext().isOptAuxiliaryCasReplaceEditor() || controller.getContext().isOptAuxiliaryTextInput();
    }

    private boolean isConfigShowValidationOptions() {
        // One flag controls both the math and graph validation entries; the syntax decides which
        // of the two can appear.
        return controller.getContext().isOptValidationOptions();
    }

    private boolean isConfigShowVariableOptions() {
        // Variable settings are never offered for GRAPHIC, whatever this flag says.
        return controller.getContext().isOptShowVariablesDefinition();
    }
}
