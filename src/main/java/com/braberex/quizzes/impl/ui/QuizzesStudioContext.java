package com.braberex.quizzes.impl.ui;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.AuthoringFieldType;
import com.braberex.quizzes.impl.AuthorAnswerImpl;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.QuestionInternal;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.SlotImpl;
import com.braberex.quizzes.impl.ui.component.AuthoringFieldComponent;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.util.lang.Translator;

/**
 * Class that holds data related with the state of each field.
 */

public class QuizzesStudioContext {
    /**
     * Working copies edited by this context. The constructor points them at the same objects as
     * the input copies, and importToInputQuestion copies them back.
     */
    private Question question;
    private QuestionInstance questionInstance;
    private Slot slot;
    private AuthorAnswer authorAnswer;
    
    /**
     * Input copies belong to the field that opened the studio; they start as the same objects as
     * the working copies.
     */
    private Question inputQuestion;
    private Slot inputSlot;
    private AuthorAnswer inputAuthorAnswer;
    
    private Hash<String> mathTypeParameters;
    private Array<String> featuredParams;
    private Array<String> featuredAssertions;
    private boolean showAllOptions;
    private boolean correctAnswerUpdated;

    /**
     * Maps a graphical element name to its ratio. GRAPHICAL_ELEMENT_NOT_ACTIVE (-1.0) marks an
     * element as switched off.
     */
    private Hash<Double> graphicalElements;
    public static Double GRAPHICAL_ELEMENT_NOT_ACTIVE = -1.0;
    
    private AuthoringFieldComponent authoringField;
    
    private AuthoringFieldType fieldType;
    
    private QuizzesContext globalContext;
    
    private QuizzesStudioConfig configuration;

    /**
     * Working and input references start identical, so edits land directly on the caller's objects
     * until setQuestion, setSlot or setAuthorAnswer replace the working ones.
     */
    public QuizzesStudioContext(Question question, Slot slot, AuthorAnswer authorAnswer) {
        this.question = question;
        this.slot = slot;
        this.authorAnswer = authorAnswer;
        this.inputQuestion = question;
        this.inputSlot = slot;
        this.inputAuthorAnswer = authorAnswer;
        
        this.fieldType = AuthoringFieldType.INLINE_MATH_EDITOR;
        
        this.showAllOptions = false;
                
        this.featuredParams = new Array<String>();
        this.featuredAssertions = new Array<String>();
        // These three assertions are featured by default; setFeaturedAssertions replaces the whole
        // list.
        this.featuredAssertions.push("equivalent_symbolic");
        this.featuredAssertions.push("equivalent_all");
        this.featuredAssertions.push("equivalent_function");
        this.globalContext = QuizzesContext.getInstance();
        // Starts from a null configuration hash; setConfiguration supplies the real values later.
        this.configuration = new QuizzesStudioConfig(null);
    }
    
    /**
     * Translates a message.
     * @param tag tag to be translated.
     * @return translated string.
     */
    public String t(String tag) {
        return globalContext.t(tag);
    }
    
    /**
     * Translates a message to be displayed on a graph.
     * @param tag tag to be translated.
     * @return translated string.
     */
    public String graphT(String tag) {
        return globalContext.graphT(tag);
    }
    
    /**
     * Returns the language of the authoring field.
     * @return language code.
     */
    public String getLanguage() {
        return globalContext.getLanguage();
    }
    
    /**
     * Returns the translator of the authoring field.
     * @return translator.
     */
    public Translator getTranslator() {
        return globalContext.getTranslator();
    }
    
    /**
     * Returns the question of this authoring field state.
     * @return question.
     */
    public Question getQuestion() {
        return question;
    }
    
    public QuestionImpl getQuestionImpl() {
        // Throws ClassCastException if the question does not implement QuestionInternal.
        return ((QuestionInternal) question).getImpl();
    }

    /**
     * Returns the question instance used in this authoring field state.
     * @return question instance.
     */
    public QuestionInstance getQuestionInstance() {
        return questionInstance;
    }

    public QuestionInstanceImpl getQuestionInstanceImpl() {
        // Returns null until generateQuestionInstance or setQuestionInstance has run.
        return (QuestionInstanceImpl)questionInstance;
    }
    
