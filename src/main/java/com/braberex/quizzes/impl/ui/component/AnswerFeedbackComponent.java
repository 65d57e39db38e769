/*
 * Renders the preview feedback for one author answer. It shows a grade label coloured by the
 * result and, under it, a list with one row per displayed assertion, each marked by an icon or a
 * progress circle. setPreviewAnswerFeedback empties the panel and calls createFeedback once for
 * the whole answer, then once per part for compound math or graphic answers. createFeedback
 * appends labels and lists to the panel and to answerFeedbackLabels and assertionFeedbackLists in
 * render order. getCompoundAnswerFeedback reads those arrays by part index, and getFeedbackText
 * reads the rendered children back as text.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.assertion.Comparison;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.assertion.Validation;
import com.braberex.quizzes.api.assertion.ValidationName;
import com.braberex.quizzes.impl.Assertion;
import com.braberex.quizzes.impl.AssertionCheckImpl;
import com.braberex.quizzes.impl.AssertionParam;
import com.braberex.quizzes.impl.ComparisonAssertion;
import com.braberex.quizzes.impl.CompoundAnswerParser;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.QuizzesEnumUtils;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.SyntaxAssertion;
import com.braberex.quizzes.impl.ValidationAssertion;
import com.braberex.quizzes.impl.ui.QuizzesContext;
import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.StringTools;
import com.braberex.util.graphics.Color;
import com.braberex.util.ui.MaterialIcon;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.CompositeLabel;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.IconBox;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.List;
import com.braberex.util.ui.component.ProgressCircle;

/**
 * The panel used to display the answer feedback.
 */
public class AnswerFeedbackComponent extends FlowPanel
{
	/**
	 * Translation keys passed to context.t; createAnswerFeedbackLabel picks one by the grade
	 * value.
	 */
	private static String STUDENT_ANSWER_FEEDBACK_LABEL_INDETERMINATE = "quizzes_studio_test_question_student_answer_feedback_label";
	private static String STUDENT_ANSWER_FEEDBACK_LABEL_CORRECT = "quizzes_studio_test_question_student_answer_feedback_correct_label";
	private static String STUDENT_ANSWER_FEEDBACK_LABEL_PARTIALLY_CORRECT = "quizzes_studio_test_question_student_answer_feedback_partially_correct_label";
	private static String STUDENT_ANSWER_FEEDBACK_LABEL_ERROR =  "quizzes_studio_test_question_student_answer_feedback_incorrect_label";
	/**
	 * Style class shared by this panel and by the per-part panels built in
	 * getCompoundAnswerFeedback.
	 */
	private static String CLASS_STUDENT_ANSWER_FEEDBACK = "studentAnswerFeedback";
	
	/**
	 * Grade labels in the order they were added; for a compound answer index 0 is the whole-answer
	 * label and part i sits at index i + 1.
	 */
	private Array<Label> answerFeedbackLabels;
	/**
	 * Assertion lists in the order added; for a compound answer the whole answer gets no list, so
	 * part i sits at index i, and a graphic no-superfluous list, when shown, comes after all
	 * parts.
	 */
	private Array<List> assertionFeedbackLists;
	private QuizzesContext context;

	/**
	 * Both kinds of feedback start on; createFeedback reads these flags on every render, so
	 * changing them affects only the next render.
	 */
	private boolean correctAnswerFeedback = true;
	private boolean assertionsFeedback = true; 
	
	public AnswerFeedbackComponent()
	{
		super(2);
		addClass(CLASS_STUDENT_ANSWER_FEEDBACK);
		// An ARGB value with all components zero gives a fully transparent background.
		getStyle().setMargin(0, 0, 24, 0).setBackgroundColor(Color.fromARGB(new int[] {0,0,0,0}));
		context = QuizzesContext.getInstance();
		answerFeedbackLabels = new Array<Label>();
		assertionFeedbackLists = new Array<List>();
	}

	/**
	 * True when at least one kind of feedback is switched on.
	 */
	public boolean isShowFeedback()
	{
		return correctAnswerFeedback || assertionsFeedback; 
	}

