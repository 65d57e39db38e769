package com.braberex.quizzes.impl.ui;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.controller.ToolbarDefinition;
import com.braberex.util.ui.interaction.ActionListener;

/**
 * Operations the authoring widget exposes to the studio controller. Parameter order differs
 * between methods. updateCurrentActivity and showPreviousActivity take the question objects first,
 * then the filter URL, then the filter params as a hash. showNextActivity takes the filter URL
 * first and the filter params as a String, plus a separate calls hash.
 */
public interface AuthoringFieldInternal 
{	
	/**
	 * Listeners receive the widget's action events. The returned Component is the widget itself.
	 */
	public Component addActionListener(ActionListener listener);
	public Component removeActionListener(ActionListener listener);
	
	/**
	 * Get the root element of the widget.
	 */
	public Object getElement();
	
	/**
	 * Opens the studio for the given question, slot and author answer.
	 */
	public void openStudio(QuestionImpl question, Slot slot, AuthorAnswer authorAnswer, String regionId, Hash<String> options);
	
	/**
	* Hide and reset the studio environment.
	*/
	public void closeStudio();
	
	/**
	 * Open the file choose dialog.
	 */
	public void requestImportFile();
	
	/**
	 * Shows the dialog that confirms a file import.
	 */
	public void showConfirmImportDialog();
	
	/**
	 * Shows the dialog that confirms the relevant options.
	 */
	public void showConfirmRelevantOptionsDialog();
	
	/**
	 * Set the minimum height in pixels of the inner containers.
	 */
	public void setMinHeight(int height);
	
	/**
	 * Cancels showing the relevant options.
	 */
	public void cancelShowRelevantOptions();
	
	/**
	 * Calculates question preview again based on filter and options.
	 */
	public void updateCurrentActivity(QuestionImpl question, QuestionInstanceImpl questionInstance, Slot slot, AuthorAnswer authorAnswer, String newFilterURL, 
			Hash<String> newFilterParams, Array<String> ids, Array<String> newFilterCalls);
	
	/**
	 * Shows the next activity.
	 */
	public void showNextActivity(String newFilterURL, QuestionImpl question, QuestionInstanceImpl questionInstance, Slot slot, AuthorAnswer authorAnswer, 
		String newFilterParams, Hash<String> calls, Array<String> ids, Array<String> peviousCalls);
	
	/**
	 * Shows the previous activity.
	 */
	public void showPreviousActivity(QuestionImpl question, QuestionInstanceImpl questionInstance, Slot slot, AuthorAnswer authorAnswer, String newFilterURL, 
			Hash<String> newFilterParams, Array<String> ids, Array<String> newFilterCalls);
	
	/**
	 * Set the basePath and parameters for the math type editor.
	 */
	public void setMathTypeParameters(String base, String key, String environment, Hash<String> parameters);
	
	/**
	 * Copies the given correct answer.
	 * @param correctAnswer the correct answer to copy.
	 */
	public void copyCorrectAnswer(String correctAnswer);	
	
	/**
	 * Replaces the question, slot and author answer the widget works on. Use it when the same
	 * widget must show a different answer without being rebuilt.
	 */
	public void updateQuestion(QuestionImpl question, Slot slot, AuthorAnswer authorAnswer);
	
	/**
	 * Updates the algorithm with the given content.
	 */
	public void updateAlgorithm(String contentToSend);
	
	/**
	 * Set the last updated algorithm when convert editor content to calcme
	 * 
	 */
	public void convertAlgorithm(String updateAlgorithmContent);
	
	/**
	 * Execute one action of the algorithm editor.
	 * @param action the action to execute.
	 */
	public void algorithmEditorActionWithParams(String action, Hash<Object> params);
	
	/**
	 * Enable/disable controls of preview panel when loading correct answer.
	 */
	public void setLoadingCorrectAnswer(boolean isLoading);
	
	/**
	* Set existent/general toolbar definition the graph editor.
	*/
	public void setGraphToolbar(ToolbarDefinition toolbarDefinition);
	
	/**
	* Set the content of the field of the correct answer preview.
	* @param content The content to set.
	* @param isFormula True if the content is a formula.
	*/
	public void setPreviewCorrectAnswer(String content, boolean isFormula);
	
	/**
 	* Set the correct answer feedback to the correct answer preview.
 	*/
	public void setPreviewAnswerFeedback(QuestionInstanceImpl questionInstance, QuestionImpl question, Slot slot, AuthorAnswer authorAnswer);
	
	/**
	* Method called when user clicks "show all" button in the constants section.
	*/
	public void showAllConstants();
	
	/**
	* Method called when user clicks "show all" button in the functions section.
	*/
	public void showAllFunctions();
	
	/**
	* Method called when user clicks "show all" button in the units section.
	*/
	public void showAllUnits();
	
	/**
	* Method called when user clicks "show all" button in the units prefixes section.
	*/
	public void showAllUnitPrefixes();
	
	/**
	* Method called when user clicks "show less" button in the syntax assertions section.
	*/
	public void showFeaturedSyntaxAssertions(Array<String> assertions);
	
	/**
	* Method called when user clicks "show all" button in the syntax assertions section.
	*/
	public void showAllSyntaxAssertions();
	
	/**
	* Updates the tolerance of the given graph elements.
	*/
	public void updateGraphElementTolerances (Array<String> elementsTolerances, double value);
	
	/**
	* Updates the maximum graphical tolerance.
	*/
	public double updateGraphicalMaxTolerance(double defaultTolerance);
	
	/**
	* Put the graph element in the focused state for validation.
	* @param geometryName Graph element name.
	*/
	public void focusGraphElement(String geometryName);
	
	/**
	* Put the graph element in the unfocused state.
	* @param geometryName Graph element name.
	*/
	public void unfocusGraphElement(String geometryName);
	
	/**
	* Method called when user clicks "show less" button in the validation assertions section.
	*/
	public void showFeaturedValidationAssertions(Array<String> assertions);
	
	/**
	* Method called when user clicks "show all" button in the validation assertions section.
	*/
	public void showAllValidationAssertions();
	
	/**
	* Resets the answer feedback of the preview.
	*/
	public void resetPreviewAnswerFeedback(QuestionInstance questionInstance, Slot slot, AuthorAnswer authorAnswer);
	
}
