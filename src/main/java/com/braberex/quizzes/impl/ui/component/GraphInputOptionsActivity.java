/*
 * Builds a full-size panel that stacks a toolbar customization component above an input method
 * component. Both children are built from the same controller, and visibility refreshes from a
 * studio context are passed to each child in turn.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.util.ui.component.ActivityPanel;
import com.braberex.util.ui.component.FlowPanel;

public class GraphInputOptionsActivity extends ActivityPanel {

    private static final String GRAPH_OPTIONS_ID = "graphInputOptions";
    private static String CLASS_QUIZZES_STUDIO_GRAPH_INPUT_OPTIONS = "quizzesStudioGraphInputOptions";

    private QuizzesStudioController controller;
    private CustomizeToolbarComponent customizeToolbar;
    private InputMethodComponent auxiliaryFields;

    public GraphInputOptionsActivity(QuizzesStudioController controller) {
        super();
        setId(GRAPH_OPTIONS_ID);
        addClass("panelSolid")
            .addClass(CLASS_QUIZZES_STUDIO_GRAPH_INPUT_OPTIONS);
        getStyle()
            .setWidthWithUnit(100, "%")
            .setHeightWithUnit(100, "%")
            .setHorizontalAlignment(3);

        this.controller = controller;

        FlowPanel elementsPanel = new FlowPanel(2);
        elementsPanel.getStyle()
            .setWidthWithUnit(100, "%")
            .setHeightWithUnit(100, "%")
            .setVerticalAlignment(0);

        // Both children receive the controller passed to this panel, so their actions go to the
        // same handler.
        customizeToolbar = new CustomizeToolbarComponent(controller);
        auxiliaryFields = new InputMethodComponent(controller);
        
        // The order of the addComponent calls sets the display order: toolbar customization first,
        // then the input method fields.
        elementsPanel.addComponent(customizeToolbar);
        elementsPanel.addComponent(auxiliaryFields);

        addComponent(elementsPanel);

    }

    /**
     * The same context goes to both children, so their visibility reflects one studio state.
     */
    public void updateVisibility(QuizzesStudioContext context) {
        customizeToolbar.updateVisibility(context);
        auxiliaryFields.updateVisibility(context);
    }
}