	/**
	 * Renders the answer feedback panel from the author settings in 
	 * preview mode.
	 *  
	 * @param question the question
	 * @param slot the slot
	 * @param answer the author answer 
	 */
	public void setPreviewAnswerFeedback(QuestionInstanceImpl question, Slot slot, AuthorAnswer answer)
	{
		// Clears all previous labels and lists, and starts answerFeedbackLabels and
		// assertionFeedbackLists afresh, so getCompoundAnswerFeedback indexes stay right on
		// every render.
		this.removeAllComponents();
		answerFeedbackLabels = new Array<Label>();
		assertionFeedbackLists = new Array<List>();
		// Only the exact string "true" makes the answer compound.
		boolean compound = slot.getProperty(PropertyName.COMPOUND_ANSWER).equals("true");
		// Whole-answer grade label; its assertion list is drawn only for a simple answer, since
		// compound parts get their own lists below.
		createFeedback(question,slot, answer, null, 0, !compound);
		if (compound) {
			if (slot.getSyntax().getName() == SyntaxName.MATH) {
				AuthorAnswer[] authorAnswers = slot.getAuthorAnswers();
				// Parts come from the value of the slot's first author answer, or from an empty
				// string when the slot has none.
				String value = (authorAnswers.length == 0) ? "" : authorAnswers[0].getValue();
				Array<String[]> parts = QuizzesCompoundTextField.expandCompoundAnswerLabelVariables(getCompoundAnswers(value), question);
				// line is the part index handed on to getCompoundGrade and
				// getMatchingCompoundChecks, counting 0, 1, 2 in parse order.
				int line=0;
				for (String[] part: parts) {
					// part[0] is the part's label math, with its equals sign already removed by
					// getCompoundAnswers.
					createFeedback(question,slot, answer, part[0], line++, true);
				}
			} else if (slot.getSyntax().getName() == SyntaxName.GRAPHIC) {
				Array<String> partContent= QuizzesImpl.getInstance().getElementsToGradeFromAuthorAnswer(answer);
				int line=0;
				for (String content: partContent) {
					// Each graded element is wrapped as MathML text so createLabel can show it
					// through MathLabel in front of the grade.
					createFeedback(question, slot, answer, "<math><mtext>" + content + "</mtext></math>", line++,true);
				}
				// The no-superfluous validation is graded for the whole graphic answer, so it is
				// shown once after the part lists, which drop it through removeAssertion.
				if (answer.getValidation(ValidationName.CHECK_NO_SUPERFLUOUS) != null) {
					Array<AssertionCheckImpl> checks = question != null ? question.getMatchingChecks(slot, answer) : new Array<AssertionCheckImpl>();
					// No comparison is passed and compound is false, so the list holds only this
					// validation row and removeAssertion keeps it.
					List list = createAssertionFeedbackListImpl(
							checks,
							null,
							new Validation[] {answer.getValidation(ValidationName.CHECK_NO_SUPERFLUOUS)},
							slot,
							answer,
							false);

					list.getStyle().setMargin(28, 0, 0, 0);
					assertionFeedbackLists.push(list);
					addComponent(list);
				}
			}
		}
	}

	/**
	 * Returns the same array when it is null, when the name is null or when no validation has that
	 * name; otherwise copies the other validations, in order, into an array one entry shorter, so
	 * [A, B, C] without B gives [A, C].
	 */
	private Validation[] removeAssertion(Validation[] validations, ValidationName assertionName) {
		if (validations == null) {
			return validations;
		}

		if (assertionName == null) {
			return validations;
		}

		boolean includesValidation = false;
		for (Validation v : validations) {
			if (v.getName() == assertionName) {
				includesValidation = true;
				break;
			}
		}
		if (!includesValidation) {
			return validations;
		}

		Validation[] newValidations = new Validation[validations.length - 1];
		int j = 0;
		for (Validation v : validations) {
			if (v.getName() != assertionName) {
				newValidations[j++] = v;
			}
		}
		return newValidations;
	}

	private void createFeedback(QuestionInstanceImpl question, Slot slot, AuthorAnswer answer, String partContent, int line, boolean assertions) {
		//computes the correct answer feedback
		if (correctAnswerFeedback) {
			Label answerLabel = null;
			if (question != null && question.hasEvaluation()) {
				// A part's grade is looked up by its line index; without part content the whole
				// answer's grade is used.
				double grade = partContent != null ? question.getCompoundGrade(slot, answer, line) : question.getGrade(slot, answer);
				answerLabel = createAnswerFeedbackLabel(grade, partContent);
			} else {
				// A grade of -1 selects the indeterminate label with no colour, used when there is
				// no question or no evaluation.
				answerLabel = createAnswerFeedbackLabel(-1, partContent);
			}
			answerFeedbackLabels.push(answerLabel);
			addComponent(answerLabel);
		}

		//computes the assertions feedback
		if (assertions && assertionsFeedback) {
			List list;
			if (question != null) {
				if (partContent != null) {
					list = createAssertionFeedbackList(question.getMatchingCompoundChecks(slot, answer, line), slot, answer, true);
				} else {
					list = createAssertionFeedbackList(question.getMatchingChecks(slot, answer), slot, answer, false);
				}
			} else {
				// With no question instance no checks match, so every row gets value -1 and no
				// visible mark.
				list = createAssertionFeedbackList(new Array<AssertionCheckImpl>(), slot, answer, partContent != null ? true : false);
			}
			assertionFeedbackLists.push(list);
			addComponent(list);
		}
	}
	
