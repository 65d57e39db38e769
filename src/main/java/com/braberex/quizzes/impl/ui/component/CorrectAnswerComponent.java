/*
 * Lets the studio author edit two values for a question slot in a pair of tabs: the initial
 * content the student starts from and the correct answer. Each tab holds several alternative
 * editors (math, plain text and graph, plus compound math and compound text for initial content)
 * and a copy button. updateVisibility shows only the editors that match the slot's syntax, answer
 * field type and compound flag, then resizes the tabs. Every editor reports edits to the
 * controller through one of two change actions, and the controller reads and writes values through
 * the getters and setters here. updateVisibility should run for a slot before the initial-content
 * setters are called, because it sets the compound flag those setters consult.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.ui.AnswerFieldType;
import com.braberex.quizzes.impl.HTMLTools;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Hash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.MaterialIcon;
import com.braberex.util.ui.component.BorderPanel;
import com.braberex.util.ui.component.Button;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.TabbedPanel;
import com.braberex.util.ui.component.TextField;
import com.braberex.util.ui.controller.ToolbarDefinition;
import com.braberex.util.ui.interaction.MouseEvent;
import com.braberex.util.ui.interaction.MouseListener;

/**
 * Input component for the correct answer of the studio home view.
 */
public class CorrectAnswerComponent extends FlowPanel implements MouseListener {

    /**
     * Holds the two tabs. Its maximum width is recomputed on every updateVisibility call from the
     * editor width.
     */
    private final TabbedPanel tabbedPanel;

    private final BorderPanel correctAnswerTab;
    private final BorderPanel initialContentTab;

    private final FlowPanel initialContentWrapper;
    private final FlowPanel correctAnswerWrapper;

    /**
     * Only the math label starts visible. updateVisibility shows at most one of the three, the one
     * matching the slot's syntax.
     */
    private final Label mathCorrectAnswerLabel;
    private final Label graphCorrectAnswerLabel;
    private final Label textCorrectAnswerLabel;

    /**
     * After updateVisibility at most one of these five initial-content editors is visible. The
     * answer field type selects the math, text or graph group, and the compound flag chooses
     * between the plain and compound editor within the math and text groups.
     */
    private final MathTypeInputComponent initialContent;
    private final TextField initialContentTextField;
    private final QuizzesCompoundMathTypePopupTextField initialContentCompoundMath;
    private final QuizzesCompoundTextField initialContentCompoundText;
    private final GraphInputComponent initialContentGraph;
    /**
     * Correct-answer editors. After updateVisibility at most one of them is visible, chosen by the
     * slot syntax alone.
     */
    private final MathTypeInputComponent correctAnswer;
    private final GraphInputComponent correctAnswerGraph;
    private final TextField correctAnswerTextField;

    /**
     * The button placed in the initial-content tab fires copyCorrectAnswer, and the one in the
     * correct-answer tab fires copyInitialContent. The controller handles both actions.
     */
    private final Button copyInitialContentButton;
    private final Button copyCorrectAnswerButton;

    private QuizzesStudioController controller;

    /**
     * Set by updateVisibility from the slot's COMPOUND_ANSWER property. It decides whether the
     * initial-content setters write to the compound fields or to the plain editors.
     */
    private boolean compoundAnswer;

    private static final String HOME_QUESTION_MATH_CONTENT_LABEL = "quizzes_studio_home_question_math_content_label";
    private static final String HOME_QUESTION_TEXT_CONTENT_LABEL = "quizzes_studio_home_question_text_content_label";
    private static final String HOME_QUESTION_GRAPH_CONTENT_LABEL = "quizzes_studio_home_question_graph_content_label";
    private static final String CLASS_CORRECT_ANSWER_LABEL = "correctAnswerLabel";
    private static final String CLASS_CORRECT_ANSWER_TABBED_PANEL = "correctAnswerTabbedPanel";
    private static final String HOME_INITIAL_CONTENT_TAB_LABEL = "quizzes_studio_home_initial_content_label";
    private static final String HOME_CORRECT_ANSWER_TAB_LABEL = "quizzes_studio_home_correct_answer_label";
    private static final String HOME_COPY_CORRECT_ANSWER_BUTTON_TEXT = "quizzes_studio_home_copy_correct_answer_button_text";

    private static final String HOME_COPY_INITIAL_CONTENT_BUTTON_TEXT = "quizzes_studio_home_copy_initial_content_button_text";

