package com.braberex.quizzes.impl.ui;

import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.AuthoringField;
import com.braberex.quizzes.api.ui.AuthoringFieldType;
import com.braberex.quizzes.api.ui.QuizzesFieldListener;
import com.braberex.quizzes.impl.ui.component.QuizzesStudioPopupTextField;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.system.JSONUtils;
import com.braberex.system.TypeTools;
import com.braberex.util.graphics.Color;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.ComponentBuilder;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.ShadowComponent;

/**
 * The representation of a QuizzesStudioPopupDialog as an authoring field. Simulates the original
 * QuizzesAuthoringField.
 */
public class EmbeddedAuthoringField extends ShadowComponent implements AuthoringField {
    /**
     * CSS class name.
     */
    public static final String CLASS_QUIZZES_EMBEDDED_AUTHORING_FIELD = "quizzesEmbeddedAuthoringField";


    /**
     * Is the component read only.
     */
    protected boolean readOnly;


    /**
     * The representation of the EmbeddedAuthoringField as a Component.
     */
    protected Component component;

    /**
     * QuizzesStudioContext that references this field
     */
    protected QuizzesStudioContext context;

    /**
     * Element where the field will be created.
     */
    private Object editableElement;

    /**
     * Set of listeners called by this field.
     */
    private Array<QuizzesFieldListener> listeners;

    /**
     * The EmbeddedAnswersEditorImpl the field belongs to.
     * <p>
     * This editor is the parent of all the fields in the editor.
     */
    private EmbeddedAnswersEditorImpl embeddedAnswersEditor;


    /**
     * Constructs and empty EmbeddedAuthoringField.
     */
    public EmbeddedAuthoringField(QuizzesStudioContext context, ComponentBuilder builder) {
        // No inner component is passed here; getComponent creates it on first use.
        super(null);
        // The outer box is 280 wide, and the inner panel built in getComponent uses the same
        // width.
        getStyle().setWidth(280)
                .setMinHeight(51)
                .setBackgroundColor(Color.fromText("#00000008"))
                .setMargin(0, 2, 0, 2);
        setApplicationClass(CLASS_QUIZZES_EMBEDDED_AUTHORING_FIELD);
        this.readOnly = false;
        this.component = null;
        this.context = context;
        setComponentBuilder(builder);
        listeners = new Array<QuizzesFieldListener>();
    }

    /**
     * Set the type of the field to embedded.
     *
     * @param fieldType The type of the field.
     * @throws {@link Error}
     * @see AuthoringField
     * @see AuthoringFieldType#EMBEDDED_ANSWERS_EDITOR
     */
    @Override
    public void setFieldType(AuthoringFieldType fieldType) {
        // This field only supports the embedded answers editor type. Any other value throws, so
        // callers cannot switch it to a different authoring mode.
        if (fieldType != AuthoringFieldType.EMBEDDED_ANSWERS_EDITOR) {
            throw new Error("Invalid parameter type.");
        }
    }

    /**
     * Gets the type of the field.
     *
     * @return {@link AuthoringFieldType#EMBEDDED_ANSWERS_EDITOR}
     */
    @Override
    public AuthoringFieldType getFieldType() {
        return AuthoringFieldType.EMBEDDED_ANSWERS_EDITOR;
    }


    /**
     * Sets the slot related to this AuthoringField.
     *
     * @param slot the slot related to the AuthoringField.
     * @see AuthoringField
     */
    public void setSlot(Slot slot) {
        // The slot lives on the shared context, not on this field. Anything else using the same
        // context reads and replaces the same slot.
        context.setInputSlot(slot);
    }

    /**
     * Gets the slot related to this AuthoringField.
     *
     * @see AuthoringField
     */
    public Slot getSlot() {
        return context.getInputSlot();

    }