	/**
	 * Grade 1.0 gives the green correct text, 0.0 the red incorrect text and a negative grade the
	 * uncoloured indeterminate text. Any other grade shows a rounded percentage with the amber
	 * partial text, so 0.756 shows "76% " before the partial label. With content, the part's math
	 * comes first.
	 */
	private Label createAnswerFeedbackLabel(double grade, String content)
	{
		if (content == null) {
			if (grade == 1.0) {
				return createLabel(context.t(STUDENT_ANSWER_FEEDBACK_LABEL_CORRECT), null, Color.fromText("#318849"));
			}
			if (grade == 0.0) {
				return createLabel(context.t(STUDENT_ANSWER_FEEDBACK_LABEL_ERROR), null, Color.fromText("#FF0000"));
			}
			if (grade < 0.0) {
				return createLabel(context.t(STUDENT_ANSWER_FEEDBACK_LABEL_INDETERMINATE), null, null);
			} 
			return createLabel(Math.round(grade*100)+"% "+context.t(STUDENT_ANSWER_FEEDBACK_LABEL_PARTIALLY_CORRECT), null, Color.fromText("#C99A08"));
		} else {
			if (grade == 1.0) {
				return createLabel(context.t(STUDENT_ANSWER_FEEDBACK_LABEL_CORRECT), content, Color.fromText("#318849"));
			}
			if (grade == 0.0) {
				return createLabel(context.t(STUDENT_ANSWER_FEEDBACK_LABEL_ERROR), content, Color.fromText("#FF0000"));
			}
			if (grade < 0.0) {
				return createLabel(context.t(STUDENT_ANSWER_FEEDBACK_LABEL_INDETERMINATE), content, null);
			} 
			return createLabel(Math.round(grade*100)+"% "+context.t(STUDENT_ANSWER_FEEDBACK_LABEL_PARTIALLY_CORRECT), content, Color.fromText("#C99A08"));
		}
	}

	/**
	 * @param answer the author answer whose assertions feedback will be displayed 
	 * @return a list with detailed feedback for each assertion
	 */
	private List createAssertionFeedbackList(Array<AssertionCheckImpl> checkArray, Slot slot, AuthorAnswer answer, boolean compound)
	{
		return createAssertionFeedbackListImpl(checkArray,
				answer.getComparison(),
				answer.getValidations(),
				slot,
				answer,
				compound);
	}
	
