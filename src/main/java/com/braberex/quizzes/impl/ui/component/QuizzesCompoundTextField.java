package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.impl.CompoundAnswerParser;
import com.braberex.quizzes.impl.HTMLTools;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.std.Array;
import com.braberex.util.type.Arrays;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Field;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.TextField;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.MouseListener;

import java.util.Iterator;

/**
 * Panel with one row per part of a compound answer, each a label and a text field. The field's
 * value is the parts joined back into one MathML sentence.
 */
public class QuizzesCompoundTextField extends FlowPanel implements ActionListener, Field {
    
    /**
     * If true updateFieldsImpl is running and actionPerformed events will be filtered.
     */
    private boolean updating = false;
    
    /**
     * Slot of this compound field, as passed to last updateFields.
     */
    private Slot slot;
    
    /**
     * QuestionInstance of this compound field, as passed to last updateFields.
     */
    private QuestionInstance instance;

    /**
     * Labels of the compound answer.
     */
    protected Array<MathLabel> labels;

    /**
     * TextFields of the compound answer.
     */
    protected Array<TextField> textFields;

    /**
     * Compound answers each as a [label, value] String array.
     */
    protected Array<String[]> compoundAnswers;

    /**
     * Compound field CSS class.
     */
    public static final String CLASS_QUIZZES_COMPOUND_FIELD = "quizzesCompoundField";

    /**
     * Compound field row CSS class.
     */
    public static final String CLASS_QUIZZES_COMPOUND_FIELD_ROW = "quizzesCompoundFieldRow";

    /**
     * Action ID for changed student answers. Sub classes 
     * might set this to avoid conflicts with other listeners.
     */
    protected String changeActionId = "studentAnswerChanged";
    
    /**
     * Mouse listener added to every row of this field.
     */
    private MouseListener answerField;
    
    /**
     * Builds a compound answer component
     * @param slot  The declaring slot information
     * @param instance  Used to name the variables in the labels
     * @param answerField  Mouse listener added to every row
     */
    public QuizzesCompoundTextField(Slot slot, QuestionInstance instance, MouseListener answerField) {
        super(2);
        addClass(CLASS_QUIZZES_COMPOUND_FIELD);
        getStyle().setWidthWithUnit(100, "%");
        labels = new Array<MathLabel>();
        textFields = new Array<TextField>();
        this.answerField = answerField;
        // With a null slot no rows are built until updateFields is called.
        if (slot != null) {
            updateFields(slot, instance);
            // Rows are built first so the initial content can fill them. Any label without a row
            // makes setValue rebuild the rows.
            setValue(slot.getInitialContent());
        }
    }

    /**
     * Makes all compound TextFields read only.
     */
    public void setReadOnly(boolean readOnly) {
        for(TextField textField : textFields) {
            textField.setReadOnly(readOnly);
        }
    }

    /**
     * Builds the compound answer fields for the given slot and instance.
     * @param slot The slot to get the field labels from
     * @param instance Used to get the last answer and expand label variables
     */
    public void updateFields(Slot slot, QuestionInstance instance) {
        updateFieldsImpl(slot, instance, null);
    }

    private void updateFieldsImpl(Slot slot, QuestionInstance instance, String compound){
        // Raised for the whole rebuild so that actionPerformed ignores events fired meanwhile.
        updating = true;
        this.slot = slot;
        this.instance = instance;
        
        // A null compound means the content comes from the instance: the last slot answer, or else
        // the first author answer. A compound given by setValue is used as it is.
        if (compound == null) {
            compound = "";
            if (slot != null) {
                // Get last answer.
                if (instance != null && instance.getSlotAnswer(slot) != null) {
                    String answer = instance.getSlotAnswer(slot);
                    // An answer that parses to no parts counts as no answer, so the author answer
                    // is tried instead.
                    if (getCompoundAnswers(answer).length() > 0) {
                        compound = answer;
                    }
                }

                // If there is no student answer try to load author answer.
                if (compound.equals("")) {
                    AuthorAnswer[] authorAnswers = this.slot.getAuthorAnswers();
                    if (authorAnswers.length > 0) {
                        compound = authorAnswers[0].getValue();
                    }
                }
            }
        }

        compoundAnswers = getCompoundAnswers(compound);
        // Only the labels get variables expanded. The values stay as parsed.
        compoundAnswers = expandCompoundAnswerLabelVariables(compoundAnswers, instance);

        // Old rows are dropped, so labels and textFields stay index-aligned with compoundAnswers.
        removeAllComponents();
        labels = new Array<MathLabel>();
        textFields = new Array<TextField>();

        for(int i = 0; i < compoundAnswers.length(); i++) {

            String[] answer = compoundAnswers.$(i);
            FlowPanel row = new FlowPanel(0);
            row.addClass(CLASS_QUIZZES_COMPOUND_FIELD_ROW);
            row.getStyle().setWidthWithUnit(100, "%");

            MathLabel label = MathLabel.newWithText(answer[0]);
            // This position becomes the change action parameter of the row's field.
            int index = Arrays.indexOfElement(compoundAnswers, answer);
            
            TextField textField = newTextField(index);
            labels.push(label);
            textFields.push(textField);

            row.addComponent(label);
            row.addComponent(textField);
            // Every row shares the one mouse listener given to the constructor.
            row.addMouseListener(answerField);

            addComponent(row);
        }
        updating = false;
    }

