package com.braberex.quizzes.api.ui;

/**
 * The field where the author writes the correct answer and opens the studio.
 */
public interface AuthoringField {
	/**
	 * New authoring fields are INLINE_MATH_EDITOR until this is called. The element is built on
	 * the first getElement() call.
	 */
	void setFieldType(AuthoringFieldType type);

	AuthoringFieldType getFieldType();

	/**
	 * @param configuration a JSON string or an object that decodes to a hash of studio options.
	 */
	void setConfiguration(Object configuration);

	String getValue();

	void setValue(String value);

	void addQuizzesFieldListener(QuizzesFieldListener listener);

	void setReadOnly(boolean readOnly);

	Object getElement();

	/** @deprecated use {@link #showCorrectAnswer(boolean)} */
	@Deprecated
	void showCorrectAnswerTab(boolean show);

	/** @deprecated use {@link #showGradingCriteria(boolean)} */
	@Deprecated
	void showValidationTab(boolean show);

	/** @deprecated use {@link #showVariablesDefinition(boolean)} */
	@Deprecated
	void showVariablesTab(boolean show);

	/** @deprecated shows or hides the test question */
	@Deprecated
	void showPreviewTab(boolean show);

	/** @deprecated use {@link #showAuxiliaryCas(boolean)} */
	@Deprecated
	void showAuxiliarCas(boolean show);

	/** @deprecated use {@link #showAuxiliaryCasReplaceEditor(boolean)} */
	@Deprecated
	void showAuxiliarCasReplaceEditor(boolean show);

	/** @deprecated use {@link #showAuxiliaryTextInput(boolean)} */
	@Deprecated
	void showAuxiliarTextInput(boolean show);

	/**
	 * Replaces showCorrectAnswerTab. New code should call this group of show methods, not the
	 * deprecated ones above.
	 */
	void showCorrectAnswer(boolean show);

	void showGradingCriteria(boolean show);

	void showVariablesDefinition(boolean show);

	void showAuxiliaryCas(boolean show);

	void showAuxiliaryCasReplaceEditor(boolean show);

	void showAuxiliaryTextInput(boolean show);

	/**
	 * Like the other show methods, true shows the part and false hides it.
	 */
	void showGradingFunction(boolean show);

	void showGraphicSyntax(boolean show);

	void showAnswerFieldInlineEditor(boolean show);

	void showAnswerFieldPopupEditor(boolean show);

	void showAnswerFieldPlainText(boolean show);
}