    /**
     * Every initial-content editor fires the first action id and every correct-answer editor fires
     * the second, so the controller receives one id per tab whichever editor is showing.
     */
    private static final String ACTION_INITIAL_CONTENT_CHANGED = "initialContentChanged";
    private static final String ACTION_CORRECT_ANSWER_CHANGED = "studioCorrectAnswerChanged";
    private static final String CLASS_INITIAL_CONTENT_TAB = "initialContentTab";
    private static final String CLASS_CORRECT_ANSWER_TAB = "correctAnswerTab";
    private static final String CLASS_WRAPPED_TAB = "wrappedTab";

    public CorrectAnswerComponent(QuizzesStudioController controller) {
        super(2);

        this.getStyle().setMinWidth(335).setHorizontalAlignment(1);
        this.controller = controller;

        // First we create both Labels depending on the type of the slot
        mathCorrectAnswerLabel = Label.newWithText(controller.t(HOME_QUESTION_MATH_CONTENT_LABEL));
        mathCorrectAnswerLabel.getStyle().setMinWidth(450);
        mathCorrectAnswerLabel.addClass(CLASS_CORRECT_ANSWER_LABEL);

        graphCorrectAnswerLabel = Label.newWithText(controller.t(HOME_QUESTION_GRAPH_CONTENT_LABEL));
        graphCorrectAnswerLabel.getStyle().setMinWidth(450);
        graphCorrectAnswerLabel.addClass(CLASS_CORRECT_ANSWER_LABEL);
        graphCorrectAnswerLabel.setVisible(false);

        textCorrectAnswerLabel = Label.newWithText(controller.t(HOME_QUESTION_TEXT_CONTENT_LABEL));
        textCorrectAnswerLabel.getStyle().setMinWidth(450);
        textCorrectAnswerLabel.addClass(CLASS_CORRECT_ANSWER_LABEL);
        textCorrectAnswerLabel.setVisible(false);

        // Initial content
        initialContent = new MathTypeInputComponent(null);
        initialContent.setId("initialContentMathField");
        // Each editor gets its own Action instance with the shared id, and the controller is
        // registered as a listener directly on that editor.
        initialContent.setChangeAction(new Action(ACTION_INITIAL_CONTENT_CHANGED, null));
        initialContent.addActionListener(controller);

        initialContentTextField = TextField.newWithLabel(controller.t(HOME_INITIAL_CONTENT_TAB_LABEL));
        initialContentTextField.setId("initialContentTextField");
        initialContentTextField.setChangeAction(new Action(ACTION_INITIAL_CONTENT_CHANGED, null));
        initialContentTextField.addActionListener(controller);
        initialContentTextField.getStyle().setWidth(450);
        initialContentTextField.setVisible(false);

        initialContentCompoundMath = new QuizzesCompoundMathTypePopupTextField(null, null, this);
        initialContentCompoundMath.setId("initialContentCompoundMathField");
        initialContentCompoundMath.setChangeActionId(ACTION_INITIAL_CONTENT_CHANGED);
        initialContentCompoundMath.addActionListener(controller);
        initialContentCompoundMath.setVisible(false);
        initialContentCompoundMath.setEasyModalClose(true);

        initialContentCompoundText = new QuizzesCompoundTextField(null, null, this);
        initialContentCompoundText.setId("initialContentCompoundTextField");
        initialContentCompoundText.setChangeActionId(ACTION_INITIAL_CONTENT_CHANGED);
        initialContentCompoundText.addActionListener(controller);
        initialContentCompoundText.setVisible(false);

        initialContentGraph = new GraphInputComponent(null);
        initialContentGraph.setId("initialContentGraph");
        initialContentGraph.setChangeAction(new Action(ACTION_INITIAL_CONTENT_CHANGED, null));
        // Both graph editors get a fixed size of 800 by 494. updateVisibility widens the wrappers
        // from 450 to 800 whenever a graph is involved, so the graph fits.
        initialContentGraph.getStyle().setWidth(800).setHeight(494);
        initialContentGraph.addActionListener(controller);

        // Correct Answer
        correctAnswer = new MathTypeInputComponent(null);
        correctAnswer.setId("correctAnswerMathField");
        correctAnswer.setChangeAction(new Action(ACTION_CORRECT_ANSWER_CHANGED, null));
        correctAnswer.addActionListener(controller);

        correctAnswerTextField = TextField.newWithLabel(controller.t(HOME_CORRECT_ANSWER_TAB_LABEL));
        correctAnswerTextField.setId("correctAnswerTextField");
        correctAnswerTextField.setChangeAction(new Action(ACTION_CORRECT_ANSWER_CHANGED, null));
        correctAnswerTextField.addActionListener(controller);
        correctAnswerTextField.getStyle().setWidth(450);
        correctAnswerTextField.setVisible(false);

        // Parameters that enable animations on the correct answer graph.
        Hash<String> graphParameters = new Hash<>();
        graphParameters.set("allowAnimations", "true");
        // Only the correct-answer graph receives these parameters. The initial-content graph gets
        // null, which GraphInputComponent replaces with a new map that holds only the default
        // display settings.
        correctAnswerGraph = new GraphInputComponent(graphParameters);
        correctAnswerGraph.setId("correctAnswerGraph");
        correctAnswerGraph.getStyle().setWidth(800).setHeight(494);
        correctAnswerGraph.setChangeAction(new Action(ACTION_CORRECT_ANSWER_CHANGED, null));
        correctAnswerGraph.addActionListener(controller);

        tabbedPanel = new TabbedPanel();
        tabbedPanel.addClass(CLASS_CORRECT_ANSWER_TABBED_PANEL);
        // These are starting limits only. updateVisibility replaces the maximum width with the
        // editor width plus 36.
        tabbedPanel.getStyle().setWidthWithUnit(100, "%").setMaxWidth(800).setMinWidth(450).setMinHeight(200);

        initialContentTab = tabbedPanel.createTab(controller.t(HOME_INITIAL_CONTENT_TAB_LABEL), null, null);
        initialContentTab.addClass(CLASS_INITIAL_CONTENT_TAB).getStyle().setWidthWithUnit(100, "%");

        copyCorrectAnswerButton = Button.newWithTextAndIcon(controller.t(HOME_COPY_CORRECT_ANSWER_BUTTON_TEXT), new MaterialIcon("redo"),
                new Action("copyCorrectAnswer", null), controller);
        copyCorrectAnswerButton.addClass("quizzesButton");
        copyCorrectAnswerButton.setId("copyCorrectAnswerButton");

        initialContentWrapper = new FlowPanel(2);
        initialContentWrapper.getStyle().setHorizontalAlignment(2).setMaxWidth(450).setWidthWithUnit(100, "%");
        initialContentWrapper.addComponent(initialContent);
        initialContentWrapper.addComponent(initialContentTextField);
        initialContentWrapper.addComponent(initialContentCompoundMath);
        initialContentWrapper.addComponent(initialContentCompoundText);
        initialContentWrapper.addComponent(initialContentGraph);
        initialContentWrapper.addComponent(copyCorrectAnswerButton);

        correctAnswerTab = tabbedPanel.createTab(controller.t(HOME_CORRECT_ANSWER_TAB_LABEL), null, null);
        correctAnswerTab.addClass(CLASS_CORRECT_ANSWER_TAB).getStyle().setWidthWithUnit(100, "%");

        copyInitialContentButton = Button.newWithTextAndIcon(controller.t(HOME_COPY_INITIAL_CONTENT_BUTTON_TEXT), new MaterialIcon("redo"),
                new Action("copyInitialContent", null), controller);

        copyInitialContentButton.addClass("quizzesButton");
        copyInitialContentButton.setId("copyInitialContentButton");

        correctAnswerWrapper = new FlowPanel(2);
        correctAnswerWrapper.getStyle().setHorizontalAlignment(2).setMaxWidth(450).setWidthWithUnit(100, "%");

        correctAnswerWrapper.addComponent(correctAnswer);
        correctAnswerWrapper.addComponent(correctAnswerTextField);
        correctAnswerWrapper.addComponent(correctAnswerGraph);
        correctAnswerWrapper.addComponent(copyInitialContentButton);

        initialContentTab.addComponent(this.initialContentWrapper, 1);
        correctAnswerTab.addComponent(correctAnswerWrapper, 1);

        tabbedPanel.selectTab(1);
        this.addComponent(tabbedPanel);

        // Until updateVisibility reads a slot, the initial-content setters write to the plain,
        // non-compound editors.
        compoundAnswer = false;
    }

