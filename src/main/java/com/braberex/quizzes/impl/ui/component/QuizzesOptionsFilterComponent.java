/*
 * Shows a translated caption beside two choice chips that switch the studio between relevant
 * options and all options. Both chips send their actions to the studio controller. A
 * SelectionController keyed by the options filter id tracks which chip is chosen. setOptionsFilter
 * pushes a choice into that controller and isOptionsFiltered reads it back, so the component keeps
 * no selection flag of its own.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.ChoiceChip;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.controller.SelectionController;

public class QuizzesOptionsFilterComponent  extends FlowPanel{

    /**
     * Id of the selection group that both chips are registered in; its text matches the CSS class
     * below, but the two are used for different things.
     */
    private static String OPTIONS_FILTER_ID = "optionsFilter";

    private static String OPTIONS_FILTER_LABEL = "quizzes_studio_options_filter_label";

    private static String CLASS_OPTIONS_FILTER = "optionsFilter";

    private static String OPTIONS_FILTER_LABEL_RELEVANT_OPTIONS = "quizzes_studio_options_filter_relevant_options_label";

    private static String OPTIONS_FILTER_LABEL_ALL_OPTIONS = "quizzes_studio_options_filter_all_options_label";

    /**
     * The chip ids double as the action ids sent to the controller and as the keys for setSelected
     * and isSelected, so renaming one changes both the action and the selection lookup.
     */
    private static String OPTIONS_FILTER_ID_RELEVANT_OPTIONS = "relevantOptions";

    private static String OPTIONS_FILTER_ID_ALL_OPTIONS = "allOptions";

    private Label label;

    private SelectionController selectionController;

    public QuizzesOptionsFilterComponent(QuizzesStudioController controller, String elementIdPrefix) {
        super(2);
        this.addClass(CLASS_OPTIONS_FILTER);
        // The text shown on screen comes from controller.t, so these constants are translation
        // keys rather than visible text.
        label = Label.newWithText(controller.t(OPTIONS_FILTER_LABEL));
        FlowPanel optionsFilter = new FlowPanel(0);
        selectionController = SelectionController.newMutuallyExclusive(OPTIONS_FILTER_ID);
        ChoiceChip relevantOptions = ChoiceChip.newChoiceChip(controller.t(OPTIONS_FILTER_LABEL_RELEVANT_OPTIONS), OPTIONS_FILTER_ID_RELEVANT_OPTIONS, new Action(OPTIONS_FILTER_ID_RELEVANT_OPTIONS, null), controller);
        // Element ids are built from the caller's prefix, so two filter components on one screen
        // get distinct ids; for example, the prefix "graph" gives "graphRelevantOptionsChip".
        relevantOptions.setId(elementIdPrefix+"RelevantOptionsChip");
        // The relevant-options chip is added with true and the all-options chip with false, which
        // sets the starting choice before setOptionsFilter is called.
        selectionController.addSelectable(relevantOptions, true);
        ChoiceChip allOptions = ChoiceChip.newChoiceChip(controller.t(OPTIONS_FILTER_LABEL_ALL_OPTIONS), OPTIONS_FILTER_ID_ALL_OPTIONS, new Action(OPTIONS_FILTER_ID_ALL_OPTIONS, null), controller);
        allOptions.setId(elementIdPrefix+"AllOptionsChip");
        selectionController.addSelectable(allOptions, false);
        optionsFilter.addComponent(relevantOptions);
        optionsFilter.addComponent(allOptions);
        this.addComponent(label);
        this.addComponent(optionsFilter);
    }

    /**
     * Only ever selects a chip and never deselects one; turning off the other chip is left to the
     * mutually exclusive controller.
     */
    public void setOptionsFilter(boolean showRelevantOptions){
        if (showRelevantOptions) {
            selectionController.setSelected(OPTIONS_FILTER_ID_RELEVANT_OPTIONS, true);
        } else {
            selectionController.setSelected(OPTIONS_FILTER_ID_ALL_OPTIONS, true);
        }
    }

    /**
     * True only while the relevant-options chip is the one recorded as selected.
     */
    public boolean isOptionsFiltered(){
        return selectionController.isSelected(OPTIONS_FILTER_ID_RELEVANT_OPTIONS);
    }
}