	/**
	 * Adds one row for the comparison, then one per validation, skipping names
	 * isAssertionDisplayed rejects; each row takes the value of the check with the same name, or
	 * -1 when none matched.
	 */
	private List createAssertionFeedbackListImpl(Array<AssertionCheckImpl> checkArray, Comparison comparison, Validation[] validations, Slot slot, AuthorAnswer answer, boolean compound) {
		List list = new List();
		list.getStyle().setWidth(450);

		if (comparison != null)
		{
			String name = QuizzesEnumUtils.comparisonName2String(comparison.getName());
			if (isAssertionDisplayed(name)) {
				AssertionCheckImpl check = getAssertionCheckByName(checkArray, name);
				if (check != null) {
					createListItem(name, check.getValue(), slot, answer, list);
				} else {
					createListItem(name, -1, slot, answer, list);
				}
			}
		}
		if (validations != null)
		{
			// Per-part graphic lists leave out the no-superfluous validation, which
			// setPreviewAnswerFeedback shows once for the whole answer.
			if (slot.getSyntax().getName() == SyntaxName.GRAPHIC && compound) {
				validations = removeAssertion(validations, ValidationName.CHECK_NO_SUPERFLUOUS);
			}
			for (Validation val: validations)
			{
				String name = QuizzesEnumUtils.validationName2String(val.getName());
				if (isAssertionDisplayed(name)) {
					AssertionCheckImpl check = getAssertionCheckByName(checkArray, name);
					if (check != null) {
						createListItem(name, check.getValue(), slot, answer, list);
					} else {
						createListItem(name, -1, slot, answer, list);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * With a question line the label is a composite of the part's math, a dash and the text;
	 * otherwise it is a plain important label.
	 */
	private Label createLabel(String text, String questionLine, Color color)
	{
		Label label;
		if (questionLine != null) {
			Array<Label> array = new Array<Label>();
			array.push(MathLabel.newWithText(questionLine));
			array.push(Label.newWithText(" — "));
			array.push(Label.newWithText(text));
			label = CompositeLabel.newImportantFromLabelArray(array);
		} else {
			label = Label.newImportantWithText(text);
		}
		label.getStyle().setMargin(8, 0, 0, 0).setForegroundColor(color);
		return label;
	}
		
	/**
	 * Value 1 shows a green check and 0 a red cross. A negative value gives a hidden check icon,
	 * and anything else a progress circle truncated to whole percent, so 0.756 shows 75.
	 * getFeedbackText reads these marks back.
	 */
	private FlowPanel createListItem(String assertion, double value, Slot slot, AuthorAnswer answer, List list)
	{
		String text = getAssertionFeedback(assertion, slot, answer);
		Component icon;
		if (value == 1) {
			icon = IconBox.newWithMaterialIcon("check");
			icon.getStyle().setForegroundColor(Color.fromText("#318849"));
		} else if (value == 0) {
			icon = IconBox.newWithMaterialIcon("clear");
			icon.getStyle().setForegroundColor(Color.fromText("#FF0000"));
		} else if (value < 0) {
			icon = IconBox.newWithMaterialIcon("check");
			icon.setVisible(false);
		} else {
			icon = new ProgressCircle();
			((ProgressCircle) icon).setProgress((int)(value*100));
		}
		return list.addItem(icon, text, null);
	}
	
	/**
	 * Linear search returning the first check whose assertion name equals the given name, or null
	 * when none does, which callers turn into -1.
	 */
	private AssertionCheckImpl getAssertionCheckByName(Array<AssertionCheckImpl> checks, String name) {
		for (AssertionCheckImpl check : checks) {
			if (check.getAssertionName().equals(name)) {
				return check;
			}
		}
		return null;
	}
	
	/**
	 * Clears the checks of the question instance and renders the answer feedback panel again.
	 * @param instance the question instance
	 */
	public void resetPreviewAnswerFeedback(QuestionInstance instance, Slot slot, AuthorAnswer answer)
	{
		((QuestionInstanceImpl) instance).clearChecks();
		// Renders after clearChecks on the same instance; an instance that is not a
		// QuestionInstanceImpl makes the casts throw.
		setPreviewAnswerFeedback((QuestionInstanceImpl) instance, slot, answer);
	}
	
	private Array<String[]> getCompoundAnswers(String compoundAnswer) {
		MathContent mc = new MathContent();
		mc.set(compoundAnswer);
		// Each parsed entry is an array whose first element is the part's label math.
		Array<String[]> array = CompoundAnswerParser.parseCompoundAnswer(mc);
		for (String [] l: array) {
			// Strips the MathML equals operator from the label, so "<mi>x</mi><mo>=</mo>" becomes
			// "<mi>x</mi>".
			l[0] = StringTools.replace(l[0], "<mo>=</mo>", "");
		}
		return array;
	}

	/**
	 * Returns the localized feedback message for the specific check name.
	 * @param name the name of the check
	 * @param slot the slot
	 * @param answer the answer
	 * @return a literal feedback for the specific check or a expression template containing the check parameters
	 */
	private String getAssertionFeedback(String name, Slot slot, AuthorAnswer answer)
	{
		Assertion assertion = getAssertion(name, slot, answer);
		// The translation key is built from the assertion name; outside check_precision, its
		// ${param} placeholders are filled below.
		String text = context.t("quizzes_studio_test_question_student_answer_feedback_assertion_"+name+"_label");
		if (assertion != null && assertion.parameters != null) {
			if (assertion.name.equals("check_precision")) {
				String min = assertion.getParam("min"), max = assertion.getParam("max");
				// With neither bound set there is no text, and the row is added with a null text.
				if ("".equals(min) && "".equals(max)) {
					return null;
				}
				String text2 = "", key = "";
				// One bound picks the min-only or max-only template; two bounds pick the equal
				// template when they match, else the range template.
				if (!"".equals(min) && "".equals(max)) {
					text2 = context.t("quizzes_studio_test_question_student_answer_feedback_assertion_check_precision_min_label");
				} else if ("".equals(min) && !"".equals(max)) {
					text2 = context.t("quizzes_studio_test_question_student_answer_feedback_assertion_check_precision_max_label");
				} else if (!"".equals(min) && !"".equals(max)) {
					key = (min.equals(max)) ? "_equal" : "";
					text2 = context.t("quizzes_studio_test_question_student_answer_feedback_assertion_check_precision"+key+"_label");
				}
				// A relative value of "true" names significant figures, anything else decimal
				// places; min "2", max "2" and relative "false" give the equal template filled
				// with 2 and the decimal places wording.
				key = "_"+((assertion.getParam("relative").equals("true")) ?
						"significant_figures" :
						"decimal_places");
				text2 = StringTools.replace(text2, "${min}", min);
				text2 = StringTools.replace(text2, "${max}", max);
				key  = "quizzes_studio_test_question_student_answer_feedback_assertion_check_precision" + key + "_label";
				text2 = StringTools.replace(text2, "${relative}", context.t(key));
				text = text2;
				return text;
			} 
			// Each parameter replaces its ${name} placeholder with its content.
			Iterator<AssertionParam> it = assertion.parameters.iterator();
			while(it.hasNext())
			{
				AssertionParam param = it.next();
				text = StringTools.replace(text, "${"+param.name+"}", param.content);
			}
		}
		return text;
	}
	
	
	/**
	 * With both kinds of feedback on, label i + 1 and list i belong to part i, since the
	 * whole-answer label comes first and has no list.
	 */
	public FlowPanel getCompoundAnswerFeedback(int i) {
		FlowPanel panel = new FlowPanel(2);
		panel.addClass(CLASS_STUDENT_ANSWER_FEEDBACK);
		panel.addComponent(answerFeedbackLabels.$(i+1));
		panel.addComponent(assertionFeedbackLists.$(i));
		return panel;
	}

	private boolean isAssertionDisplayed(String assertion)
	{
		// Hides the equivalent_all assertion and every syntax assertion.
		return !assertion.equals("equivalent_all") && !Assertion.isSyntacticName(assertion);
	}

	public void showCorrectAnswerFeedback(boolean show)
	{
		this.correctAnswerFeedback = show;
	}

	public void showAssertionsFeedback(boolean show)
	{
		this.assertionsFeedback = show;
	}
	
	/**
	 * The shown feedback as text: a line per grade label, and a line per check with its mark
	 * ("- [check] text", "- [clear] text", "- [75%] text", or "- text" while not checked).
	 */
	public String getFeedbackText()
	{
		Array<String> lines = new Array<String>();
		for (Component c : getComponents()) {
			if (c instanceof Label) {
				lines.push(((Label) c).getText());
			} else if (c instanceof List) {
				for (Component item : ((List) c).getComponents()) {
					String mark = "", text = "";
					// Each list item is cast to FlowPanel, the type addItem returns in
					// createListItem.
					for (Component part : ((FlowPanel) item).getComponents()) {
						// A hidden icon, used for rows with no check, leaves the mark empty.
						if (part instanceof IconBox && part.isVisible()) {
							mark = "[" + ((MaterialIcon) ((IconBox) part).getIcon()).getIconName() + "] ";
						} else if (part instanceof ProgressCircle) {
							mark = "[" + ((ProgressCircle) part).getProgress() + "%] ";
						} else if (part instanceof Label) {
							text = ((Label) part).getText();
						}
					}
					lines.push("- " + mark + text);
				}
			}
		}
		return lines.join("\n");
	}

	/**
	 * A syntax name returns the slot's syntax only when it matches, and an equivalence name
	 * returns the answer's comparison only when it matches. Any other name is looked up among the
	 * answer's validations. A syntax or equivalence name that does not match yields null.
	 */
	public Assertion getAssertion(String name, Slot slot, AuthorAnswer answer)
	{
		if (Assertion.isSyntacticName(name) && slot.getSyntax().getName() == QuizzesEnumUtils.string2SyntaxName(name))
		{
			return (SyntaxAssertion) slot.getSyntax();
		}
		else if (Assertion.isEquivalenceName(name) && answer.getComparison().getName() == QuizzesEnumUtils.string2ComparisonName(name))
		{
			return (ComparisonAssertion) answer.getComparison();
		}
		else if (!Assertion.isEquivalenceName(name) && !Assertion.isSyntacticName(name))
		{
			return (ValidationAssertion) answer.getValidation(QuizzesEnumUtils.string2ValidationName(name));
		}
		else
		{
			return null;
		}
	}
}