    /**
     * Returns a new TextField with the given index as the change action parameter.
     * The index is added to ensure unique action parameters.
     * @param index	Suffix for action id differentiation
     * @return		The created text field
     */
    protected TextField newTextField (int index) {
        TextField textField = new TextField();
        textField.getStyle().setWidthWithUnit(100, "%").setMinWidth(280);
        // All fields share changeActionId and differ only in the parameter, e.g. "2" for the third
        // row.
        textField.setChangeAction(new Action(changeActionId, "" + index));
        textField.addActionListener(this);
        return textField;
    }

    /**
     * Converts the student answer given as compound MathML to an array of [label, value]
     * @param studentAnswer The student answer given as compound MathML
     * @return an array of [label, value] answers
     */
    private Array<String[]> getCompoundAnswers(String studentAnswer) {
        MathContent math = new MathContent();
        math.set(studentAnswer);
        
        return CompoundAnswerParser.parseCompoundAnswer(math);
    }

    /**
     * Replaces all variables on the MathML of compound fields labels
     * in the given array.
     * @return The updated array
     */
    protected static Array<String[]> expandCompoundAnswerLabelVariables(Array<String[]> compoundAnswers, QuestionInstance instance) {
        // A non-null instance must be a QuestionInstanceImpl, or this cast throws.
        if (instance == null || !((QuestionInstanceImpl) instance).hasVariables()) {
            // Instance might be null
            return compoundAnswers;            
        }

        Array<String[]> ris = new Array<String[]>();
        for (int i = 0; i < compoundAnswers.length(); i++) {
            String[] answer = compoundAnswers.$(i);
            // Index 0 is the label and is expanded. Index 1 is the value and is copied unchanged.
            ris.push(new String[]{instance.expandVariablesMathML(answer[0]), answer[1]});
        }
        return ris;

    }

    public Array<TextField> getTextFields() {
        return textFields;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Changes made while the rows are rebuilt are not reported.
        if (updating) {
            return;
        }
        Action action = event.getAction();
        // Events with any other id are ignored.
        if (action.getId().equals(changeActionId)) {
            performAction(action);
            changeState();
        }
    }

    /**
     * Gets the value given by this field, this is a MathML string
     * sentence composed of compound fields, for example:
     * <math><mi>A</mi><mo>=</mo><mi>b</mi><mo>/</mo><mi>c</mi></math>
     * returns the MathML expression of the concatenated labels and values.
     */
    @Override
    public String getValue() {
        Array<String[]> compound = new Array<String[]>();

        HTMLTools h = new HTMLTools();
        // Relies on textFields being aligned with compoundAnswers. Each field's text is converted
        // to MathML, and the stored label is kept.
        for(int i = 0; i < compoundAnswers.length(); i++) {
            compound.push(new String[]{
                compoundAnswers.$(i)[0],
                h.textToMathMLWithSemantics(textFields.$(i).getValue())});
        }

        return CompoundAnswerParser.joinCompoundAnswer(compound).content;
    }

    /**
     * Sets the values of the compound fields, rebuilding them if a label is missing.
     * @param compound a sentence of compound fields
     */
    @Override
    public void setValue(String compound) {
        // This local shadows the field and holds the parts of the incoming sentence.
        Array<String[]> compoundAnswers = expandCompoundAnswerLabelVariables(getCompoundAnswers(compound), instance);
        for(int i = 0; i < compoundAnswers.length(); i++) {
            String[] answer = compoundAnswers.$(i);

            boolean rebuild = true;
            // Rows are matched by label text. A matching value is shown as text in that row's
            // field.
            for (MathLabel label : labels) {
                if(label.getText().equals(answer[0])) {
                    rebuild = false;
                    int index = Arrays.indexOfElement(labels, label);
                    TextField textField;
                    textField = textFields.$(index);
                    textField.setValue(getAnswerValue(answer[1]));
                }
            }

            // An unknown label rebuilds every row from this sentence, and the recursive call
            // refills them. The loop stops here because that call has already handled all parts.
            if (rebuild) {
                updateFieldsImpl(slot, instance, compound);
                setValue(compound);
                break;
            }
        }
        changeState();
    }

    protected String getAnswerValue(String value){
        // MathML values are shown as plain text. Other content types go to the field unchanged.
        if (MathContent.getMathType(value).equals("mathml")) {
            return new HTMLTools().mathMLToText(value);
        }
        else {
            return value;
        }
    }

    @Override
    public Component getComponent() {
        return this;
    }

    /**
     * True when every field is empty, and also when there are no rows.
     */
    public boolean isEmpty() {
        for (TextField textField : textFields) {
            if (!textField.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Change action ID for changed student answers. Sub classes 
     * might set this to avoid conflicts with other listeners.	This method
     * must be called BEFORE slot update.
     * @param changeActionId New ID
     */
    public void setChangeActionId(String changeActionId) {
        // newTextField reads the id only when rows are built. Fields that already exist keep the
        // old id.
        this.changeActionId = changeActionId;
    }
}