    /**
     * Returns the slot of this authoring field state.
     * @return slot.
     */
    public Slot getSlot() {
        return slot;
    }
    
    /**
     * Returns the author answer of this authoring field state.
     * @return author answer.
     */
    public AuthorAnswer getAuthorAnswer() {
        return authorAnswer;
    }
    
    /**
     * Returns the question of the input authoring field or the current authoring field context.
     * @return question.
     */
    public Question getInputQuestion() {
        return inputQuestion;
    }
    
    public QuestionImpl getInputQuestionImpl() {
        return ((QuestionInternal) inputQuestion).getImpl();
    }

    /**
     * Returns the slot of the input authoring field or the current authoring field context.
     * @return slot.
     */
    public Slot getInputSlot() {
        return inputSlot;
    }
    
    /**
     * Returns the author answer of the input authoring field or the current authoring field context.
     * @return author answer.
     */
    public AuthorAnswer getInputAuthorAnswer() {
        return inputAuthorAnswer;
    }
        
    /**
     * Returns the URL of the CAS-JS Translator for this authoring field state.
     * @return CAS-JS Translator URL. 
     */
    public String getGrammarUrl() {
        // Appends query parameters with '&' when the base URL already has a query and '?'
        // otherwise. For example, "g?a=1" becomes
        // "g?a=1&reservedWords=true&measureUnits=true&json=true". A null base URL throws
        // NullPointerException on indexOf.
        String url = QuizzesImpl.getInstance().getGrammarUrl(slot);
        url += (url.indexOf("?") != -1) ? "&" : "?";
        url += "reservedWords=true&measureUnits=true&json=true";
        return url;
    }    
    
    public Hash<String> getMathTypeParameters() {
        return mathTypeParameters;
    }
    
    public String getReservedWords () {
        // Returns null when no MathType parameters have been set.
        return mathTypeParameters != null ? mathTypeParameters.get("reservedWords") : null;
    }

    public Array<String> getFeaturedParams() {
        return featuredParams;
    }
    
    public Array<String> getFeaturedAssertions() {
        return featuredAssertions;
    }
    
    public AuthoringFieldType getFieldType() {
        return fieldType;
    }
    
    /**
     * Returns the authoring field component of this authoring field state.
     * @return authoring field component.
     */
    public AuthoringFieldComponent getAuthoringField() {
        return authoringField;
    }
    
    /**
     * Returns the global context of the authoring fields.
     * @return global context.
     */
    public QuizzesContext getGlobalContext() {
        return globalContext;
    }
    
    /**
     * Returns true if all the answer options must be shown.
     * @return show all options.
     */
    public boolean isShowAllOptions() {
        // Options are always all shown when open answer is off; the flag only matters in
        // open-answer mode.
        return showAllOptions || !isOptOpenAnswer();
    }
    
    public boolean isPreviewCorrectAnswerUpdated() {
        return correctAnswerUpdated;
    }
    
    public void setQuestion(Question question) {
        this.question = question;
    }
    
    public void setQuestionInstance(QuestionInstance questionInstance) {
        this.questionInstance = questionInstance;
    }

    public void setSlot(Slot slot) {
        this.slot = slot;
    }
    
    public void setAuthorAnswer(AuthorAnswer authorAnswer) {
        this.authorAnswer = authorAnswer;
    }
    
    public void setInputQuestion(Question inputQuestion) {
        this.inputQuestion = inputQuestion;
    }
    
    public void setInputSlot(Slot inputSlot) {
        this.inputSlot = inputSlot;
    }
    
    public void setInputAuthorAnswer(AuthorAnswer inputAuthorAnswer) {
        this.inputAuthorAnswer = inputAuthorAnswer;
    }
    
    public void setMathTypeParameters(Hash<String> mathTypeParameters) {
        this.mathTypeParameters = mathTypeParameters;
    }

    public void setFeaturedParams(Array<String> featuredParams) {
        this.featuredParams = featuredParams;
    }

    public void setFeaturedAssertions(Array<String> featuredAssertions) {
        this.featuredAssertions = featuredAssertions;
    }
    