    /**
     * Returns the math editor's value even when that editor is hidden for the current slot. The
     * caller must pick the getter that matches the syntax.
     */
    public String getMathCorrectAnswer() {
        return correctAnswer.getValue();
    }

    public String getTextCorrectAnswer() {
        return correctAnswerTextField.getValue();
    }

    public String getGraphicCorrectAnswer() {
        return correctAnswerGraph.getValue();
    }

    public String getMathInitialContent() {
        return initialContent.getValue();
    }

    /**
     * For a compound slot the value goes to the compound math field unchanged. Otherwise, a value
     * that MathContent classifies as plain text is converted to MathML first, so the math editor
     * does not receive raw text. A null value passes through untouched.
     */
    public void setMathInitialContent(String value) {
        if (compoundAnswer) {
            initialContentCompoundMath.setValue(value);
            return;
        }
        if ((value != null) && (MathContent.getMathType(value).equals("text"))) {
            HTMLTools htmlTools = new HTMLTools();
            value = htmlTools.textToMathML(value);
        }
        initialContent.setValue(value);
    }

    /**
     * This mirrors setMathInitialContent. Compound slots get the raw value, while for other slots
     * a value classified as MathML is turned back into plain text before it reaches the text
     * field.
     */
    public void setTextInitialContent(String value) {
        if (compoundAnswer) {
            initialContentCompoundText.setValue(value);
            return;
        }
        if ((value != null) && (MathContent.getMathType(value).equals("mathml"))) {
            HTMLTools htmlTools = new HTMLTools();
            value = htmlTools.mathMLToText(value);
        }
        initialContentTextField.setValue(value);
    }

