/*
 * Lays out the studio home screen: an answer type section, a correct answer section and a list of
 * links to further settings, placed in three regions of a BorderPanel inside a full-size
 * container. It remembers the syntax name and answer field type of the last slot passed to
 * updateVisibility. It uses them to route initial content, correct answers and editor parameters
 * to the matching method of the correct answer component. Before the first updateVisibility call,
 * the syntax is the default one and the field type is null, so setInitialContent does nothing.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.ui.AnswerFieldType;
import com.braberex.quizzes.impl.SyntaxAssertion;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Hash;
import com.braberex.util.ui.component.ActivityPanel;
import com.braberex.util.ui.component.BorderPanel;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.FlowPanel;

/**
 * Component that contains other components to configure the QuizzesStudio Home activity.
 */
public class QuizzesStudioHomeActivity extends ActivityPanel {

    /**
     * Every routing method below compares against this value with ==, so it must always hold the
     * current slot's syntax name.
     */
    private SyntaxName syntaxAssertion;

    /**
     * Null until updateVisibility runs; only setInitialContent reads it.
     */
    private AnswerFieldType answerFieldType;

    private QuizzesStudioController controller;

    private AnswerTypeComponent answerTypeContainer;

    private CorrectAnswerComponent correctAnswerContainer;

    private QuizzesStudioHomeActivityList activityList;

    private static String CLASS_QUIZZES_STUDIO_HOME = "quizzesStudioHome";

    public QuizzesStudioHomeActivity(QuizzesStudioController controller) {
        super();
        addClass("panelSolid").addClass(CLASS_QUIZZES_STUDIO_HOME);
        getStyle().setWidthWithUnit(100, "%").setHeightWithUnit(100, "%").setHorizontalAlignment(3);
        // Seeding from the default syntax lets the syntax-based methods route somewhere before any
        // slot is shown.
        syntaxAssertion = SyntaxAssertion.getDefaultSyntax().getName();
        this.controller = controller;
        FlowPanel contentContainer = new FlowPanel(2);
        contentContainer.getStyle().setWidthWithUnit(100, "%").setHeightWithUnit(100, "%").setVerticalAlignment(0);
        BorderPanel activityContainer = new BorderPanel(false);
        activityContainer.getStyle().setWidthWithUnit(100, "%").setHeightWithUnit(100, "%").setHorizontalAlignment(1);

        answerTypeContainer = new AnswerTypeComponent(controller);
        correctAnswerContainer = new CorrectAnswerComponent(controller);
        activityList = new QuizzesStudioHomeActivityList(controller);

        // The numbers are BorderPanel regions, so the three sections each get their own area of
        // the screen.
        activityContainer.addComponent(answerTypeContainer, 1);
        activityContainer.addComponent(correctAnswerContainer, 9);
        activityContainer.addComponent(activityList, 2);

        contentContainer.addComponent(activityContainer);
        addComponent(contentContainer);
    }

    /**
     * Should run before the setters and getters below so they route for this slot; it also
     * refreshes all three sections, passing the same syntax to two of them and the whole slot to
     * the correct answer section.
     */
    public void updateVisibility(Slot slot) {
        syntaxAssertion = slot.getSyntax().getName();

        answerFieldType = slot.getAnswerFieldType();

        answerTypeContainer.updateVisibility(syntaxAssertion);

        correctAnswerContainer.updateVisibility(slot);

        activityList.updateVisibility(syntaxAssertion);
    }

    public void setInitialContent(String initialContent) {
        // Only the inline and popup math editors, the text field and the inline graph editor are
        // handled; any other field type, or null, leaves the initial content unset.
        if(answerFieldType == AnswerFieldType.INLINE_MATH_EDITOR || answerFieldType == AnswerFieldType.POPUP_MATH_EDITOR) correctAnswerContainer.setMathInitialContent(initialContent);
        else if(answerFieldType == AnswerFieldType.TEXT_FIELD) correctAnswerContainer.setTextInitialContent(initialContent);
        else if(answerFieldType == AnswerFieldType.INLINE_GRAPH_EDITOR) correctAnswerContainer.setGraphInitialContent(initialContent);

    }

    public void setCorrectAnswer(String correctAnswer) {
        // Routes by syntax, not by field type: MATH, GRAPHIC and STRING each have their own
        // setter, and any other syntax is ignored without error.
        if(syntaxAssertion == SyntaxName.MATH) correctAnswerContainer.setMathCorrectAnswer(correctAnswer);
        else if(syntaxAssertion == SyntaxName.GRAPHIC) correctAnswerContainer.setGraphicCorrectAnswer(correctAnswer);
        else if(syntaxAssertion == SyntaxName.STRING) correctAnswerContainer.setTextCorrectAnswer(correctAnswer);

    }

    public void setMathTypeParameters(String initialContent, String correctAnswer, String grammarUrl, Hash<String> mathTypeParameters) {
        // Has an effect only for MATH; for other syntaxes the parameters are dropped.
        if(syntaxAssertion == SyntaxName.MATH) correctAnswerContainer.setMathTypeParameters(initialContent, correctAnswer, grammarUrl, mathTypeParameters);
    }

    public String getCorrectAnswer() {
        if(syntaxAssertion == SyntaxName.MATH)  return correctAnswerContainer.getMathCorrectAnswer();
        if(syntaxAssertion == SyntaxName.GRAPHIC)  return correctAnswerContainer.getGraphicCorrectAnswer();
        if(syntaxAssertion == SyntaxName.STRING)  return correctAnswerContainer.getTextCorrectAnswer();
        // Returned for any syntax other than MATH, GRAPHIC or STRING, so callers must handle null.
        return null;
    }

    public void setGraphCustomToolbar(String customToolbar) {
        // The custom toolbar applies only to the graphic editor, so it is ignored for other
        // syntaxes.
        if(syntaxAssertion == SyntaxName.GRAPHIC) correctAnswerContainer.setGraphCustomToolbar(customToolbar);

    }

    public Component getMainFocus() {
        // Focus is passed to the correct answer section, so focus behaviour follows whichever
        // editor that section shows.
        return correctAnswerContainer.getMainFocus();
    }

    public GraphInputComponent getCorrectAnswerGraph() {
        return correctAnswerContainer.getCorrectAnswerGraph();
    }

}