    public void setFieldType(AuthoringFieldType fieldType) {
        this.fieldType = fieldType;
    }
    
    public void setAuthoringField(AuthoringFieldComponent authoringField) {
        this.authoringField = authoringField;
    }

    public void setShowAllOptions(boolean showAllOptions) {
        this.showAllOptions = showAllOptions;
    }

    public void setPreviewCorrectAnswerUpdated(boolean correctAnswerUpdated) {
        this.correctAnswerUpdated = correctAnswerUpdated;
    }
    
    /**
     * [Method for config]
     * @param config
     */
    public void setConfiguration(Hash<Object> config) {
        configuration.setConfiguration(config);
    }

    /**
     * [Method for config]
     * @param config - activated/disabled
     */
    public void setShowGradingCriteria(boolean config) {
        configuration.setShowGradingCriteria(config);
    }

    /**
     * [Method for config]
     * @param config - activated/disabled
     */
    public void setShowVariablesDefinition(boolean config) {
        configuration.setShowVariablesDefinition(config);
    }

    /**
     * [Method for config]
     * @param config - activated/disabled
     */
    public void setShowTestQuestion(boolean config) {
        configuration.setShowTestQuestion(config);
    }

    /**
     * [Method for config]
     * @param config - activated/disabled
     */
    public void setOptOpenAnswer(boolean config) {
        configuration.setOptOpenAnswer(config);
    }

    /**
     * [Method for config]
     * @param config - activated/disabled
     */
    public void setOptAuxiliaryCas(boolean config) {
        configuration.setOptAuxiliaryCas(config);
    }

    public void setOptAuxiliaryCasReplaceEditor(boolean config) {
        configuration.setOptAuxiliaryCasReplaceEditor(config);
    }

    /**
     * [Method for config]
     * Enable/disable onlytext input to opening studio
     * @param config - activated/disabled
     */
    public void setOptAuxiliaryTextInput(boolean config) {
        configuration.setOptAuxiliaryTextInput(config);
    }

    /**
     * [Method for config]
     * @param config - activated/disabled
     */
    public void setOptGradingFunction(boolean config) {
        configuration.setOptGradingFunction(config);
    }

    /**
     * [Method for config]
     * @param config - activated/disabled
     */
    public void setOptAnswerFieldInlineEditor(boolean config) {
        configuration.setOptAnswerFieldInlineEditor(config);
        // Fall back to the plain text field when the inline editor is no longer allowed
        QuestionImpl question = ((QuestionInternal) this.question).getImpl();
        // Switches to "textField" only when plain text is allowed, so the field is never left with
        // a disallowed type and no fallback. getLocalData returning null here throws
        // NullPointerException.
        if (!configuration.isOptAnswerFieldInlineEditor() &&
                question.getLocalData("inputField").equals("inlineEditor") &&
                configuration.isOptAnswerFieldPlainText()) {
            question.setLocalData("inputField", "textField");
        }
    }    

    /**
     * [Method for config]
     * @param config - activated/disabled
     */
    public void setOptAnswerFieldPopupEditor(boolean config) {
        configuration.setOptAnswerFieldPopupEditor(config);
    }

    /**
     * [Method for config]
     * @param config - activated/disabled
     */
    public void setOptAnswerFieldPlainText(boolean config) {
        configuration.setOptAnswerFieldPlainText(config);
    }

    public void setOptGraphicSyntax(boolean config) {
        configuration.setOptGraphicSyntax(config);
    }

    public boolean getConfigurationKey(String key) {
        return configuration.getKey(key);
    }
    
    public boolean isOptOpenAnswer() {
        return configuration.isOptOpenAnswer();
    }
    
    public boolean isOptAnswerType() {
        return configuration.isOptAnswerType();
    }
    
    public boolean isOptValidationOptions() {
        return configuration.isOptValidationOptions();
    }
    
    public boolean isOptInputType() {
        return configuration.isOptInputType();
    }

    public boolean isOptInputSyntax() {
        return configuration.isOptInputSyntax();
    }

    public boolean isOptAuxiliaryCas() {
        return configuration.isOptAuxiliaryCas();
    }
    