    /**
     * GraphInputComponent.setValue turns null, empty or non-construction content into the empty
     * geometry file. It fires the change action when the value differs, so loading a slot can
     * itself emit initialContentChanged.
     */
    public void setGraphInitialContent(String value) {
        initialContentGraph.setValue(value);
    }

    public void setMathCorrectAnswer(String value) {
        correctAnswer.setValue(value);
    }

    public void setTextCorrectAnswer(String value) {
        correctAnswerTextField.setValue(value);
    }

    /**
     * As with the initial-content graph, a differing value fires studioCorrectAnswerChanged, and
     * content that is not a construction becomes the empty geometry file.
     */
    public void setGraphicCorrectAnswer(String value) {
        correctAnswerGraph.setValue(value);
    }

    /**
     * Sets all the needed math type field parameters and values.
     *
     * @param initialContentValue   Initial value.
     * @param correctAnswerValue    Correct answer of the math field.
     * @param grammarUrl            Grammar URL.
     * @param parameters            Editor parameters.
     */
    public void setMathTypeParameters(String initialContentValue, String correctAnswerValue, String grammarUrl, Hash<String> parameters) {
        // Both editors share the same parameters and grammar URL.
        initialContent.setValue(initialContentValue);
        // The value is written before the parameters and grammar URL. This bypasses the compound
        // routing and the text-to-MathML conversion of setMathInitialContent, so it always fills
        // the plain math editor, even for compound slots.
        initialContent.setParameters(parameters);
        initialContent.setGrammarUrl(grammarUrl, false);
        correctAnswer.setValue(correctAnswerValue);
        correctAnswer.setParameters(parameters);
        correctAnswer.setGrammarUrl(grammarUrl, false);

    }

    /**
     * Sets the toolbar of the graph passed through the definition.
     *
     * @param toolbarDefinition Toolbar definition passed on serialized state.
     */
    public void setGraphCustomToolbar(String toolbarDefinition) {
        // A null or empty definition leaves the current toolbar in place. Only the correct-answer
        // graph receives the toolbar. If that graph has no GraphInterface attached yet,
        // GraphInputComponent keeps the definition until setGraph.
        if (toolbarDefinition == null || toolbarDefinition.equals("")) {
            return;
        }
        ToolbarDefinition definition = ToolbarDefinition.deserialize(toolbarDefinition);
        correctAnswerGraph.updateGraphToolbar(definition);
    }

