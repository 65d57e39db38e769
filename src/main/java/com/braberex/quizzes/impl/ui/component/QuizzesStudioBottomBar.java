/*
 * Builds the studio's bottom bar, with a test-question button on one side and cancel and save
 * buttons grouped on the other. Each button carries a translated label and an Action handled by
 * the studio controller. updateVisibility hides the whole bar for the inline studio. When the bar
 * is shown, the test button appears only if open answers are enabled and the caller reports that
 * the correct answer, grader or syntax is active.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.MaterialIcon;
import com.braberex.util.ui.component.BorderPanel;
import com.braberex.util.ui.component.Button;
import com.braberex.util.ui.component.FlowPanel;

public class QuizzesStudioBottomBar extends BorderPanel {

    private static String CLASS_QUIZZES_STUDIO_BOTTOM_BAR = "quizzesStudioBottomBar";

    /**
     * The label constants are translation keys passed to controller.t, and the two button id
     * constants are the action ids the controller receives.
     */
    private static String QUIZZES_STUDIO_BOTTOM_BAR_TEST_QUESTION_LABEL = "quizzes_studio_home_test_question_button_tooltip";

    private static String QUIZZES_STUDIO_BOTTOM_BAR_CANCEL_BUTTON_LABEL = "quizzes_studio_home_cancel_button_tooltip";

    private static String QUIZZES_STUDIO_BOTTOM_BAR_CANCEL_BUTTON_ID = "closeStudio";

    private static String QUIZZES_STUDIO_BOTTOM_BAR_SAVE_BUTTON_LABEL = "quizzes_studio_home_save_button_tooltip";

    private static String QUIZZES_STUDIO_BOTTOM_BAR_SAVE_BUTTON_ID = "saveStudio";

    private final Button testQuestionButton;

    private final Button cancelButton;

    private final Button saveButton;

    public QuizzesStudioBottomBar(QuizzesStudioController controller) {
        super(false);

        addClass("panelSolid").addClass(CLASS_QUIZZES_STUDIO_BOTTOM_BAR);

        // Cancel and save share one container, so together they occupy a single region of the
        // BorderPanel.
        FlowPanel rightButtonsContainer = new FlowPanel(0);

        // Uses the same showActivity action id as the home screen's settings list, with
        // testQuestion as its parameter, rather than an action of its own.
        testQuestionButton = Button.newWithTextAndIcon(controller.t(QUIZZES_STUDIO_BOTTOM_BAR_TEST_QUESTION_LABEL),
                new MaterialIcon("remove_red_eye"), new Action("showActivity", "testQuestion"), controller);
        testQuestionButton.addClass( "quizzesButton").setId("quizzesStudioTestQuestionButton");

        cancelButton = Button.newWithText(controller.t(QUIZZES_STUDIO_BOTTOM_BAR_CANCEL_BUTTON_LABEL),
                new Action(QUIZZES_STUDIO_BOTTOM_BAR_CANCEL_BUTTON_ID, null), controller);
        cancelButton.addClass("quizzesButton").setId("quizzesStudioHomeCancelButton");

        saveButton = Button.newWithText(controller.t(QUIZZES_STUDIO_BOTTOM_BAR_SAVE_BUTTON_LABEL),
                new Action(QUIZZES_STUDIO_BOTTOM_BAR_SAVE_BUTTON_ID, null), controller);

        // Only save gets the buttonContained class, which styles it apart from the other two
        // buttons.
        saveButton.addClass("buttonContained").addClass("quizzesButton").setId("quizzesStudioHomeSaveButton");
        // Only the fourth margin value is non-zero, giving the save button a gap of 8 from its
        // neighbour.
        saveButton.getStyle().setMargin(0,0,0, 8);

        rightButtonsContainer.addComponent(cancelButton);
        rightButtonsContainer.addComponent(saveButton);

        // The numbers are BorderPanel regions; the test button and the cancel/save group go to
        // different ones.
        addComponent(testQuestionButton, 4);
        addComponent(rightButtonsContainer, 3);
    }

    public void updateVisibility(QuizzesStudioContext context, boolean correctAnswerGraderOrSyntaxActive) {
        setVisible(!context.isInlineQuizzesStudio());

        // The test button is updated only while the bar is visible; when the bar is hidden, the
        // button keeps its old visibility until a later call finds the bar visible.
        if(isVisible()) {
            testQuestionButton.setVisible(context.isOptOpenAnswer() && correctAnswerGraderOrSyntaxActive);
        }
    }

}