    public boolean isOptAuxiliaryCasReplaceEditor() {
        return configuration.isOptAuxiliaryCasReplaceEditor();
    }

    public boolean isOptGradingFunction() {
        return configuration.isOptGradingFunction();
    }
    
    public boolean isOptCompoundAnswer() {
        return configuration.isOptCompoundAnswer();
    }
    
    public boolean isOptAnswerFieldInlineEditor() {
        return configuration.isOptAnswerFieldInlineEditor();
    }
    
    public boolean isOptAnswerFieldPopupEditor() {
        return configuration.isOptAnswerFieldPopupEditor();
    }
    
    public boolean isOptAnswerFieldPlainText() {
        return configuration.isOptAnswerFieldPlainText();
    }

    public boolean isOptGraphicSyntax() {
        return configuration.isOptGraphicSyntax();
    }

    public boolean isOptShowVariablesDefinition() {
    	return configuration.isOptShowVariablesDefinition();
    }    

    public boolean isOptAuxiliaryTextInput() {
        return configuration.isOptAuxiliaryTextInput();
    }

    public boolean isQuizzesStudio() {
        // Throws NullPointerException if setFieldType was given null.
        return fieldType.equals(AuthoringFieldType.STUDIO);
    }
    
    public boolean isInlineQuizzesStudio() {
        return fieldType.equals(AuthoringFieldType.INLINE_STUDIO);
    }
    
    public boolean isInlineMathEditor() {
        return fieldType.equals(AuthoringFieldType.INLINE_MATH_EDITOR);
    }
    
    public Hash<Double> getGraphicalElements() {
    	return graphicalElements;
    }
    
    public boolean isGraphicalElementActive(String graphicalElement) {
    	// Elements missing from the map count as inactive. graphicalElements must have been set
    	// first, or this throws NullPointerException.
    	return graphicalElements.exists(graphicalElement) && !GRAPHICAL_ELEMENT_NOT_ACTIVE.equals(graphicalElements.get(graphicalElement));
    }
    
    /**
     * Returns the list of active graphical elements in the graph
     */
    public Array<String> getGraphicalElementsActive() {
    	  Array<String> list = new Array<String>();
        // The order of the result follows Hash key iteration, not insertion.
        for(Iterator<String> it = graphicalElements.keys(); it.hasNext();) {
          String x = it.next();
          if(isGraphicalElementActive(x)) list.push(x);
        }
        return list;
    }
    
    public void setGraphicalElements(Hash<Double> params) {
    	graphicalElements = params;
    }
    
    /**
     * Returns the current graph ratios converted to a list
     */
    public Array<String> getGraphicalRatios() {
    	// Ratios come out in the same order as getGraphicalElementsActive, so index i of both
    	// lists refers to the same element. Each Double is turned into text, so -1.0 never appears
    	// here; 0.5 becomes "0.5".
    	Array<String> lst = getGraphicalElementsActive();
  		Array<String> rs = new Array<String>();
  		java.util.Iterator<String> it = lst.iterator();
  		while (it.hasNext())
  		{
  			String el = it.next();
  			rs.push(graphicalElements.get(el) + "");
  		}
    	return rs;
    }
    
    public QuestionInstance generateQuestionInstance() {
        // Replaces any earlier instance; it is built from the working question, not the input one.
        questionInstance = Quizzes.getInstance().newQuestionInstance(question);
        return questionInstance;
    }

    /**
     * Copies working state into the input objects in the order question, slot, author answer. Each
     * pair must be the Impl classes, or the casts throw ClassCastException. When working and input
     * refer to the same object, each import copies that object onto itself.
     */
    public void importToInputQuestion() {
        QuestionImpl question = this.getQuestionImpl();
        this.getInputQuestionImpl().importQuestion(question);
        
        SlotImpl slot = (SlotImpl) this.getSlot();
        ((SlotImpl) this.getInputSlot()).importSlot(slot);
        
        AuthorAnswerImpl authorAnswer = (AuthorAnswerImpl) this.getAuthorAnswer();
        ((AuthorAnswerImpl) this.getInputAuthorAnswer()).importAuthorAnswer(authorAnswer);
    }

}