    /**
     * Sets the Editable Element where the field will be created.
     *
     * @param editableElement The element where the field would be created.
     * @see AuthoringField
     */
    public void setEditableElement(Object editableElement) {
        // The check compares references, so passing the element already stored does not call
        // changeState again.
        if (this.editableElement != editableElement) {
            this.editableElement = editableElement;
            changeState();
        }
    }

    /**
     * Gets the Editable Element where the field will be created.
     *
     * @see AuthoringField
     */
    public Object getEditableElement() {
        return editableElement;
    }

    /**
     * This must be set before analyzeHTML or destroy is called, because both go straight through
     * this editor.
     */
    public void setEmbeddedAnswersEditor(EmbeddedAnswersEditorImpl embeddedAnswersEditor) {
        this.embeddedAnswersEditor = embeddedAnswersEditor;
    }

    public EmbeddedAnswersEditorImpl getEmbeddedAnswersEditor() {
        return embeddedAnswersEditor;
    }


    /**
     * Sets the configuration of the field.
     *
     * @param configuration The configuration for the field.
     * @see AuthoringField
     */
    @Override
    public void setConfiguration(Object configuration) {
        // The configuration is first serialized to JSON and must come out as an object (hash).
        // Arrays, strings, numbers or null throw, and the context is left unchanged.
        Object json = JSONUtils.serialize(configuration);
        if (TypeTools.isHash(json)) {
            context.setConfiguration((Hash<Object>) json);
        } else {
            throw new Error("Invalid configuration.");
        }
    }


    /**
     * Sets if the correct answer tab should be shown or not.
     *
     * @deprecated superseeded by showCorrectAnswer
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void showCorrectAnswerTab(boolean show) {
        showCorrectAnswer(show);
    }


    /**
     * Sets if the validation tab should be shown or not.
     *
     * @deprecated superseeded by showGradingCriteria
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void showValidationTab(boolean show) {
        showGradingCriteria(show);
    }


    /**
     * Sets if the variables tab should be shown or not.
     *
     * @deprecated superseeded by showVariablesDefinition
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void showVariablesTab(boolean show) {
        showVariablesDefinition(show);
    }


    /**
     * Sets if the preview tab should be shown or not.
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void showPreviewTab(boolean show) {
        context.setShowTestQuestion(show);
    }

    /**
     * Sets if the variables definition option should be shown or not.
     */
    @Override
    public void showVariablesDefinition(boolean show) {
        context.setShowVariablesDefinition(show);
    }

    /**
     * Sets if the grading criteria option should be shown or not.
     */
    @Override
    public void showGradingCriteria(boolean show) {
        context.setShowGradingCriteria(show);
    }


    /**
     * Sets if the open answer option should be shown or not.
     */
    @Override
    public void showCorrectAnswer(boolean show) {
        // This also writes the same test question switch as showPreviewTab, so whichever of the
        // two is called last decides it.
        context.setOptOpenAnswer(show);
        context.setShowTestQuestion(show);
    }


    /**
     * Sets if the graphic syntax option should be shown or not.
     */
    @Override
    public void showGraphicSyntax(boolean show) {
        context.setOptGraphicSyntax(show);
    }


    /**
     * Sets if the auxiliar CAS option should be shown or not.
     *
     * @deprecated superseeded by showAuxiliaryCas
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void showAuxiliarCas(boolean show) {
        showAuxiliaryCas(show);
    }


    /**
     * Sets if the auxiliar CAS option should be shown or not.
     */
    @Override
    public void showAuxiliaryCas(boolean show) {
        context.setOptAuxiliaryCas(show);
    }


    /**
     * Sets if the auxiliar CAS replace editor option should be shown or not.
     *
     * @deprecated superseeded by showAuxiliaryCasReplaceEditor
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void showAuxiliarCasReplaceEditor(boolean show) {
        showAuxiliaryCasReplaceEditor(show);
    }


    /**
     * Sets if the auxiliar CAS replace editor option should be shown or not.
     */
    @Override
    public void showAuxiliaryCasReplaceEditor(boolean show) {
        context.setOptAuxiliaryCasReplaceEditor(show);
    }