    /**
     * Takes into account the type of the newly loaded slot and it answer type for setting visible a math or string answer editor or
     * a graphic one.
     *
     * @param slot The slot to render in this component.
     */
    public void updateVisibility(Slot slot) {
        // The whole component is hidden unless the context enables open answers, but the rest of
        // the method still configures the editors for the slot.
        setVisible(controller.getContext().isOptOpenAnswer());

        // A syntax other than MATH, STRING or GRAPHIC leaves all three labels and all three
        // correct-answer editors hidden.
        SyntaxName answerType = slot.getSyntax().getName();

        mathCorrectAnswerLabel.setVisible(answerType == SyntaxName.MATH);
        textCorrectAnswerLabel.setVisible(answerType == SyntaxName.STRING);
        graphCorrectAnswerLabel.setVisible(answerType == SyntaxName.GRAPHIC);
        correctAnswer.setVisible(answerType == SyntaxName.MATH);
        correctAnswerTextField.setVisible(answerType == SyntaxName.STRING);
        correctAnswerGraph.setVisible(answerType == SyntaxName.GRAPHIC);

        // Get the answer field type from the current slot
        AnswerFieldType answerFieldType = slot.getAnswerFieldType();

        // This flag also governs later calls to setMathInitialContent and setTextInitialContent,
        // which route values to the compound fields when it is true.
        compoundAnswer = slot.getProperty(PropertyName.COMPOUND_ANSWER).equals("true");

        boolean mathInitialContentVisibility = (answerFieldType == AnswerFieldType.INLINE_MATH_EDITOR
                || answerFieldType == AnswerFieldType.POPUP_MATH_EDITOR);
        boolean stringInitialContentVisibility = (answerFieldType == AnswerFieldType.TEXT_FIELD);
        boolean graphicInitialContentVisibility = (answerFieldType == AnswerFieldType.INLINE_GRAPH_EDITOR);
        // Example: POPUP_MATH_EDITOR with compound true shows only initialContentCompoundMath, and
        // TEXT_FIELD with compound false shows only initialContentTextField. The graph editor
        // ignores the compound flag.
        initialContent.setVisible(mathInitialContentVisibility && !compoundAnswer);
        initialContentCompoundMath.setVisible(mathInitialContentVisibility && compoundAnswer);
        initialContentTextField.setVisible(stringInitialContentVisibility && !compoundAnswer);
        initialContentCompoundText.setVisible(stringInitialContentVisibility && compoundAnswer);
        initialContentGraph.setVisible(graphicInitialContentVisibility);

        if (compoundAnswer) {
            if (mathInitialContentVisibility) {
                // The compound field rebuilds its subfields from the slot. This happens only for
                // the group that was just made visible, and a graph field type is never rebuilt.
                initialContentCompoundMath.updateFields(slot, null);
            } else if (stringInitialContentVisibility) {
                initialContentCompoundText.updateFields(slot, null);
            }
        }

        // Sets the size of the view.
        // If we are dealing with a graph or a math box with the handwriting enabled we set the larger size
        boolean graphType = (answerType == SyntaxName.GRAPHIC || graphicInitialContentVisibility);
        // Handwriting is checked on the correct-answer math editor. Example: MATH syntax with an
        // inline math field and handwriting open gives width 800 and height 236, GRAPHIC syntax
        // gives 800 and 530, and a plain text slot gives 450 and 236.
        boolean enlarge = (mathInitialContentVisibility && correctAnswer.isHandOpen())
                || graphType;
        int maxWidthEditor = enlarge ? 800 : 450;
        int heightEditor = (graphType) ? 530 : 236;

        // The tab panel is 36 wider than the editors, for example 486 for a 450 editor and 836 for
        // an 800 editor. Both tabs and both wrappers then get the same height and width.
        tabbedPanel.getStyle().setMaxWidth(maxWidthEditor + 36);

        correctAnswerTab.getStyle().setHeight(heightEditor);
        initialContentTab.getStyle().setHeight(heightEditor);

        initialContentWrapper.getStyle().setMaxWidth(maxWidthEditor);
        correctAnswerWrapper.getStyle().setMaxWidth(maxWidthEditor);

        tabbedPanel.changeState();
    }

    /**
     * Checks the visible correct-answer editor in the order text, graph, math. The math editor is
     * the fallback even when it is hidden, for example for a syntax that matches none of the
     * three.
     */
    public Component getMainFocus() {
        if (correctAnswerTextField.isVisible()) {
            return correctAnswerTextField;
        } else if(correctAnswerGraph.isVisible()) {
            return correctAnswerGraph;
        } else {
            return correctAnswer;
        }
    }

    @Override
    public void mouseClick(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseDoubleClick(MouseEvent mouseEvent) {
    }

    @Override
    public void mousePress(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseRelease(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseEnter(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseExit(MouseEvent mouseEvent) {
    }

    /**
     * Returns the live editor itself, so callers can attach a graph to it or change its toolbar
     * directly.
     */
    public GraphInputComponent getCorrectAnswerGraph() {
        return correctAnswerGraph;
    }
}