    /**
     * Sets if the auxiliar CAS text input option should be shown or not.
     *
     * @deprecated superseeded by showAuxiliaryTextInput
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public void showAuxiliarTextInput(boolean show) {
        showAuxiliaryTextInput(show);
    }


    /**
     * Sets if the auxiliar CAS text input option should be shown or not.
     */
    @Override
    public void showAuxiliaryTextInput(boolean show) {
        context.setOptAuxiliaryTextInput(show);
    }


    /**
     * Sets if the grading function option should be shown or not.
     */
    @Override
    public void showGradingFunction(boolean show) {
        context.setOptGradingFunction(show);
    }


    /**
     * Sets if the answer field with inline editor option should be shown or not.
     */
    @Override
    public void showAnswerFieldInlineEditor(boolean show) {
        context.setOptAnswerFieldInlineEditor(show);
    }


    /**
     * Sets if the answer field with popup editor option should be shown or not.
     */
    @Override
    public void showAnswerFieldPopupEditor(boolean show) {
        context.setOptAnswerFieldPopupEditor(show);
    }


    /**
     * Sets if the answer field with plain text option should be shown or not.
     */
    @Override
    public void showAnswerFieldPlainText(boolean show) {
        context.setOptAnswerFieldPlainText(show);
    }


    /**
     * Gets the value of the field.
     *
     * @return The value of the field as a String.
     */
    @Override
    public String getValue() {
        return getTextField().getValue();
    }


    /**
     * Sets the value of the field.
     *
     * @param value The value of the field as a String.
     */
    @Override
    public void setValue(String value) {
        getTextField().setValue(value);
    }


    private QuizzesStudioPopupTextField getTextField() {
        return (QuizzesStudioPopupTextField) ((FlowPanel) getComponent()).getComponents().$(0);
    }


    /**
     * Adds a listener to the EmbeddedAuthoringField.
     */
    @Override
    public void addQuizzesFieldListener(QuizzesFieldListener listener) {
        // No duplicate check is made, so the same listener added twice is stored twice.
        listeners.push(listener);
    }

    /**
     * Sets this field as read only.
     */
    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        getTextField().setReadOnly(readOnly);
    }


    /**
     * Gets the Question of the QuizzesPackage of the field if it has any.
     *
     * @return The question of theQuizzes Package if exists.
     * @see Question
     */
    public Question getQuestion() {
        return context.getInputQuestion();
    }


    /**
     * Analyzes the HTML element related to the EmbeddedAuthoringField.
     */
    public void analyzeHTML() {
        // This throws a NullPointerException if setEmbeddedAnswersEditor was never called.
        embeddedAnswersEditor.analyzeHTML();
    }


    /**
     * Destroys the EmbeddedAuthoringField.
     */
    public void destroy() {
        embeddedAnswersEditor.destroyAuthoringField(this);
    }


    /**
     * The popup text field is built on the first call and registered on the context as its
     * authoring field. Later calls return the same wrapping panel, so the context keeps pointing
     * at one text field.
     */
    public Component getComponent() {
        if (getInnerComponent() == null) {
            QuizzesStudioPopupTextField popupTextField = new QuizzesStudioPopupTextField(context);
            context.setAuthoringField(popupTextField);
            FlowPanel flowPanel = FlowPanel.newWithChild(0, popupTextField);
            flowPanel.setApplicationClass(CLASS_QUIZZES_EMBEDDED_AUTHORING_FIELD);
            flowPanel.getStyle().setWidth(280);
            setInnerComponent(flowPanel);
        }
        return getInnerComponent();
    }

    @Override
    public Object getElement() {
        // The inner component has to exist before the builder runs, because the builder renders
        // this shadow component around it. Later calls reuse the built element.
        if (super.getElement() == null) {
            getComponent();
            getComponentBuilder().buildComponent(this, null);
        }
        return super.getElement();
    }

}
