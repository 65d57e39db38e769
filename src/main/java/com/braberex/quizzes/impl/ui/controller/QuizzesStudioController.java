/*
 * Drives the question-authoring studio: every action and change event from the studio component
 * ends up here and becomes an edit of the question, slot, author answer, comparison, validations
 * or syntax parameters held in the shared QuizzesStudioContext. Three separate working copies
 * (math, graphic and text) are kept, and choosing a syntax only points the context at another
 * copy. Loading a question configures and clones it, then copies its settings into editing fields
 * such as tolerance, separators, reserved lists and flags, which later branches write back as
 * assertion parameters. Asynchronous service requests fetch variable values, grading feedback and
 * the featured syntax and validation options, and their callbacks update the context and refresh
 * the visible activity. setContext must run first, because actionPerformed ignores events until a
 * context exists, and the updating flag is raised while components rebuild so the events they fire
 * are dropped.
 */
package com.braberex.quizzes.impl.ui.controller;

import com.braberex.graph.GraphModel;
import com.braberex.kernel.plotter.QuizzesCorrectAnswerPlotter;
import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.QuestionRequest;
import com.braberex.quizzes.api.QuestionResponse;
import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.api.QuizzesService;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.assertion.Comparison;
import com.braberex.quizzes.api.assertion.ComparisonName;
import com.braberex.quizzes.api.assertion.ComparisonParameterName;
import com.braberex.quizzes.api.assertion.Syntax;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.assertion.SyntaxParameterName;
import com.braberex.quizzes.api.assertion.Validation;
import com.braberex.quizzes.api.assertion.ValidationName;
import com.braberex.quizzes.api.assertion.ValidationParameterName;
import com.braberex.quizzes.api.ui.AnswerField;
import com.braberex.quizzes.api.ui.AnswerFieldType;
import com.braberex.quizzes.impl.Assertion;
import com.braberex.quizzes.impl.AssertionParam;
import com.braberex.quizzes.impl.AuthorAnswerImpl;
import com.braberex.quizzes.impl.CalcDocumentTools;
import com.braberex.quizzes.impl.ComparisonAssertion;
import com.braberex.quizzes.impl.HTMLTools;
import com.braberex.quizzes.impl.HttpImpl;
import com.braberex.quizzes.impl.HttpListener;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.QuestionInternal;
import com.braberex.quizzes.impl.QuestionResponseImpl;
import com.braberex.quizzes.impl.QuizzesEnumUtils;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.Result;
import com.braberex.quizzes.impl.ResultGetFeaturedAssertions;
import com.braberex.quizzes.impl.ResultGetFeaturedSyntaxAssertions;
import com.braberex.quizzes.impl.SlotImpl;
import com.braberex.quizzes.impl.SyntaxAssertion;
import com.braberex.quizzes.impl.ValidationAssertion;
import com.braberex.quizzes.impl.ui.QuizzesContext;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.impl.ui.async.UpdateCalcMeImaginaryUnitTask;
import com.braberex.quizzes.impl.ui.async.UpdateCalcMeSeparatorTask;
import com.braberex.quizzes.impl.ui.component.BraberexCasInputComponent;
import com.braberex.quizzes.impl.ui.component.CalcMeInputComponent;
import com.braberex.quizzes.impl.ui.component.CompoundAnswerComponent;
import com.braberex.quizzes.impl.ui.component.GraphInputComponent;
import com.braberex.quizzes.impl.ui.component.GraphValidationSelector;
import com.braberex.quizzes.impl.ui.component.InputSyntaxComponent;
import com.braberex.quizzes.impl.ui.component.MathTypeInputComponent;
import com.braberex.quizzes.impl.ui.component.QuizzesStudioComponent;
import com.braberex.quizzes.impl.ui.component.QuizzesStudioPopupWindow;
import com.braberex.quizzes.impl.ui.component.ToolbarTreeSelector;
import com.braberex.quizzes.telemetry.QuizzesTracker;
import com.braberex.std.Array;
import com.braberex.std.ArrayDouble;
import com.braberex.std.Hash;
import com.braberex.std.Pair;
import com.braberex.std.Std;
import com.braberex.std.StringTools;
import com.braberex.system.Downloader;
import com.braberex.system.TypeTools;
import com.braberex.system.Utf8;
import com.braberex.util.json.JSon;
import com.braberex.util.lang.Translator;
import com.braberex.util.type.Arrays;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.BorderPanel;
import com.braberex.util.ui.component.CheckBox;
import com.braberex.util.ui.component.ChoiceChip;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Dropdown;
import com.braberex.util.ui.component.Field;
import com.braberex.util.ui.component.FilterChip;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.InputComponent;
import com.braberex.util.ui.component.NumberTextField;
import com.braberex.util.ui.component.OpenFileDialog;
import com.braberex.util.ui.component.RadioButton;
import com.braberex.util.ui.component.Slider;
import com.braberex.util.ui.component.TabbedPanel;
import com.braberex.util.ui.component.ToggleButton;
import com.braberex.util.ui.controller.ToolbarDefinition;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.ChangeEvent;
import com.braberex.util.ui.interaction.ChangeListener;
import com.braberex.util.ui.interaction.InputComponentListener;
import com.braberex.util.xml.MathMLUtils;
import com.braberex.util.xml.WXmlUtils;

/**
 * Implements several listener interfaces so that the studio component, the import file dialog, the
 * graph input component, the reserved-words controller and the HTTP conversion request can all
 * call back into this one object, which is passed as owner to each of them.
 */
public class QuizzesStudioController implements ActionListener, ChangeListener, ReservedWordsConsumer,
		InputComponentListener, HttpListener {
	/**
	 * Shared editing state: current question, slot and author answer, the input question being
	 * edited, option switches and featured lists. It is null until setContext, and actionPerformed
	 * ignores every event while it is null.
	 */
	private QuizzesStudioContext context;
	private QuizzesStudioComponent quizzesStudio;

	// Technical and logical structure of each activity is similar.

	// This variable will contain the question with maths syntax. It shares
	// technical structure with graphicQuestion.
	private Question mathQuestion;
	// Slot from the math question that we will update.
	private Slot mathSlot;
	// Authoranswer from the math question that we will update.
	private AuthorAnswer mathAuthorAnswer;
	// This variable will contain the question with graphic syntax. It shares
	// technical structure with mathQuestion and textQuestion.
	private Question graphicQuestion;
	// Slot from the graph question that we will update.
	private Slot graphSlot;
	// AuthorAnswer from the graph question that we will update.
	private AuthorAnswer graphAuthorAnswer;
	// This variable will contain the question with text syntax. It shares
	// technical structure with graphicQuestion.
	private Question textQuestion;
	// Slot from the text question that we will update.
	private Slot textSlot;
	// AuthorAnswer from the text question that we will update.
	private AuthorAnswer textAuthorAnswer;

	/**
	 * Question and target slot and author-answer ids held while the import confirmation dialog is
	 * open. checkQuestionDeprecated fills them when isDeprecated returns 2, and the
	 * "confirmImport" action loads them.
	 */
	private Question tempImportQuestion;
	private String tempImportSlot;
	private String tempImportAuthorAnswer;

	/**
	 * Each field holds the controller of the latest request of its kind. Every new request
	 * replaces it with whatever setNextRequest returns for a freshly built controller, so the
	 * field always points at the newest one.
	 */
	private EvaluationRequestController evaluationRequest;
	private VariablesRequestController variablesRequest;
	private FeaturedSyntaxRequestController featuredSyntaxRequestController;
	private FeaturedAssertionsRequestController featuredAssertionsRequestController;

	/**
	 * Answer field type chosen in the studio. It starts as the inline math editor, is reread from
	 * the math slot on load, and is moved to the popup editor when compound grading is switched on
	 * while inline was selected.
	 */
	private AnswerFieldType inputType;
	/**
	 * Role of the point, comma and space characters in answers, as "nothing", "decimalPlaces",
	 * "digitGroups" or "listItems". loadMathQuestion derives them from the separator lists, and
	 * recalculateSeparators rebuilds the lists from them.
	 */
	private String pointSeparator;
	private String commaSeparator;
	private String spaceSeparator;
	/**
	 * Separator lists in the form stored in the syntax parameters, with escaped entries such as
	 * backslash-comma, backslash-s and backslash-n kept as written.
	 */
	private Array<String> decimalPlacesSeparators;
	private Array<String> digitGroupsSeparators;
	private Array<String> listItemsSeparators;
	/**
	 * Reserved constants, functions, units and unit prefixes of the math syntax. Chips push or
	 * remove entries, and the whole list is written back joined with commas each time.
	 */
	private Array<String> constants;
	private Array<String> functions;
	private Array<String> units;
	private Array<String> unitPrefixes;
	/**
	 * Compound-answer grade mode read from the math slot; the all-answers checkbox sets it to
	 * "and" or "distribute", and turning on separate grading re-applies it when it is not "and".
	 */
	private String gradeDistribution;
	/**
	 * Per-answer weights of a distributed compound grade, stored as numeric strings that
	 * normalizeCompoundRatios scales to add up to 100.
	 */
	private Array<String> compoundRatios;
	/**
	 * Editing mirrors of comparison parameters. They outlive a change of comparison, so
	 * setComparisonAssertion can re-apply them to the comparison that replaces the old one.
	 */
	private boolean orderMatters;
	private boolean repetitionMatters;
	private boolean matchCase;
	private boolean matchSpaces;
	/**
	 * Active tolerance kind, one of the four constants below. Percent error and significant
	 * figures are the relative kinds and map to RELATIVE_TOLERANCE "true"; the first two kinds use
	 * the decimal tolerance field, the last two the integer toleranceDigits.
	 */
	private int toleranceType;
	private static final int TOLERANCE_PERCENT_ERROR = 0;
	private static final int TOLERANCE_ABSOLUTE_ERROR = 1;
	private static final int TOLERANCE_SIGNIFICANT_FIGURES = 2;
	private static final int TOLERANCE_DECIMAL_PLACES = 3;
	/**
	 * Error margin in the form the author sees: a percentage for percent error, so 10 here is
	 * stored as 0.1 in the comparison, and a plain amount for absolute error.
	 */
	private double tolerance;
	private int toleranceDigits;
	/**
	 * Remember the sub-choice of the error-margin and matching-digits dropdowns, so that selecting
	 * either radio button restores the kind last chosen in its dropdown.
	 */
	private boolean errorMarginRelativeTolerance;
	private boolean matchingDigitsRelativeTolerance;

	/**
	 * Notation validation last chosen. It only matters while anyNotation is false; leaving
	 * symbolic mode re-adds this validation.
	 */
	private ValidationName notation;
	private boolean anyNotation;

	/**
	 * Bounds and kind of the precision validation. A bound of zero or less is left out of the
	 * validation instead of being written.
	 */
	private int precisionMin;
	private int precisionMax;
	private boolean precisionRelative;

	/**
	 * Grading-function name and its not-evaluate flag, plus whether the units check allows all
	 * prefixes, kept so the parameters can be written again after a comparison or validation is
	 * recreated.
	 */
	private String functionName;
	private boolean argumentsUnevaluated;
	private boolean allowAllPrefixes;

	/**
	 * Refreshes the reserved words of the math syntax; setChanged(true) is called whenever a
	 * syntax parameter is set or removed.
	 */
	private ReservedWordsRequestController reservedWordsRequestController;
	/**
	 * Last auxiliary session content. It is written back to the CAS_SESSION property when an
	 * auxiliary mode that keeps a session is chosen again.
	 */
	private String auxiliaryInitialContent;
	
	/**
	 * Raised while the studio rebuilds or loads components, so actionPerformed drops the events
	 * those components fire in the meantime.
	 */
	private boolean updating = false;

	/**
	 * Grading data read from the graph comparison and slot by loadGraphicQuestion and kept until
	 * loadGraphCorrectAnswerElements consumes and clears them. A null active list means the
	 * comparison had no elements-to-grade parameter.
	 */
	private Array<String> tempLoadGraphicalRatios;
	private Array<String> tempLoadGraphActiveElements;

	/**
	 * Modes passed into featured-option requests and back to their handlers: ignore leaves the
	 * question alone, disable switches the studio to all options when the question uses a
	 * non-featured option, overwrite removes or replaces the non-featured options.
	 */
	public static final int REQUEST_IGNORE_NON_COMPLIANT_PARTS = 0;
	public static final int REQUEST_DISABLE_IF_NOT_COMPLIANT = 1;
	public static final int REQUEST_OVERWRITE_IF_NOT_COMPLIANT = 2;

	/**
	 * Registers for the studio's actions before any context exists; actionPerformed ignores those
	 * events until setContext. The request controllers start in ignore mode and are replaced on
	 * every request.
	 */
	public QuizzesStudioController(QuizzesStudioComponent quizzesStudio) {
		this.quizzesStudio = quizzesStudio;
		this.quizzesStudio.addActionListener(this);
		this.inputType = AnswerFieldType.INLINE_MATH_EDITOR;
		this.evaluationRequest = new EvaluationRequestController(this);
		this.variablesRequest = new VariablesRequestController(this);
		this.featuredSyntaxRequestController = new FeaturedSyntaxRequestController(this, REQUEST_IGNORE_NON_COMPLIANT_PARTS);
		this.featuredAssertionsRequestController = new FeaturedAssertionsRequestController(this, REQUEST_IGNORE_NON_COMPLIANT_PARTS);
		this.reservedWordsRequestController = new ReservedWordsRequestController(this);
	}

	public QuizzesStudioContext getContext() {
		return context;
	}
	
	public String getLanguage() {
		return QuizzesContext.getInstance().getLanguage();
	}

	public boolean getConfigurationKey(String name) {
		return context.getConfigurationKey(name);
	}

	/**
	 * Translates the key and replaces every "${lang}" placeholder with the current language, so a
	 * translated text holding that placeholder ends up with the studio's language code in its
	 * place.
	 */
	public String t(String key) {
		return StringTools.replace(QuizzesContext.getInstance().getTranslator().t(key), "${lang}", getLanguage());
	}

	/**
	 * Same substitution as t, applied to texts of the graph editor.
	 */
	public String graphT(String key) {
		return StringTools.replace(QuizzesContext.getInstance().graphT(key), "${lang}", getLanguage());
	}

	/**
	 * Writes into the context's author answer, which is the working copy of the active syntax and
	 * not the input question.
	 */
	private void setStudioCorrectAnswer(String correctAnswer) {
		// Proxy to change the content being edited.
		context.getAuthorAnswer().setValue(correctAnswer);
	}

	/**
	 * Writes into the context's slot, the working copy of the active syntax.
	 */
	public void setInitialContent(String initialContent) {
		// Proxy to change the content being edited.
		context.getSlot().setInitialContent(initialContent);
	}

	private void copyCorrectAnswer(String correctAnswer) {
		quizzesStudio.copyCorrectAnswer(correctAnswer);
	}

	/**
	 * Strips local data for studio features the context has turned off, so the loaded question
	 * only uses enabled options. It changes the passed question in place; loadQuestion calls it on
	 * the input question before the clone is made.
	 */
	public void configureQuestion(QuestionImpl question, Slot questionSlot, AuthorAnswer authorAnswer) {
		if (!context.isOptOpenAnswer()) {
			// Nothing.
		}

		// Without the auxiliary CAS both the cas flag and its session are dropped; if only the
		// replace mode is disabled, a question set to "replace" loses just its cas flag.
		if (!context.isOptAuxiliaryCas()) {
			question.removeLocalData("cas");
			question.removeLocalData("casSession");
		}

		if (!context.isOptAuxiliaryCasReplaceEditor() && "replace".equals(question.getProperty(PropertyName.SHOW_CAS))) {
			question.removeLocalData("cas");
		}

		// Grading-function comparisons are replaced, in every slot and author answer, by the
		// default comparison of that slot's syntax.
		if (!context.isOptGradingFunction()) {
			for (Slot slot : question.getSlots()) {
				for (AuthorAnswer answer : slot.getAuthorAnswers()) {
					if (answer.getComparison().getName() == ComparisonName.GRADING_FUNCTION) {
						answer.setComparison(ComparisonAssertion
								.getDefaultComparison(slot.getSyntax().getName()).getName());
					}
				}
			}
		}

		// Compound input and grading data survive only when open answers and compound answers are
		// both enabled.
		if (!(context.isOptOpenAnswer() && context.isOptCompoundAnswer())) {
			question.removeLocalData("inputCompound");
			question.removeLocalData("gradeCompound");
			question.removeLocalData("gradeCompoundDistribution");
		}

		// The answer field type is dropped only when the option for that exact type is disabled;
		// other types are kept.
		AnswerFieldType inputFieldType = QuizzesEnumUtils.string2answerFieldType(
				question.getProperty(PropertyName.ANSWER_FIELD_TYPE));
		if ((!context.isOptAnswerFieldInlineEditor() && inputFieldType == AnswerFieldType.INLINE_MATH_EDITOR)
				|| (!context.isOptAnswerFieldPopupEditor() && inputFieldType == AnswerFieldType.POPUP_MATH_EDITOR)
				|| (!context.isOptAnswerFieldPlainText() && inputFieldType == AnswerFieldType.TEXT_FIELD)) {
			question.removeLocalData("inputField");
		}

		// For math slots, tolerance parameters missing from the edited comparison are filled from
		// question-level options, so getToleranceFromComparison later finds them on the
		// comparison.
		if (questionSlot.getSyntax().getName() == SyntaxName.MATH) {
			setOptionValueIfUnsetParameter(question, authorAnswer.getComparison(), ComparisonParameterName.TOLERANCE,
					"tolerance");
			setOptionValueIfUnsetParameter(question, authorAnswer.getComparison(),
					ComparisonParameterName.TOLERANCE_DIGITS, "tolerance_digits");
			setOptionValueIfUnsetParameter(question, authorAnswer.getComparison(),
					ComparisonParameterName.RELATIVE_TOLERANCE, "relative_tolerance");
		}
	}

	private void setOptionValueIfUnsetParameter(QuestionImpl question, Comparison comparison,
			ComparisonParameterName parameter, String option) {
		// An explicit value, even "false", is kept; only a null or empty parameter is replaced by
		// the option.
		if (comparison.getParameter(parameter) == null || comparison.getParameter(parameter).equals("")) {
			comparison.setParameter(parameter, question.getOption(option));
		}
	}

	/**
	 * Returns whether the question can be loaded now. isDeprecated 0, 1 or any value other than 2
	 * allows loading; 2 parks the question and target ids, opens the confirm dialog and returns
	 * false, so loading waits for the "confirmImport" action.
	 */
	private boolean checkQuestionDeprecated(Question newQuestion, String slotId, String authorAnswerId) {
		QuestionImpl qImpl = ((QuestionInternal) newQuestion).getImpl();
		int val = qImpl.isDeprecated();
		switch (val) {
		case 0:
			break;
		case 1:
			return true;
		case 2:
			tempImportQuestion = newQuestion;
			tempImportSlot = slotId;
			tempImportAuthorAnswer = authorAnswerId;
			quizzesStudio.showConfirmImportDialog();
			return false;
		}

		return true;
	}

	/**
	 * Builds blank math, graphic and text questions with one slot and one empty author answer
	 * each, and loads each so the editing fields get their defaults; math then becomes current.
	 * Fields shared by the loads, such as functionName, anyNotation and argumentsUnevaluated, end
	 * with the text load's values.
	 */
	private void generateStudioQuestions() {
		mathQuestion = Quizzes.getInstance().newQuestion();
		mathSlot = mathQuestion.addNewSlot();
		mathAuthorAnswer = mathSlot.addNewAuthorAnswer("");
		loadMathQuestion();

		graphicQuestion = Quizzes.getInstance().newQuestion();
		graphSlot = graphicQuestion.addNewSlot();
		graphSlot.setSyntax(SyntaxName.GRAPHIC);
		graphAuthorAnswer = graphSlot.addNewAuthorAnswer("");
		loadGraphicQuestion();

		textQuestion = Quizzes.getInstance().newQuestion();
		textSlot = textQuestion.addNewSlot();
		textSlot.setSyntax(SyntaxName.STRING);
		textAuthorAnswer = textSlot.addNewAuthorAnswer("");
		// Text answers start with letter case and spaces not matching, stated explicitly as
		// "false".
		textAuthorAnswer.getComparison().setParameter(ComparisonParameterName.MATCH_SPACES, "false");
		textAuthorAnswer.getComparison().setParameter(ComparisonParameterName.MATCH_CASES, "false");
		loadTextQuestion();

		updateStudioQuestion(mathQuestion, mathSlot, mathAuthorAnswer);
	}

	/**
	 * Configures the question for the enabled features, clones it into the working copy of its
	 * syntax, marks reserved words changed and refreshes them, and flags the preview as stale so
	 * the next test recomputes it. The visible activity is refreshed only when the studio
	 * component is ready.
	 */
	private void loadQuestion(Question newQuestion, Slot newSlot, AuthorAnswer newAuthorAnswer) {
		configureQuestion(((QuestionInternal) newQuestion).getImpl(), newSlot, newAuthorAnswer);

		loadQuestionImpl(newQuestion, newSlot, newAuthorAnswer);
		reservedWordsChanged();

		context.setPreviewCorrectAnswerUpdated(false);
		updateReservedWords();
		if (quizzesStudio.isReady()) {
			updateCurrentActivity();
			// The algorithm editor is reloaded only when the current question's cas local data is
			// "false".
			if (((QuestionInternal) context.getQuestion()).getImpl().getLocalData("cas").equals("false")) {
				quizzesStudio.updateAlgorithm(context.getQuestion().getAlgorithm());
			}
		}
	}

	private void loadQuestionImpl(Question newQuestion, Slot newSlot, AuthorAnswer newAuthorAnswer) {
		// Works on a serialized clone, so edits made in the studio do not reach the passed
		// question object.
		QuestionImpl q = ((QuestionInternal) cloneQuestion(newQuestion)).getImpl();

		Slot slot = null;
		AuthorAnswer authorAnswer = null;

		// The slot and author answer are found in the clone by the ids of the passed ones; if no
		// slot id matches, the working slot and answer stay null.
		String newSlotId = ((SlotImpl) newSlot).id;
		String newAuthorAnswerId = ((AuthorAnswerImpl) newAuthorAnswer).id;

		for (Slot s : q.getSlots()) {
			if (newSlotId.equals(((SlotImpl) s).id)) {
				slot = s;
				for (AuthorAnswer aa : s.getAuthorAnswers()) {
					if (newAuthorAnswerId.equals(((AuthorAnswerImpl) aa).id)) {
						authorAnswer = aa;
						break;
					}
				}
				break;
			}
		}

		// Deprecated settings are converted on the clone after the slot and answer references were
		// taken.
		q.importDeprecated();

		// The syntax is read from the passed slot, not the clone, to pick which working copy is
		// replaced; anything other than string or graphic is treated as math.
		SyntaxName syntax = newSlot.getSyntax().getName();
		if (syntax == SyntaxName.STRING) {
			this.textQuestion = q;
			this.textSlot = slot;
			this.textAuthorAnswer = authorAnswer;
			loadTextQuestion();
			updateStudioQuestion(textQuestion, textSlot, textAuthorAnswer);

		} else if (syntax == SyntaxName.GRAPHIC) {
			this.graphicQuestion = q;
			this.graphSlot = slot;
			this.graphAuthorAnswer = authorAnswer;
			loadGraphicQuestion();
			updateStudioQuestion(graphicQuestion, graphSlot, graphAuthorAnswer);

		} else {
			this.mathQuestion = q;
			this.mathSlot = slot;
			this.mathAuthorAnswer = authorAnswer;
			loadMathQuestion();
			updateStudioQuestion(mathQuestion, mathSlot, mathAuthorAnswer);

			// When only featured options are shown, featured syntax and validation lists are
			// requested in disable mode, which falls back to all options if the loaded question
			// uses a non-featured one.
			if (!context.isShowAllOptions()) {
				updateFeaturedSyntaxAssertions(REQUEST_DISABLE_IF_NOT_COMPLIANT);
				updateFeaturedValidationAssertions(REQUEST_DISABLE_IF_NOT_COMPLIANT);
			}
		}
	}

	/**
	 * Turns the ratios into numbers that add up to 100. E.g. "50%" and "30%" are cut at the
	 * percent sign to 50 and 30, total 80, and rescaled to 62.5 and 37.5. Totals within 0.001 of
	 * 100 are left as written, and any parsing error empties the list.
	 */
	private void normalizeCompoundRatios() {
		if (compoundRatios == null || compoundRatios.length() == 0) {
			return;
		}
		try {
			// Only the first entry is checked for a trailing percent sign; when it has one, every
			// entry is split at "%" and keeps the part before it.
			if (StringTools.endsWith(compoundRatios.$(0), "%")) {
				for (int i=0; i < compoundRatios.length(); i++) {
					Array<String> values = Std.split(compoundRatios.$(i), "%");		
					compoundRatios.$(i, values.$(0));
				}
			}
			ArrayDouble values = new ArrayDouble();
			for (String ratio: compoundRatios) {
				values.push(Std.parseFloat(ratio));
			}
			double total = 0;
			for (Double num: values) {
				total += num;
			}
			// Rescaled values are written back as Java double strings, e.g. 1 and 3 become "25.0"
			// and "75.0".
			if (Math.abs(total - 100) > 0.001) {
				for (int i=0; i < compoundRatios.length(); i++) {
					compoundRatios.$(i, 100*values.$(i)/total + "");
				}
			}
		} catch (Throwable e) {
			compoundRatios = new Array<String>();
		}
	}

	/**
	 * Copies the math working copy's settings into the editing fields: answer field type,
	 * tolerance, compound grading, auxiliary session, separators and reserved lists, then
	 * comparison and validation flags. Order and repetition start as true and are overwritten by
	 * setComparisonParameters when the comparison says so.
	 */
	private void loadMathQuestion() {
		this.inputType = QuizzesEnumUtils
				.string2answerFieldType(mathSlot.getProperty(PropertyName.ANSWER_FIELD_TYPE));

		orderMatters = true;
		repetitionMatters = true;

		Pair<Integer,String> pair = getToleranceFromComparison(mathAuthorAnswer.getComparison());
		this.toleranceType = pair.first;
		// Error-margin kinds take the parsed tolerance, with 0 replaced by 0.1; digit kinds keep
		// 0.1 for later. Digit kinds take the parsed integer, others default to 3. E.g. a relative
		// tolerance of 0.05 arrives as "5", giving tolerance 5 and toleranceDigits 3.
		this.tolerance = (toleranceType == TOLERANCE_PERCENT_ERROR || toleranceType == TOLERANCE_ABSOLUTE_ERROR) && Std.parseFloat(pair.second) != 0
				? Std.parseFloat(pair.second) : 0.1;
		this.toleranceDigits = toleranceType == TOLERANCE_SIGNIFICANT_FIGURES || toleranceType == TOLERANCE_DECIMAL_PLACES
				? Std.parseInt(pair.second) : 3;
		// Each dropdown sub-choice defaults to its relative option unless the loaded kind is the
		// absolute one of that group.
		this.errorMarginRelativeTolerance = toleranceType != TOLERANCE_ABSOLUTE_ERROR;
		this.matchingDigitsRelativeTolerance = toleranceType != TOLERANCE_DECIMAL_PLACES;
		
		gradeDistribution = mathSlot.getProperty(PropertyName.COMPOUND_ANSWER_GRADE);
		// Ratios are space separated; when present they are normalized and the normalized string
		// replaces the slot property, e.g. "1 3" is stored as "25.0 75.0".
		compoundRatios = mathSlot.getProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION) != null
				? splitEscaped(mathSlot.getProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION), " ") 
				: new Array<String>();
		if (compoundRatios.length() > 0) {
			normalizeCompoundRatios();
			mathSlot.setProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION, compoundRatios.join(" "));
		}

		precisionRelative = true;
		anyNotation = true;

		functionName = "";
		argumentsUnevaluated = false;
		allowAllPrefixes = false;
		
		auxiliaryInitialContent = mathSlot.getProperty(PropertyName.CAS_SESSION);

		Syntax syntax = mathSlot.getSyntax();
		// Separator parameters are comma separated with escaped entries; splitEscaped keeps a
		// backslash-comma entry whole.
		decimalPlacesSeparators = splitEscaped(syntax.getParameter(SyntaxParameterName.DECIMAL_SEPARATORS), ",");
		digitGroupsSeparators = splitEscaped(syntax.getParameter(SyntaxParameterName.DIGIT_GROUP_SEPARATORS), ",");
		listItemsSeparators = splitEscaped(syntax.getParameter(SyntaxParameterName.ITEM_SEPARATORS), ",");

		// Roles are inferred in a fixed order, later checks winning: decimal places, then digit
		// groups, then list items. E.g. a comma found in both the decimal and the list-item lists
		// ends as "listItems".
		pointSeparator = "nothing";
		commaSeparator = "nothing";
		spaceSeparator = "nothing";
		if (decimalPlacesSeparators.contains$(".")) {
			pointSeparator = "decimalPlaces";
		}
		if (decimalPlacesSeparators.contains$("\\,")) {
			commaSeparator = "decimalPlaces";
		}

		if (digitGroupsSeparators.contains$(".")) {
			pointSeparator = "digitGroups";
		}
		if (digitGroupsSeparators.contains$("\\,")) {
			commaSeparator = "digitGroups";
		}
		if (digitGroupsSeparators.contains$("\\s")) {
			spaceSeparator = "digitGroups";
		}

		if (listItemsSeparators.contains$("\\,")) {
			commaSeparator = "listItems";
		}
		if (listItemsSeparators.contains$("\\s")) {
			spaceSeparator = "listItems";
		}

		constants = splitEscaped(syntax.getParameter(SyntaxParameterName.CONSTANTS), ",");
		functions = splitEscaped(syntax.getParameter(SyntaxParameterName.FUNCTIONS), ",");
		units = splitEscaped(syntax.getParameter(SyntaxParameterName.UNITS), ",");
		unitPrefixes = splitEscaped(syntax.getParameter(SyntaxParameterName.UNIT_PREFIXES), ",");
		
		// Comparison and validation flags are read last, after all defaults above are set.
		setComparisonParameters(mathAuthorAnswer.getComparison(), false);
		setValidationsParameters(mathAuthorAnswer.getValidations());
	}

	/**
	 * Maps comparison parameters to a tolerance kind and display string. TOLERANCE_DIGITS missing
	 * or "false" means an error margin, and a relative one is stored as a fraction but shown as a
	 * percent, e.g. "0.1" becomes "10". Otherwise the digits string is returned unchanged,
	 * relative meaning significant figures.
	 */
	private Pair<Integer,String> getToleranceFromComparison(Comparison comparison) {
		int toleranceType;
		String toleranceParam;

		boolean relative = "true".equals(comparison.getParameter(ComparisonParameterName.RELATIVE_TOLERANCE));
		String toleranceDigits = comparison.getParameter(ComparisonParameterName.TOLERANCE_DIGITS);
		if (toleranceDigits == null || toleranceDigits.equals("false")) {
			toleranceType = relative ? TOLERANCE_PERCENT_ERROR : TOLERANCE_ABSOLUTE_ERROR;
			toleranceParam = comparison.getParameter(ComparisonParameterName.TOLERANCE);
			if (relative) {
				toleranceParam = TypeTools.floatToString(100 * Std.parseFloat(toleranceParam));
			}
		} else {
			toleranceType = relative ? TOLERANCE_SIGNIFICANT_FIGURES : TOLERANCE_DECIMAL_PLACES;
			toleranceParam = toleranceDigits;
		}
		return new Pair<Integer,String>(toleranceType, toleranceParam);
	}

	/**
	 * Reads the elements to grade and distribution ratios into the temporary fields, loads the
	 * correct answer into the graph editor with events suppressed, then builds the per-element
	 * grading map now or, when the graph is not built yet, from onSetComponent.
	 */
	private void loadGraphicQuestion() {
		// Store this values for later when the correct answer gets loaded.

		boolean emptyElementsToGrade = graphAuthorAnswer.getComparison()
				.getParameter(ComparisonParameterName.ELEMENTS_TO_GRADE) == null;
		if (emptyElementsToGrade) {
			tempLoadGraphActiveElements = null;
		} else {
			tempLoadGraphActiveElements = new Array<>();
			// ELEMENTS_TO_GRADE holds a JSON array of element ids, decoded into plain strings.
			Array<Object> ja = JSon.getArray(JSon.decode(
					graphAuthorAnswer.getComparison().getParameter(ComparisonParameterName.ELEMENTS_TO_GRADE)));
			for (Object ob : ja) {
				tempLoadGraphActiveElements.push(JSon.getString(ob));
			}
		}

		// Ratios only count under the "distribute" grade; their positions match those of the
		// active element list.
		if (graphSlot.getProperty(PropertyName.COMPOUND_ANSWER_GRADE).equals("distribute")) {
			tempLoadGraphicalRatios = splitEscaped(
					graphSlot.getProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION), " ");
		} else {
			tempLoadGraphicalRatios = null;
		}

		GraphInputComponent graphic = quizzesStudio.getCorrectAnswerGraph();

		// updating stays raised during setValue so events fired by the graph editor are dropped by
		// actionPerformed; a failure is traced with the answer value and the flag is still
		// cleared.
		setUpdating(true);		
		try {
			graphic.setValue(graphAuthorAnswer.getValue());
		} catch (Throwable t) {
			Std.trace("Error while setting correct answer construction: " + t.toString() + "\n" + graphAuthorAnswer.getValue());
		}
		setUpdating(false);

		if (graphic.getGraph() != null) {
			QuizzesCorrectAnswerPlotter plotter = (QuizzesCorrectAnswerPlotter) graphic.getGraph().getGraphModel()
					.getDisplay();
			loadGraphCorrectAnswerElements(plotter);
		} else {
			// Will call loadGraphCorrectAnswerElements() when the graph
			// creation is finished.
			graphic.addInputComponentListener(this);
		}
	}

	/**
	 * Callback from the graph input component once its graph exists; finishes the work
	 * loadGraphicQuestion had to defer.
	 */
	public void onSetComponent(InputComponent target) {
		GraphInputComponent graphic = (GraphInputComponent) target;
		QuizzesCorrectAnswerPlotter plotter = (QuizzesCorrectAnswerPlotter) graphic.getGraph().getGraphModel()
				.getDisplay();

		loadGraphCorrectAnswerElements(plotter);
	}

	/**
	 * Builds the element-to-value map kept in the context. Without an active list every element
	 * gets 0.0; otherwise elements missing from it get GRAPHICAL_ELEMENT_NOT_ACTIVE and active
	 * ones the ratio at the same index, or 0.0 past the end. E.g. active a,b with ratios 60,40 and
	 * elements a,b,c give a=60, b=40, c inactive.
	 */
	private void loadGraphCorrectAnswerElements(QuizzesCorrectAnswerPlotter plotter) {
		Array<String> correctElements = plotter.getElementsToGrade(false, false, false);
		Hash<Double> graphicalElements = new Hash<Double>();
		for (String str : correctElements) {
			if (tempLoadGraphActiveElements == null) {
				graphicalElements.set(str, 0.0);
			} else {
				int index = Arrays.indexOfElement(tempLoadGraphActiveElements, str);
				if (index == -1) {
					graphicalElements.set(str, QuizzesStudioContext.GRAPHICAL_ELEMENT_NOT_ACTIVE);
				} else {
					if (tempLoadGraphicalRatios == null || tempLoadGraphicalRatios.length() <= index) {
						graphicalElements.set(str, 0.0);
					} else {
						graphicalElements.set(str, Std.parseFloat(tempLoadGraphicalRatios.$(index)));
					}
				}
			}
		}
		// The temporary fields are cleared, so a later call without a fresh load treats every
		// element as active with 0.0.
		tempLoadGraphicalRatios = null;
		tempLoadGraphActiveElements = null;
		context.setGraphicalElements(graphicalElements);
	}

	/**
	 * Resets the text flags and shared fields to defaults, then reads them from the text
	 * comparison and validations.
	 */
	private void loadTextQuestion() {
		matchCase = false;
		matchSpaces = false;
		functionName = "";
		argumentsUnevaluated = false;
		anyNotation = true;

		setComparisonParameters(textAuthorAnswer.getComparison(), true);
		setValidationsParameters(textAuthorAnswer.getValidations());
	}

	/**
	 * Reads precision bounds and kind and the notation from the validations. A missing MIN or MAX
	 * reads as 0; the notation changes only for the decimal or scientific check, otherwise it
	 * keeps its previous value.
	 */
	private void setValidationsParameters(Validation[] validations) {
		for (Validation validation : validations) {
			if (validation.getName() == ValidationName.CHECK_PRECISION) {
				this.precisionMin = validation.getParameter(ValidationParameterName.MIN) != null ? Std.parseInt(validation.getParameter(ValidationParameterName.MIN)) : 0;
				this.precisionMax = validation.getParameter(ValidationParameterName.MAX) != null ? Std.parseInt(validation.getParameter(ValidationParameterName.MAX)) : 0;
				// Only the exact value "true" selects significant figures; anything else means
				// decimal places.
				this.precisionRelative = validation.getParameter(ValidationParameterName.RELATIVE)
						.equals("true");

			} else if (validation.getName() == ValidationName.CHECK_DECIMAL_NOTATION) {
				this.notation = ValidationName.CHECK_DECIMAL_NOTATION;
				this.anyNotation = false;

			} else if (validation.getName() == ValidationName.CHECK_SCIENTIFIC_NOTATION) {
				this.notation = ValidationName.CHECK_SCIENTIFIC_NOTATION;
				this.anyNotation = false;
			}
		}
	}

	/**
	 * Copies comparison parameters into editing fields: order and repetition stay true unless
	 * explicitly "false", case and space matching are on only when exactly "true". For literal
	 * equality isText chooses list flags or text flags; other comparisons leave every field
	 * untouched.
	 */
	private void setComparisonParameters(Comparison comparison, boolean isText) {
		if (comparison.getName() == ComparisonName.MATHEMATICALLY_EQUAL) {
			orderMatters = !comparison.getParameter(ComparisonParameterName.ORDER_MATTERS)
					.equals("false");
			repetitionMatters = !comparison.getParameter(ComparisonParameterName.REPETITION_MATTERS)
					.equals("false");

		} else if (comparison.getName() == ComparisonName.LITERALLY_EQUAL) {
			if (!isText) {
				orderMatters = !comparison.getParameter(ComparisonParameterName.ORDER_MATTERS)
						.equals("false");
				repetitionMatters = !comparison
						.getParameter(ComparisonParameterName.REPETITION_MATTERS)
						.equals("false");

			} else {
				matchCase = comparison.getParameter(ComparisonParameterName.MATCH_CASES)
						.equals("true");
				matchSpaces = comparison.getParameter(ComparisonParameterName.MATCH_SPACES)
						.equals("true");
			}
		} else if (comparison.getName() == ComparisonName.GRADING_FUNCTION) {
			functionName = comparison.getParameter(ComparisonParameterName.FUNCTION_NAME);
			argumentsUnevaluated = comparison.getParameter(ComparisonParameterName.NOT_EVALUATE)
					.equals("true");
		}
	}

	private void saveQuestion() {
		context.getAuthoringField().saveQuestion();
	}

	private void requestImportFile() {
		quizzesStudio.requestImportFile();
	}

	private void requestExportFile() {
		// Unless static resources are configured, the download goes through the configured proxy
		// with service=echo; with static resources proxy and parameters stay null.
		String proxy = null;
		Hash<String> params = null;
		if (!Quizzes.getInstance().getConfiguration().get("quizzes.resources.static").equals("true")) {
			proxy = Quizzes.getInstance().getConfiguration().get("quizzes.proxy.url");
			params = new Hash<String>();
			params.set("service", "echo");
		}
		Downloader.saveFile(quizzesStudio.getElement(), proxy, "braberexquestion.xml", context.getQuestion().serialize(),
				params);
	}

	private void setPreviewCorrectAnswer(String previewCorrectAnswer, boolean evaluated) {
		quizzesStudio.setPreviewCorrectAnswer(previewCorrectAnswer, evaluated);
	}

	/**
	 * Options belong to the whole question, while the properties below belong to the current slot.
	 */
	protected void setOption(String key, String value) {
		QuestionImpl q = ((QuestionInternal) context.getQuestion()).getImpl();
		q.setOption(key, value);
	}

	protected String getOption(String key) {
		QuestionImpl q = ((QuestionInternal) context.getQuestion()).getImpl();
		return q.getOption(key);
	}

	protected void setProperty(PropertyName property, String value) {
		// When the question carries its own value for the property and has fewer than two slots,
		// that question-level local data is removed before writing, so only the slot's value
		// remains.
		if ((context.getQuestion().getProperty(property) != null) && (context.getQuestion().getSlots().length < 2)) {
			((QuestionImpl) context.getQuestion()).removeLocalData(QuizzesEnumUtils
					.propertyName2String(property));
		}
		context.getSlot().setProperty(property, value);
	}

	protected String getProperty(PropertyName property) {
		return context.getSlot().getProperty(property);
	}

	private void removeProperty(PropertyName property) {
		((SlotImpl) context.getSlot()).removeProperty(property);
	}

	protected void addValidationAssertion(ValidationName assertionName) {
		context.getAuthorAnswer().addNewValidation(assertionName);
	}

	/**
	 * Removes the first validation with that name; nothing happens when there is none.
	 */
	private void removeValidationAssertion(ValidationName assertionName) {
		Validation validation = getValidation(assertionName);
		if (validation != null) {
			context.getAuthorAnswer().removeValidation(validation);
		}
	}

	/**
	 * Each syntax parameter change marks the reserved word list as changed for the next
	 * updateReservedWords.
	 */
	private void setSyntaxAssertionParameter(SyntaxParameterName key, String value) {
		context.getSlot().getSyntax().setParameter(key, value);
		reservedWordsChanged();
	}

	private void removeSyntaxAssertionParameter(SyntaxParameterName key) {
		context.getSlot().getSyntax().removeParameter(key);
		reservedWordsChanged();
	}

	/**
	 * Replaces the current comparison when the name differs, then writes back the editing fields
	 * that apply to the new comparison and slot syntax. Only non-default values are written: order
	 * or repetition only when false, case or space matching only when true. Choosing the current
	 * comparison again returns early, so its parameters are not reset.
	 */
	private void setComparisonAssertion(ComparisonName name) {
		if (name == context.getAuthorAnswer().getComparison().getName()) {
			return;
		}
		context.getAuthorAnswer().setComparison(name);
		SyntaxName syntaxName = context.getSlot().getSyntax().getName();
		if (name == ComparisonName.LITERALLY_EQUAL) {
			if (syntaxName == SyntaxName.MATH) {
				if (!orderMatters) {
					setComparisonAssertionParameter(ComparisonParameterName.ORDER_MATTERS, "false");
				}
				if (!repetitionMatters) {
					setComparisonAssertionParameter(ComparisonParameterName.REPETITION_MATTERS, "false");
				}
				applyToleranceFieldsToComparison();

			} else if (syntaxName == SyntaxName.STRING) {
				if (matchCase) {
					setComparisonAssertionParameter(ComparisonParameterName.MATCH_CASES, "true");
				}
				if (matchSpaces) {
					setComparisonAssertionParameter(ComparisonParameterName.MATCH_SPACES, "true");
				}
			}
		} else if (name == ComparisonName.MATHEMATICALLY_EQUAL) {
			if (syntaxName == SyntaxName.MATH) {
				if (!orderMatters) {
					setComparisonAssertionParameter(ComparisonParameterName.ORDER_MATTERS, "false");
				}
				if (!repetitionMatters) {
					setComparisonAssertionParameter(ComparisonParameterName.REPETITION_MATTERS, "false");
				}
				applyToleranceFieldsToComparison();
			}

		} else if (name == ComparisonName.EQUIVALENT_EQUATIONS) {
			applyToleranceFieldsToComparison();

		} else if (name == ComparisonName.GRADING_FUNCTION) {
			setComparisonAssertionParameter(ComparisonParameterName.FUNCTION_NAME,
					functionName);
			if (argumentsUnevaluated) {
				setComparisonAssertionParameter(ComparisonParameterName.NOT_EVALUATE, "true");
			}
			if (syntaxName == SyntaxName.MATH) {
				applyToleranceFieldsToComparison();
			}
		}
	}

	/**
	 * Writes the editing tolerance in the form its kind needs: the decimal margin for error kinds,
	 * the integer digit count for the other two.
	 */
	private void applyToleranceFieldsToComparison() {
		if (toleranceType == TOLERANCE_PERCENT_ERROR || toleranceType == TOLERANCE_ABSOLUTE_ERROR) {
			setComparisonTolerance(toleranceType, TypeTools.floatToString(tolerance));
		} else {
			setComparisonTolerance(toleranceType, toleranceDigits + "");
		}
	}

	private void setComparisonAssertionParameter(ComparisonParameterName key, String value) {
		context.getAuthorAnswer().getComparison().setParameter(key, value);
	}

	private void removeComparisonAssertionParameter(ComparisonParameterName key) {
		context.getAuthorAnswer().getComparison().removeParameter(key);
	}

	private void setValidationAssertionParameter(ValidationName assertionName, ValidationParameterName key, String value) {
		// Does nothing when the author answer has no validation of that name, so parameters set
		// before the validation exists are not kept.
		Validation validation = getValidation(assertionName);
		if (validation != null) {
			validation.setParameter(key, value);
		}
	}

	private void removeValidationAssertionParameter(ValidationName assertionName,
			ValidationParameterName key) {
		Validation validation = getValidation(assertionName);
		if (validation != null) {
			validation.removeParameter(key);
		}
	}

	private Validation getValidation(ValidationName name) {
		Validation[] validations = this.context.getAuthorAnswer().getValidations();
		for (Validation validation : validations) {
			if (validation.getName() == name) {
				return validation;
			}
		}
		return null;
	}

	/**
	 * Stores a tolerance kind as RELATIVE_TOLERANCE plus one of TOLERANCE and TOLERANCE_DIGITS,
	 * with the other set to "false". Percent error is divided by 100, e.g. 10 becomes 0.1, the
	 * inverse of getToleranceFromComparison; absolute error and digit counts are stored unchanged.
	 */
	private void setComparisonTolerance(int kind, String amount) {
		String relative = kind == TOLERANCE_PERCENT_ERROR || kind == TOLERANCE_SIGNIFICANT_FIGURES ? "true"
				: "false";
		setComparisonAssertionParameter(ComparisonParameterName.RELATIVE_TOLERANCE,
				relative);

		if (kind == TOLERANCE_SIGNIFICANT_FIGURES || kind == TOLERANCE_DECIMAL_PLACES) {
			setComparisonAssertionParameter(ComparisonParameterName.TOLERANCE, "false");
			setComparisonAssertionParameter(ComparisonParameterName.TOLERANCE_DIGITS,
					amount);

		} else {
			if (relative.equals("true")) {
				amount = TypeTools.floatToString(Std.parseFloat(amount) / 100);
			}
			setComparisonAssertionParameter(ComparisonParameterName.TOLERANCE_DIGITS,
					"false");
			setComparisonAssertionParameter(ComparisonParameterName.TOLERANCE, amount);
		}
	}

	/**
	 * Rebuilds the three separator lists from the character roles and writes each to the syntax,
	 * removing a parameter when its list equals the default. The list-item list always begins with
	 * semicolon and always includes backslash-n.
	 */
	private void recalculateSeparators() {
		decimalPlacesSeparators = new Array<String>();
		digitGroupsSeparators = new Array<String>();
		listItemsSeparators = new Array<String>(new String[] { ";" });

		if (pointSeparator.equals("decimalPlaces")) {
			decimalPlacesSeparators.push(".");
		} else if (pointSeparator.equals("digitGroups")) {
			digitGroupsSeparators.push(".");
		}
		
		if (commaSeparator.equals("decimalPlaces")) {
			decimalPlacesSeparators.push("\\,");
		} else if (commaSeparator.equals("digitGroups")) {
			digitGroupsSeparators.push("\\,");
		} else if (commaSeparator.equals("listItems")) {
			listItemsSeparators.push("\\,");
		}

		// Backslash-n is pushed after the comma, so comma as list item and space unused yields
		// exactly the default list and the parameter is removed; any other choice writes it.
		listItemsSeparators.push("\\n");
		
		if (spaceSeparator.equals("digitGroups")) {
			digitGroupsSeparators.push("\\s");
		} else if (spaceSeparator.equals("listItems")) {
			listItemsSeparators.push("\\s");
		}
		

		if (isDecimalPlacesSeparatorsDefault()) {
			removeSyntaxAssertionParameter(SyntaxParameterName.DECIMAL_SEPARATORS);
		} else {
			setSyntaxAssertionParameter(SyntaxParameterName.DECIMAL_SEPARATORS, decimalPlacesSeparators.join(","));
		}
		if (isDigitGroupsSeparatorsDefault()) {
			removeSyntaxAssertionParameter(SyntaxParameterName.DIGIT_GROUP_SEPARATORS);
		} else {
			setSyntaxAssertionParameter(SyntaxParameterName.DIGIT_GROUP_SEPARATORS, digitGroupsSeparators.join(","));
		}
		if (isListItemsSeparatorsDefault()) {
			removeSyntaxAssertionParameter(SyntaxParameterName.ITEM_SEPARATORS);
		} else {
			setSyntaxAssertionParameter(SyntaxParameterName.ITEM_SEPARATORS, listItemsSeparators.join(","));
		}
		
		// The new lists are also sent to the algorithm editor as restrictions.
		updateCalcmeSeparatorRestrictions();
	}

	/**
	 * Sends the lists joined with comma-space to the algorithm editor, or, when the studio is
	 * missing or not ready, passes them to a separator task constructed with this controller.
	 */
	private void updateCalcmeSeparatorRestrictions() {
		Hash<Object> params = new Hash<Object>();
		params.set("decimal_separator", decimalPlacesSeparators.join(", "));
		params.set("digit_group_separator", digitGroupsSeparators.join(", "));
		params.set("item_separator", listItemsSeparators.join(", "));
		if (quizzesStudio != null && quizzesStudio.isReady()) {
			quizzesStudio.algorithmEditorActionWithParams("setSeparatorRestrictions", params);
		} else {
			new UpdateCalcMeSeparatorTask(this, params);
		}
	}

	/**
	 * Collects which of i and j are reserved constants, in list order, e.g. constants e, j, i give
	 * "j, i"; an empty string means neither is reserved.
	 */
	private void updateCalcmeImaginaryUnitRestrictions() {
		Array<String> imt = new Array<String>();
		for (int i = 0; i < constants.length(); i++) {
			if (constants.$(i).equals("i")) {
				imt.push("i");
			} else if (constants.$(i).equals("j")) {
				imt.push("j");
			}
		}
		Hash<Object> params = new Hash<Object>();
		params.set("imaginaryUnit", imt.join(", "));

		// Send the restrictions to the studio if it is ready, otherwise defer them.
		if (quizzesStudio != null && quizzesStudio.isReady()) {
			quizzesStudio.algorithmEditorActionWithParams("setImaginaryUnitRestrictions", params);
		} else {
			new UpdateCalcMeImaginaryUnitTask(this, params);
		}
	}

	/**
	 * Default lists: decimal places only point, no digit group separators, list items exactly
	 * semicolon, backslash-comma, backslash-n in that order.
	 */
	private boolean isDecimalPlacesSeparatorsDefault() {
		return (decimalPlacesSeparators.length() == 1 && decimalPlacesSeparators.$(0).equals("."));
	}

	private boolean isDigitGroupsSeparatorsDefault() {
		return (digitGroupsSeparators.length() == 0);
	}

	private boolean isListItemsSeparatorsDefault() {
		return (listItemsSeparators.length() == 3 && listItemsSeparators.$(0).equals(";")
				&& listItemsSeparators.$(1).equals("\\,") && listItemsSeparators.$(2).equals("\\n"));
	}

	/**
	 * Rebuilds the visible activity with updating raised, so events fired during the rebuild are
	 * ignored; errors are traced and the flag is cleared in both cases.
	 */
	public void updateCurrentActivity() {
		setUpdating(true);
		try {
			quizzesStudio.updateCurrentActivity(context);
		} catch (Throwable t) {
			Std.trace("Error while updating current activity: " + t.toString());
		}
		setUpdating(false);
	}
	
	/**
	 * Same guard as updateCurrentActivity while switching to the named activity.
	 */
	private void showActivity(String activity) {
		setUpdating(true);
		try {
			quizzesStudio.showNextActivity(activity, context);
		} catch (Throwable t) {
			Std.trace("Error while trying to show activity " + activity + ": " + t.toString());
		}
		setUpdating(false);
	}
	
	/**
	 * Same guard while returning to the previous activity.
	 */
	private void showPreviousActivity() {
		setUpdating(true);
		try {
			quizzesStudio.showPreviousActivity(context);
		} catch (Throwable t) {
			Std.trace("Error while trying to show previous activity: " + t.toString());
		}
		setUpdating(false);
	}

	public void updateReservedWords() {
		// Only math syntax has reserved words to refresh.
		if (this.context.getSlot().getSyntax().getName() != SyntaxName.MATH) {
			return;
		}
		this.reservedWordsRequestController.update();
	}

	private void reservedWordsChanged() {
		this.reservedWordsRequestController.setChanged(true);
	}

	/**
	 * Shows the correct answer of the current instance. When the preview is stale and the question
	 * has an algorithm, a non-empty variables request is sent with a loading indicator, and
	 * onVariablesResponse later shows the answer and marks the preview fresh. Every other case
	 * shows the answer directly.
	 */
	private void updatePreviewCorrectAnswer() {
		if (context.isPreviewCorrectAnswerUpdated()) {
			setPreviewCorrectAnswer(getInstanceCorrectAnswer(), context.getQuestion().getAlgorithm() != null);

		} else {
			Quizzes quizzes = Quizzes.getInstance();

			if (context.getQuestion().getAlgorithm() != null) {
				QuestionRequest request = quizzes.newVariablesRequestWithQuestionData(null,
						context.getQuestionInstance());
				if (!request.isEmpty()) {
					setLoadingCorrectAnswer(true);
					QuizzesService service = quizzes.getQuizzesService();
					variablesRequest = (VariablesRequestController)variablesRequest.setNextRequest(new VariablesRequestController(this));
					service.executeAsync(request, variablesRequest);

				} else {
					setPreviewCorrectAnswer(getInstanceCorrectAnswer(), context.getQuestion().getAlgorithm() != null);
				}

			} else {
				setPreviewCorrectAnswer(getInstanceCorrectAnswer(), context.getQuestion().getAlgorithm() != null);
			}
		}
	}

	private void setPreviewAnswerFeedback(QuestionInstance qi) {
		quizzesStudio.setPreviewAnswerFeedback((QuestionInstanceImpl) qi,
				((QuestionInternal) context.getQuestion()).getImpl(), context.getSlot(), context.getAuthorAnswer());
	}

	/**
	 * Puts the student answer into the instance's current slot and requests grading; old feedback
	 * is cleared only when a request is actually sent, and onEvaluationResponse shows the new one.
	 */
	private void updatePreviewAnswerFeedback(String studentAnswer) {
		Quizzes quizzes = Quizzes.getInstance();

		QuestionInstance qi = context.getQuestionInstance();
		qi.setSlotAnswer(context.getSlot(), studentAnswer);
		QuestionRequest request = quizzes.newGradeRequest(qi);

		if (!request.isEmpty()) {
			QuizzesService service = quizzes.getQuizzesService();
			evaluationRequest = (EvaluationRequestController)evaluationRequest.setNextRequest(new EvaluationRequestController(this));
			resetPreviewAnswerFeedback();
			service.executeAsync(request, evaluationRequest);
		}
	}

	private void resetPreviewAnswerFeedback() {
		quizzesStudio.resetPreviewAnswerFeedback(context.getQuestionInstance(), context.getSlot(), context.getAuthorAnswer());
	}

	private void setLoadingCorrectAnswer(boolean loading) {
		quizzesStudio.setLoadingCorrectAnswer(loading);
	}
	
	/**
	 * Builds the answer to display. Variables are expanded when the instance has any, with MathML
	 * or text expansion chosen by content type.
	 */
	private String getInstanceCorrectAnswer() {
		QuestionInstanceImpl qi = (QuestionInstanceImpl) context.getQuestionInstance();
		String correctAnswer = context.getAuthorAnswer().getValue();
		
		if (qi.hasVariables()) {
			if (MathContent.getMathType(correctAnswer).equals("mathml")) {
				String newCorrectAnswer = context.getQuestionInstance().expandVariablesMathML(correctAnswer);
				// The strokes annotation is stripped only when MathML expansion changed the
				// content.
				if (!newCorrectAnswer.equals(correctAnswer)) {
					correctAnswer = MathMLUtils.removeStrokesAnnotation(newCorrectAnswer);
				}
			} else {
				correctAnswer = context.getQuestionInstance().expandVariablesText(correctAnswer);
			}
		}
		
		// Token-only MathML is finally turned into plain text for display.
		if (MathContent.getMathType(correctAnswer).equals("mathml")) {
			HTMLTools htmlTools = new HTMLTools();
			if (htmlTools.isTokensMathML(correctAnswer)) {
				correctAnswer = htmlTools.mathMLToText(correctAnswer);
			}
		}

		return correctAnswer;
	}

	/**
	 * Stores the editor parameters in the context and, when the studio is ready, pushes them
	 * together with the current initial content, correct answer and grammar URL.
	 */
	public void setMathtypeParameters(Hash<String> mathtypeParameters) {
		context.setMathTypeParameters(mathtypeParameters);
		String initialContent = context.getSlot().getInitialContent();
		String correctAnswer = context.getAuthorAnswer().getValue();
		if (quizzesStudio.isReady()) {
			quizzesStudio.setMathTypeParameters(initialContent, correctAnswer, context.getGrammarUrl(), context.getMathTypeParameters());
		}
	}

	private void setUnitsSyntaxParameter() {
		setSyntaxAssertionParameter(SyntaxParameterName.UNITS, units.join(","));
	}

	private void setUnitPrefixesSyntaxParameter() {
		setSyntaxAssertionParameter(SyntaxParameterName.UNIT_PREFIXES, unitPrefixes.join(","));
	}

	public String getGrammarUrl() {
		return context.getGrammarUrl();
	}

	/**
	 * Requests which syntax parameters are featured, for math syntax only. The mode travels with
	 * the new controller to onFeaturedSyntaxResponse; an empty request sends nothing.
	 */
	private void updateFeaturedSyntaxAssertions(int mode) {
		if (this.context.getSlot().getSyntax().getName() != SyntaxName.MATH) {
			return;
		}
		Quizzes quizzes = Quizzes.getInstance();
		QuestionRequest request = quizzes.newFeaturedSyntaxAssertionsRequest(context.getQuestion());
		if (!request.isEmpty()) {
			QuizzesService service = quizzes.getQuizzesService();
			featuredSyntaxRequestController = (FeaturedSyntaxRequestController)featuredSyntaxRequestController.setNextRequest(
					new FeaturedSyntaxRequestController(this, mode));
			service.executeAsync(request, featuredSyntaxRequestController);
		}
	}

	/**
	 * Same as updateFeaturedSyntaxAssertions for comparisons and validations, answered by
	 * onFeaturedAssertionsResponse.
	 */
	private void updateFeaturedValidationAssertions(int mode) {
		if (this.context.getSlot().getSyntax().getName() != SyntaxName.MATH) {
			return;
		}
		Quizzes quizzes = Quizzes.getInstance();
		QuestionRequest request = quizzes.newFeaturedAssertionsRequest(context.getQuestion());
		if (!request.isEmpty()) {
			QuizzesService service = quizzes.getQuizzesService();
			featuredAssertionsRequestController = (FeaturedAssertionsRequestController)featuredAssertionsRequestController.setNextRequest(
					new FeaturedAssertionsRequestController(this, mode));
			service.executeAsync(request, featuredAssertionsRequestController);
		}
	}

	/**
	 * Single dispatcher for studio actions, chosen by action id, with the command as extra
	 * argument for a few ids. Branches cast the source to the component type the id implies,
	 * update an editing field and the matching assertion parameter, option or property, and some
	 * rebuild the activity. Every event that passes the early returns, matched or not, ends by
	 * notifying the authoring field.
	 */
	public void actionPerformed(ActionEvent e) {
		if (updating) {
			// Prevent actionPerformed execution from the not-disabled graph
			// editor creation during update()
			return;
		}
		
		if (this.context == null) {
			// Prevent actionPerformed during the update of creator components
			// that can be invoked during the studio initialization
			return;
		}

		Component c = e.getSource();
		Action action = e.getAction();
		String id = action.getId();
		String command = action.getCommand();
		
		// Content events from the authoring field return here and skip the final notification.
		if (id.equals("authoringFieldContentChanged") || id.equals("authoringFieldContentChangeStarted")) {
			return;
			
		} else if ("allOptions".equals(id)) {
			// Only selection counts; deselecting the chip does nothing.
			if (((ChoiceChip) c).isSelected()) {
				context.setShowAllOptions(true);
				if (quizzesStudio.isReady()) {
					quizzesStudio.showAllSyntaxAssertions();
					quizzesStudio.showAllValidationAssertions();
					updateCurrentActivity();
				}
			}
			
		} else if ("relevantOptions".equals(id)) {
			// Switching to featured options is immediate when the question uses only featured
			// ones; otherwise a dialog asks first, and "confirmRelevantOptions" then requests in
			// overwrite mode, which strips or replaces non-featured options.
			if (((ChoiceChip) c).isSelected()) {
				if (areFeaturedOptionsCompatible()) {
					context.setShowAllOptions(false);
					if (quizzesStudio.isReady()) {
						updateFeaturedSyntaxAssertions(REQUEST_IGNORE_NON_COMPLIANT_PARTS);
						updateFeaturedValidationAssertions(REQUEST_IGNORE_NON_COMPLIANT_PARTS);
					}
				} else {
					if (quizzesStudio.isReady()) {
						quizzesStudio.showConfirmRelevantOptionsDialog();
					}
				}
			}
			
		} else if ("confirmRelevantOptions".equals(id)) {
			context.setShowAllOptions(false);
			if (quizzesStudio.isReady()) {
				updateFeaturedSyntaxAssertions(REQUEST_OVERWRITE_IF_NOT_COMPLIANT);
				updateFeaturedValidationAssertions(REQUEST_OVERWRITE_IF_NOT_COMPLIANT);
			}
			
		} else if ("cancelRelevantOptions".equals(id)) {
			quizzesStudio.cancelShowRelevantOptions();
			
		} else if ("closeStudio".equals(id)) {
			QuizzesImpl.getInstance().getTracker().studioClosed(context.getQuestion(), quizzesStudio.getCurrentActivityId(), "cancel");
			quizzesStudio.closeStudio();
			
		} else if ("saveStudio".equals(id)) {
			QuizzesImpl.getInstance().getTracker().studioClosed(context.getQuestion(), quizzesStudio.getCurrentActivityId(), QuizzesTracker.VALUE_SAVE);
			saveQuestion();
			quizzesStudio.closeStudio();
			
		} else if ("showActivity".equals(id)) {
			// Reserved words are refreshed before showing home, source view or test; the test
			// activity also refreshes the correct-answer preview after it is shown.
			if (command.equals("home") || command.equals("viewSource") || command.equals("testQuestion")) {
				updateReservedWords();
			}
			showActivity(command);
			if (command.equals("testQuestion")) {
				updatePreviewCorrectAnswer();
			}
			
		} else if ("goBack".equals(id)) {
			updateReservedWords();
			showPreviousActivity();
			
		} else if ("import".equals(id)) {
			requestImportFile();
			
		} else if ("export".equals(id)) {
			requestExportFile();
			
		} else if ("viewSource".equals(id)) {
			showActivity("viewSource");
			
		} else if ("help".equals(id)) {
			QuizzesImpl.getInstance().getTracker().helpRequested(context.getQuestion(), quizzesStudio.getCurrentActivityId());
			
		} else if ("confirmImport".equals(id)) {
			// Loads the question parked by checkQuestionDeprecated once the import dialog is
			// confirmed.
			loadImportedQuestion(tempImportQuestion, tempImportSlot, tempImportAuthorAnswer);
			
		} else if ("algorithmChanged".equals(id)) {
			// The source is either the auxiliary CAS component or the algorithm editor component;
			// the student-answer parameter flag is derived from the session before the session is
			// stored as the algorithm.
			String session = c instanceof BraberexCasInputComponent ? ((BraberexCasInputComponent) c).getValue()
					: ((CalcMeInputComponent) c).getValue();
			checkStudentAnswerParameter(session);
			context.getQuestion().setAlgorithm(session);
			
		} else if ("convertAlgorithm".equals(id)) {
			quizzesStudio.convertAlgorithm(context.getQuestion().getAlgorithm());
			
		} else if ("convertAsAlgorithm".equals(id)) {
			// Sends the algorithm to the conversion service; onData receives the converted text.
			requestTranslationToAlgorithm(context.getQuestion().getAlgorithm());
			
		} else if ("auxiliaryInitialContentChanged".equals(id)) {
			CalcMeInputComponent calcme = (CalcMeInputComponent) c;
			String session = calcme.getValue();
			// The content is remembered so choosing an auxiliary mode with a session later
			// restores it.
			auxiliaryInitialContent = session;
			setProperty(PropertyName.CAS_SESSION, session);
			
		} else if ("initialContentChanged".equals(id)) {
			Field field = (Field) c;
			String content = field.getValue();
			// Empty MathML is stored as an empty string.
			setInitialContent(filterEmptyMathML(content));
			
		} else if ("studioCorrectAnswerChanged".equals(id)) {
			Field field = (Field) c;
			String correctAnswer = field.getValue();
			setStudioCorrectAnswer(filterEmptyMathML(correctAnswer));
			// A new correct answer makes the preview stale; for math with only featured options it
			// also re-checks compliance in disable mode.
			context.setPreviewCorrectAnswerUpdated(false);

			if (!context.isShowAllOptions() && context.getSlot().getSyntax().getName() == SyntaxName.MATH) {
				updateFeaturedSyntaxAssertions(REQUEST_DISABLE_IF_NOT_COMPLIANT);
				updateFeaturedValidationAssertions(REQUEST_DISABLE_IF_NOT_COMPLIANT);
			}

			// Compound math answers rebuild the activity after the correct answer changes.
			if (context.getSlot().getSyntax().getName() == SyntaxName.MATH
					&& getProperty(PropertyName.COMPOUND_ANSWER).equals("true")) {
				updateCurrentActivity();
			}

			// For graph answers the grading map is rebuilt from the elements now in the graph:
			// known elements keep their value, new ones get 0.0, removed ones disappear.
			if (c instanceof GraphInputComponent) {
				GraphInputComponent gic = (GraphInputComponent) c;
				QuizzesCorrectAnswerPlotter plotter = (QuizzesCorrectAnswerPlotter) gic.getGraph().getGraphModel()
						.getDisplay();
				Array<String> correctElements = plotter.getElementsToGrade(false, false, false);

				Hash<Double> graphicalElements = context.getGraphicalElements();
				Hash<Double> newGraphicalElements = new Hash<Double>();
				for (String str : correctElements) {
					if (graphicalElements.exists(str)) {
						newGraphicalElements.set(str, graphicalElements.get(str));
					} else {
						newGraphicalElements.set(str, 0.0);
					}
				}
				context.setGraphicalElements(newGraphicalElements);
				
				Array<String> activeElements = context.getGraphicalElementsActive();
				setElementsToGradeParameter(activeElements);

				// More than one active element makes the answer compound; under "distribute"
				// grading the context's ratios are written as the distribution.
				if (activeElements.length() > 1) {
					setProperty(PropertyName.COMPOUND_ANSWER, "true");
				} else {
					setProperty(PropertyName.COMPOUND_ANSWER, "false");
				}

				Array<String> distribution = context.getGraphicalRatios();
				if (getProperty(PropertyName.COMPOUND_ANSWER_GRADE).equals("distribute")) {
					context.getSlot().setProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION,
							distribution.join(" "));
				}
			}
			
		} else if ("graphToolbarChanged".equals(id)) {
			// The toolbar chosen in the tree selector is stored serialized on the slot.
			ToolbarTreeSelector selector = (ToolbarTreeSelector) c;
			ToolbarDefinition tb = selector.computeGraphToolbarDefinition();
			context.getSlot().setProperty(PropertyName.GRAPH_TOOLBAR, tb.serialize());
			updateCurrentActivity();
			
		} else if ("studentAnswerChanged".equals(id)) {
			AnswerField studentAnswer = (AnswerField) c;
			updatePreviewAnswerFeedback(studentAnswer.getValue());
			
		} else if ("reloadAnswer".equals(id)) {
			// Regenerates the question instance and recomputes the preview from it.
			context.setPreviewCorrectAnswerUpdated(false);
			context.generateQuestionInstance();
			updatePreviewCorrectAnswer();
			
		} else if ("copyAnswer".equals(id)) {
			// The displayed correct answer is handed to the studio's copy action and graded as if
			// it were the student's answer.
			String correctAnswer = getInstanceCorrectAnswer();
			copyCorrectAnswer(correctAnswer);
			updatePreviewAnswerFeedback(correctAnswer);
			
		} else if ("mathEditorEmbedded".equals(id)) {
			// Each answer field radio stores its type on the slot only when selected.
			RadioButton rb = (RadioButton) c;
			if (rb.isSelected()) {
				inputType = AnswerFieldType.INLINE_MATH_EDITOR;
				context.getSlot().setAnswerFieldType(inputType);
			}
			
		} else if ("mathEditorPopup".equals(id)) {
			RadioButton rb = (RadioButton) c;
			if (rb.isSelected()) {
				inputType = AnswerFieldType.POPUP_MATH_EDITOR;
				context.getSlot().setAnswerFieldType(inputType);
			}
			
		} else if ("plainText".equals(id)) {
			RadioButton rb = (RadioButton) c;
			if (rb.isSelected()) {
				inputType = AnswerFieldType.TEXT_FIELD;
				context.getSlot().setAnswerFieldType(inputType);
			}
			
		} else if ("graphValidationChanged".equals(id)) {
			// Graph validation changes come either from the graph, whose display width sets the
			// maximum tolerance, or from the element selector, which decides compound grading,
			// distribution and elements to grade.
			if (c instanceof GraphInputComponent) {
				GraphInputComponent gic = (GraphInputComponent) c;
				GraphModel gm = gic.getGraph().getGraphModel();
				// The width option is converted to a string and parsed as a number.
				double newWidth = Std.parseFloat(gm.getDisplay().getOptionDictionary().get("width") + "");
				quizzesStudio.updateGraphicalMaxTolerance(newWidth);
				quizzesStudio.updateGraphElementTolerances(this.context);

			} else if (c instanceof GraphValidationSelector) {
				GraphValidationSelector gvs = (GraphValidationSelector) c;
				// More than one active element makes the answer compound; distributed values store
				// the context's ratios, otherwise the grade is "and" and the distribution property
				// is set to null.
				if (gvs.activeElements() > 1) {
					context.getSlot().setProperty(PropertyName.COMPOUND_ANSWER, "true");
				} else {
					context.getSlot().setProperty(PropertyName.COMPOUND_ANSWER, "false");
				}

				Hash<Double> graphicalElements = gvs.getGraphicalElements();
				context.setGraphicalElements(graphicalElements);
				if (gvs.areValuesDistributed()) {
					Array<String> distribution = context.getGraphicalRatios();
					context.getSlot().setProperty(PropertyName.COMPOUND_ANSWER_GRADE, "distribute");
					context.getSlot().setProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION,
							distribution.join(" "));
				} else {
					context.getSlot().setProperty(PropertyName.COMPOUND_ANSWER_GRADE, "and");
					context.getSlot().setProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION, null);
				}
				setElementsToGradeParameter(context.getGraphicalElementsActive());
				quizzesStudio.updateGraphElementTolerances(this.context);
				
			}
			
		} else if ("tolerance".equals(id)) {
			// The slider value is written to TOLERANCE as it is, without the percent conversion
			// used for math tolerances.
			Slider slider = (Slider) c;
			String value = slider.getValue();
			setComparisonAssertionParameter(ComparisonParameterName.TOLERANCE, value);
			tolerance = Std.parseFloat(value);
			quizzesStudio.updateGraphElementTolerances(this.context);
			
		} else if ("superfluous".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				addValidationAssertion(ValidationName.CHECK_NO_SUPERFLUOUS);
			} else {
				removeValidationAssertion(ValidationName.CHECK_NO_SUPERFLUOUS);
			}
			
		} else if ("matchLineType".equals(id)) {
			// Line style and colour checks are limited to the active graph elements when there are
			// any.
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				addValidationAssertion(ValidationName.CHECK_LINE_STYLE);
				Array<String> activeElements = context.getGraphicalElementsActive();
				if (activeElements.length() > 0) {
					setValidationAssertionParameter(ValidationName.CHECK_LINE_STYLE,
							ValidationParameterName.ELEMENTS_TO_GRADE, JSon.encode(activeElements));
				}
			} else {
				removeValidationAssertion(ValidationName.CHECK_LINE_STYLE);
			}
			
		} else if ("matchColor".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				addValidationAssertion(ValidationName.CHECK_COLOR);
				Array<String> activeElements = context.getGraphicalElementsActive();
				if (activeElements.length() > 0) {
					setValidationAssertionParameter(ValidationName.CHECK_COLOR,
							ValidationParameterName.ELEMENTS_TO_GRADE, JSon.encode(activeElements));
				}
			} else {
				removeValidationAssertion(ValidationName.CHECK_COLOR);
			}
			
		} else if ("focusGraphElement".equals(id)) {
			quizzesStudio.focusGraphElement(command);
			
		} else if ("unfocusGraphElement".equals(id)) {
			quizzesStudio.unfocusGraphElement(command);
			
		} else if ("simplified".equals(id)) {
			// Each form check is added when its box is checked and removed when unchecked.
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				addValidationAssertion(ValidationName.CHECK_SIMPLIFIED);
			} else {
				removeValidationAssertion(ValidationName.CHECK_SIMPLIFIED);
			}
			
		} else if ("expanded".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				addValidationAssertion(ValidationName.CHECK_EXPANDED);
			} else {
				removeValidationAssertion(ValidationName.CHECK_EXPANDED);
			}
			
		} else if ("factorized".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				addValidationAssertion(ValidationName.CHECK_FACTORIZED);
			} else {
				removeValidationAssertion(ValidationName.CHECK_FACTORIZED);
			}
			
		} else if ("commonFactor".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				addValidationAssertion(ValidationName.CHECK_NO_COMMON_FACTOR);
			} else {
				removeValidationAssertion(ValidationName.CHECK_NO_COMMON_FACTOR);
			}
			
		} else if ("commonDenominator".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				addValidationAssertion(ValidationName.CHECK_COMMON_DENOMINATOR);
			} else {
				removeValidationAssertion(ValidationName.CHECK_COMMON_DENOMINATOR);
			}
			
		} else if ("rationalized".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				addValidationAssertion(ValidationName.CHECK_RATIONALIZED);
			} else {
				removeValidationAssertion(ValidationName.CHECK_RATIONALIZED);
			}
			
		} else if ("minimalRadicands".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				addValidationAssertion(ValidationName.CHECK_MINIMAL_RADICANDS);
			} else {
				removeValidationAssertion(ValidationName.CHECK_MINIMAL_RADICANDS);
			}
			
		} else if ("mixedFractions".equals(id)) {
			// Syntax flags are stored only while on; unchecking removes the parameter.
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				setSyntaxAssertionParameter(SyntaxParameterName.MIXED_FRACTIONS, "true");
			} else {
				removeSyntaxAssertionParameter(SyntaxParameterName.MIXED_FRACTIONS);
			}
			
		} else if ("lists".equals(id)) {
			// Lists are the default, so enabling them removes both operator parameters; disabling
			// stores no list operators and group operators "(,[,{".
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				removeSyntaxAssertionParameter(SyntaxParameterName.LIST_OPERATORS);
				removeSyntaxAssertionParameter(SyntaxParameterName.GROUP_OPERATORS);
			} else {
				setSyntaxAssertionParameter(SyntaxParameterName.LIST_OPERATORS, "");
				setSyntaxAssertionParameter(SyntaxParameterName.GROUP_OPERATORS, "(,[,{");
			}
			
		} else if ("listsWithoutEnclosers".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				setSyntaxAssertionParameter(SyntaxParameterName.NO_BRACKETS_LIST, "true");
			} else {
				removeSyntaxAssertionParameter(SyntaxParameterName.NO_BRACKETS_LIST);
			}
			
		} else if ("intervals".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				setSyntaxAssertionParameter(SyntaxParameterName.INTERVALS, "true");
			} else {
				removeSyntaxAssertionParameter(SyntaxParameterName.INTERVALS);
			}
			
		} else if ("ratios".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				setSyntaxAssertionParameter(SyntaxParameterName.RATIO, "true");
			} else {
				removeSyntaxAssertionParameter(SyntaxParameterName.RATIO);
			}
			
		} else if ("computerScientificNotation".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				setSyntaxAssertionParameter(SyntaxParameterName.SCIENTIFIC_NOTATION, "true");
			} else {
				removeSyntaxAssertionParameter(SyntaxParameterName.SCIENTIFIC_NOTATION);
			}
			
		} else if ("pointSeparator".equals(id)) {
			// A new role for the character rebuilds all separator lists; picking the same role
			// again does nothing.
			Dropdown ddb = (Dropdown) c;
			String newValue = ddb.getValue();
			if (!pointSeparator.equals(newValue)) {
				pointSeparator = newValue;
				recalculateSeparators();
			}
			
		} else if ("commaSeparator".equals(id)) {
			Dropdown ddb = (Dropdown) c;
			String newValue = ddb.getValue();
			if (!commaSeparator.equals(newValue)) {
				commaSeparator = newValue;
				recalculateSeparators();
			}
			
		} else if ("spaceSeparator".equals(id)) {
			Dropdown ddb = (Dropdown) c;
			String newValue = ddb.getValue();
			if (!spaceSeparator.equals(newValue)) {
				spaceSeparator = newValue;
				recalculateSeparators();
			}
			
		} else if ("literallyEqual".equals(id)) {
			// Each comparison radio switches comparison only when selected; setComparisonAssertion
			// re-applies the stored fields.
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				setComparisonAssertion(ComparisonName.LITERALLY_EQUAL);
			}
			
		} else if ("mathematicallyEqual".equals(id)) {
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				setComparisonAssertion(ComparisonName.MATHEMATICALLY_EQUAL);
			}
			
		} else if ("equivalentEquations".equals(id)) {
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				setComparisonAssertion(ComparisonName.EQUIVALENT_EQUATIONS);
			}
			
		} else if ("anyAnswer".equals(id)) {
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				setComparisonAssertion(ComparisonName.ANY_ANSWER);
			}
			
		} else if ("customGradingFunction".equals(id)) {
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				setComparisonAssertion(ComparisonName.GRADING_FUNCTION);
			}
			
		} else if ("auxiliaryCasHideFileMenu".equals(id)) {
			// The hide-file-menu flag is stored as "true" or "false", never removed.
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				setProperty(PropertyName.AUXILIARY_CAS_HIDE_FILE_MENU, "true");
			} else {
				setProperty(PropertyName.AUXILIARY_CAS_HIDE_FILE_MENU, "false");
			}
			
		} else if ("orderAndRepetitionMatters".equals(id)) {
			// Order and repetition both matter: the default, so both parameters are removed.
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				orderMatters = true;
				repetitionMatters = true;
				removeComparisonAssertionParameter(ComparisonParameterName.ORDER_MATTERS);
				removeComparisonAssertionParameter(ComparisonParameterName.REPETITION_MATTERS);
			}
			
		} else if ("repetitionMatters".equals(id)) {
			// Only repetition matters: ORDER_MATTERS is stored as "false" and REPETITION_MATTERS
			// removed.
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				orderMatters = false;
				repetitionMatters = true;
				setComparisonAssertionParameter(ComparisonParameterName.ORDER_MATTERS, "false");
				removeComparisonAssertionParameter(ComparisonParameterName.REPETITION_MATTERS);
			}
			
		} else if ("unrestrictedLists".equals(id)) {
			// Neither matters: both parameters are stored as "false".
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				orderMatters = false;
				repetitionMatters = false;
				setComparisonAssertionParameter(ComparisonParameterName.ORDER_MATTERS, "false");
				setComparisonAssertionParameter(ComparisonParameterName.REPETITION_MATTERS, "false");
			}
			
		} else if ("functionName".equals(id)) {
			Field f = (Field) c;
			String name = f.getValue();
			// When the value equals to "functionName", the
			// default value from the matcher is used and
			// there should not be done anything.
			if (!(name.equals("functionName"))) {
				setGradingFunctionName(name);
			}
			
		} else if ("argumentsUnevaluated".equals(id)) {
			// The flag is kept so it can be re-applied when the grading function is chosen again.
			CheckBox cb = (CheckBox) c;
			argumentsUnevaluated = cb.isSelected();
			if (argumentsUnevaluated) {
				setComparisonAssertionParameter(ComparisonParameterName.NOT_EVALUATE, "true");
			} else {
				removeComparisonAssertionParameter(ComparisonParameterName.NOT_EVALUATE);
			}
			
		} else if ("scientificNotation".equals(id)) {
			// Scientific and decimal notation exclude each other: choosing one adds its check and
			// removes the other.
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				notation = ValidationName.CHECK_SCIENTIFIC_NOTATION;
				anyNotation = false;
				addValidationAssertion(ValidationName.CHECK_SCIENTIFIC_NOTATION);
				removeValidationAssertion(ValidationName.CHECK_DECIMAL_NOTATION);
			}
			
		} else if ("decimalNotation".equals(id)) {
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				notation = ValidationName.CHECK_DECIMAL_NOTATION;
				anyNotation = false;
				addValidationAssertion(ValidationName.CHECK_DECIMAL_NOTATION);
				removeValidationAssertion(ValidationName.CHECK_SCIENTIFIC_NOTATION);
			}
			
		} else if ("anyNotation".equals(id)) {
			// Any notation removes both checks; notation keeps its last value for symbolic mode.
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				anyNotation = true;
				removeValidationAssertion(ValidationName.CHECK_SCIENTIFIC_NOTATION);
				removeValidationAssertion(ValidationName.CHECK_DECIMAL_NOTATION);
			}
			
		} else if ("gradeAnswersSeparately".equals(id)) {
			// Turning compound grading on also restores a non-"and" grade and moves an inline
			// editor to the popup editor; the activity is rebuilt either way.
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				setProperty(PropertyName.COMPOUND_ANSWER, "true");
				if (!gradeDistribution.equals("and")) {
					setProperty(PropertyName.COMPOUND_ANSWER_GRADE, gradeDistribution);
				}
				if (inputType == AnswerFieldType.INLINE_MATH_EDITOR) {
					inputType = AnswerFieldType.POPUP_MATH_EDITOR;
					context.getSlot().setAnswerFieldType(inputType);
				}
			} else {
				setProperty(PropertyName.COMPOUND_ANSWER, "false");
			}
			updateCurrentActivity();
			
		} else if ("allAnswersCorrect".equals(id)) {
			// Checked means the "and" grade with no distribution; unchecked switches to
			// "distribute" and stores the current ratios when there are any.
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				gradeDistribution = "and";
				setProperty(PropertyName.COMPOUND_ANSWER_GRADE, "and");
				removeProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION);
			} else {
				gradeDistribution = "distribute";
				setProperty(PropertyName.COMPOUND_ANSWER_GRADE, "distribute");
				if (compoundRatios.length() > 0) {
					setProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION, compoundRatios.join(" "));
				}
			}
			
		} else if ("equation".equals(id)) {
			// The syntax chips switch the context to another working copy; the current algorithm
			// is copied into it first, and the window height follows the syntax.
			ChoiceChip equationChoiceChip = (ChoiceChip) c;
			if (equationChoiceChip.isSelected()) {
				mathQuestion.setAlgorithm(context.getQuestion().getAlgorithm());
				updateStudioQuestion(mathQuestion, mathSlot, mathAuthorAnswer);
				quizzesStudio.setMinHeight(QuizzesStudioPopupWindow.WINDOW_HEIGHT_DEFAULT);
				updateCurrentActivity();
			}
			
		} else if ("graphic".equals(id)) {
			ChoiceChip graphicChoiceChip = (ChoiceChip) c;
			if (graphicChoiceChip.isSelected()) {
				graphicQuestion.setAlgorithm(context.getQuestion().getAlgorithm());
				updateStudioQuestion(graphicQuestion, graphSlot, graphAuthorAnswer);
				quizzesStudio.setMinHeight(QuizzesStudioPopupWindow.WINDOW_HEIGHT_GRAPHIC_SYNTAX);
				updateCurrentActivity();
			}
			
		} else if ("text".equals(id)) {
			ChoiceChip textChoiceChip = (ChoiceChip) c;
			if (textChoiceChip.isSelected()) {
				textQuestion.setAlgorithm(context.getQuestion().getAlgorithm());
				updateStudioQuestion(textQuestion, textSlot, textAuthorAnswer);
				quizzesStudio.setMinHeight(QuizzesStudioPopupWindow.WINDOW_HEIGHT_DEFAULT);
				updateCurrentActivity();
			}
			
		} else if (StringTools.startsWith(id, "measureUnits")) {
			// The degree, percent and money chips add or remove fixed symbol sets; the units
			// parameter is rewritten after every unit chip.
			if ("measureUnitsDegree".equals(id)) {
				if (((FilterChip) c).isSelected()) {
					units.push(Std.fromCharCode(176));
					units.push("'");
					units.push("\"");
				} else {
					units.remove(Std.fromCharCode(176));
					units.remove("'");
					units.remove("\"");
				}
				setUnitsSyntaxParameter();
			} else if ("measureUnitsPercent".equals(id)) {
				if (((FilterChip) c).isSelected()) {
					units.push("%");
					units.push(Std.fromCharCode(8240));
				} else {
					units.remove("%");
					units.remove(Std.fromCharCode(8240));
				}
				setUnitsSyntaxParameter();
			} else if ("measureUnitsMoney".equals(id)) {
				// The money set mixes literal strings and character codes; unchecking removes the
				// same entries.
				if (((FilterChip) c).isSelected()) {
					units.push("$");
					units.push(Std.fromCharCode(165));
					units.push(Std.fromCharCode(8364));
					units.push(Std.fromCharCode(163));
					units.push("kr");
					units.push("Fr");
					units.push(Std.fromCharCode(8361));
					units.push(Std.fromCharCode(8377));
					units.push("руб");
					units.push("BTC");
				} else {
					units.remove("$");
					units.remove(Std.fromCharCode(165));
					units.remove(Std.fromCharCode(8364));
					units.remove(Std.fromCharCode(163));
					units.remove("kr");
					units.remove("Fr");
					units.remove(Std.fromCharCode(8361));
					units.remove(Std.fromCharCode(8377));
					units.remove("руб");
					units.remove("BTC");
				}

			} else if ("measureUnitsMoreUnits".equals(id)) {
				quizzesStudio.showAllUnits();
			} else {
				// Other unit chips lowercase the id suffix, e.g. "measureUnitsXyz" gives "xyz",
				// and look it up in the main then the secondary name arrays, whose indexes match
				// the symbol arrays; unknown names change nothing.
				String unitName = id.substring("measureUnits".length()).toLowerCase();
				int index = Arrays.indexOfElementArray(InputSyntaxComponent.MEASURE_UNITS_MAIN, unitName);
				String symbol = null;
				if (index != -1) {
					symbol = InputSyntaxComponent.MEASURE_UNITS_MAIN_SYMBOLS[index];
				} else {
					index = Arrays.indexOfElementArray(InputSyntaxComponent.MEASURE_UNITS_SECONDARY, unitName);
					if (index != -1) {
						symbol = InputSyntaxComponent.MEASURE_UNITS_SECONDARY_SYMBOLS[index];
					}
				}
				if (symbol != null) {
					if (((FilterChip) c).isSelected()) {
						units.push(symbol);
					} else {
						units.remove(symbol);
					}
				}
			}
			setUnitsSyntaxParameter();
			
		} else if (StringTools.startsWith(id, "unitPrefixes")) {
			// Prefix chips use the same lookup as units; the parameter is written for a chip but
			// not for the "more prefixes" button.
			if ("unitPrefixesMorePrefixes".equals(id)) {
				quizzesStudio.showAllUnitPrefixes();
			} else {
				String unitPrefixName = id.substring("unitPrefixes".length()).toLowerCase();
				int index = Arrays.indexOfElementArray(InputSyntaxComponent.UNIT_PREFIXES_MAIN, unitPrefixName);
				String symbol = null;
				if (index != -1) {
					symbol = InputSyntaxComponent.UNIT_PREFIXES_MAIN_SYMBOLS[index];
				} else {
					index = Arrays.indexOfElementArray(InputSyntaxComponent.UNIT_PREFIXES_SECONDARY, unitPrefixName);
					if (index != -1) {
						symbol = InputSyntaxComponent.UNIT_PREFIXES_SECONDARY_SYMBOLS[index];
					}
				}
				if (symbol != null) {
					if (((FilterChip) c).isSelected()) {
						unitPrefixes.push(symbol);
					} else {
						unitPrefixes.remove(symbol);
					}
				}
				setUnitPrefixesSyntaxParameter();
			}
		} else if ("constantPi".equals(id)) {
			// Specific constant ids are tested before the more-constants button and the generic
			// "constant" prefix, so those chips keep their fixed symbols.
			if (((FilterChip) c).isSelected()) {
				constants.push(Std.fromCharCode(960));
			} else {
				constants.remove(Std.fromCharCode(960));
			}
			setSyntaxAssertionParameter(SyntaxParameterName.CONSTANTS, constants.join(","));
		} else if ("constantE".equals(id)) {
			if (((FilterChip) c).isSelected()) {
				constants.push("e");
			} else {
				constants.remove("e");
			}
			setSyntaxAssertionParameter(SyntaxParameterName.CONSTANTS, constants.join(","));
		} else if ("constantI".equals(id)) {
			// Changing i or j also updates the algorithm editor's imaginary unit restriction.
			if (((FilterChip) c).isSelected()) {
				constants.push("i");
			} else {
				constants.remove("i");
			}
			setSyntaxAssertionParameter(SyntaxParameterName.CONSTANTS, constants.join(","));
			updateCalcmeImaginaryUnitRestrictions();
		} else if ("constantJ".equals(id)) {
			if (((FilterChip) c).isSelected()) {
				constants.push("j");
			} else {
				constants.remove("j");
			}
			setSyntaxAssertionParameter(SyntaxParameterName.CONSTANTS, constants.join(","));
			updateCalcmeImaginaryUnitRestrictions();
		} else if ("constantMoreConstants".equals(id)) {
			quizzesStudio.showAllConstants();
		} else if (id.startsWith("constant")) {
			// Generic constant chips add or remove their selectable id.
			if (((FilterChip) c).isSelected()) {
				constants.push(((FilterChip) c).getSelectableId());
			} else {
				constants.remove(((FilterChip) c).getSelectableId());
			}
			setSyntaxAssertionParameter(SyntaxParameterName.CONSTANTS, constants.join(","));
		} else if ("functionExpLog".equals(id)) {
			// Function chips add or remove fixed name groups, including alternative spellings;
			// specific ids come before the generic "function" prefix.
			if (((FilterChip) c).isSelected()) {
				functions.push("exp");
				functions.push("ln");
				functions.push("log");
			} else {
				functions.remove("exp");
				functions.remove("ln");
				functions.remove("log");
			}
			setSyntaxAssertionParameter(SyntaxParameterName.FUNCTIONS, functions.join(","));
		} else if ("functionTrigonometric".equals(id)) {
			if (((FilterChip) c).isSelected()) {
				functions.push("sin");
				functions.push("sen");
				functions.push("cos");
				functions.push("tan");
				functions.push("tg");
				functions.push("asin");
				functions.push("arcsin");
				functions.push("asen");
				functions.push("arcsen");
				functions.push("acos");
				functions.push("arccos");
				functions.push("atan");
				functions.push("arctan");
				functions.push("cosec");
				functions.push("csc");
				functions.push("sec");
				functions.push("cotan");
				functions.push("acosec");
				functions.push("acsc");
				functions.push("asec");
				functions.push("acotan");
			} else {
				functions.remove("sin");
				functions.remove("sen");
				functions.remove("cos");
				functions.remove("tan");
				functions.remove("tg");
				functions.remove("asin");
				functions.remove("arcsin");
				functions.remove("asen");
				functions.remove("arcsen");
				functions.remove("acos");
				functions.remove("arccos");
				functions.remove("atan");
				functions.remove("arctan");
				functions.remove("cosec");
				functions.remove("csc");
				functions.remove("sec");
				functions.remove("cotan");
				functions.remove("acosec");
				functions.remove("acsc");
				functions.remove("asec");
				functions.remove("acotan");
			}
			setSyntaxAssertionParameter(SyntaxParameterName.FUNCTIONS, functions.join(","));
		} else if ("functionHyperbolic".equals(id)) {
			if (((FilterChip) c).isSelected()) {
				functions.push("sinh");
				functions.push("senh");
				functions.push("cosh");
				functions.push("tanh");
				functions.push("asinh");
				functions.push("arcsinh");
				functions.push("asenh");
				functions.push("arcsenh");
				functions.push("acosh");
				functions.push("arccosh");
				functions.push("atanh");
				functions.push("arctanh");
				functions.push("cosech");
				functions.push("csch");
				functions.push("sech");
				functions.push("cotanh");
				functions.push("acosech");
				functions.push("acsch");
				functions.push("asech");
				functions.push("acotanh");
			} else {
				functions.remove("sinh");
				functions.remove("senh");
				functions.remove("cosh");
				functions.remove("tanh");
				functions.remove("asinh");
				functions.remove("arcsinh");
				functions.remove("asenh");
				functions.remove("arcsenh");
				functions.remove("acosh");
				functions.remove("arccosh");
				functions.remove("atanh");
				functions.remove("arctanh");
				functions.remove("cosech");
				functions.remove("csch");
				functions.remove("sech");
				functions.remove("cotanh");
				functions.remove("acosech");
				functions.remove("acsch");
				functions.remove("asech");
				functions.remove("acotanh");
			}
			setSyntaxAssertionParameter(SyntaxParameterName.FUNCTIONS, functions.join(","));
		} else if ("functionArithmetic".equals(id)) {
			if (((FilterChip) c).isSelected()) {
				functions.push("min");
				functions.push("max");
				functions.push("sign");
			} else {
				functions.remove("min");
				functions.remove("max");
				functions.remove("sign");
			}
			setSyntaxAssertionParameter(SyntaxParameterName.FUNCTIONS, functions.join(","));
		} else if ("functionMoreFunctions".equals(id)) {
			quizzesStudio.showAllFunctions();
		} else if (id.startsWith("function")) {
			// Generic function chips add or remove their selectable id.
			if (((FilterChip) c).isSelected()) {
				functions.push(((FilterChip) c).getSelectableId());
			} else {
				functions.remove(((FilterChip) c).getSelectableId());
			}
			setSyntaxAssertionParameter(SyntaxParameterName.FUNCTIONS, functions.join(","));
		} else if ("errorMarginType".equals(id)) {
			// The dropdown records the relative or absolute choice; the comparison changes only
			// while an error margin, not a digit count, is active.
			Dropdown dd = (Dropdown) c;
			String errorType = dd.getValue();
			if (errorType.equals("errorMarginPercentError")) {
				errorMarginRelativeTolerance = true;
				if (!isToleranceTypeDigits()) {
					toleranceType = TOLERANCE_PERCENT_ERROR;
					applyToleranceFieldsToComparison();
				}
			} else if (errorType.equals("errorMarginAbsoluteError")) {
				errorMarginRelativeTolerance = false;
				if (!isToleranceTypeDigits()) {
					toleranceType = TOLERANCE_ABSOLUTE_ERROR;
					applyToleranceFieldsToComparison();
				}
			}
		} else if ("matchingDigitsType".equals(id)) {
			// Same as the error-margin dropdown, applied only while a digit count is active.
			Dropdown dd = (Dropdown) c;
			String digitsType = dd.getValue();
			if (digitsType.equals("matchingDigitsSignificantFigures")) {
				matchingDigitsRelativeTolerance = true;
				if (isToleranceTypeDigits()) {
					toleranceType = TOLERANCE_SIGNIFICANT_FIGURES;
					applyToleranceFieldsToComparison();
				}
			} else if (digitsType.equals("matchingDigitsDecimalPlaces")) {
				matchingDigitsRelativeTolerance = false;
				if (isToleranceTypeDigits()) {
					toleranceType = TOLERANCE_DECIMAL_PLACES;
					applyToleranceFieldsToComparison();
				}
			}
		} else if ("precisionType".equals(id)) {
			// Significant figures is the default, so it removes RELATIVE; decimal places stores
			// "false". Nothing is written when no precision validation exists.
			Dropdown dd = (Dropdown) c;
			String precisionType = dd.getValue();
			if (precisionType.equals("precisionSignificantFigures")) {
				precisionRelative = true;
				removeValidationAssertionParameter(ValidationName.CHECK_PRECISION,
						ValidationParameterName.RELATIVE);
			} else if (precisionType.equals("precisionDecimalPlaces")) {
				precisionRelative = false;
				setValidationAssertionParameter(ValidationName.CHECK_PRECISION,
						ValidationParameterName.RELATIVE, "false");
			}
		} else if ("errorMarginQty".equals(id)) {
			// Any exception while reading the amount is swallowed, leaving the previous settings.
			try {
				NumberTextField qtyField = (NumberTextField) c;
				tolerance = Std.parseFloat(qtyField.getValue());
				if (!isToleranceTypeDigits()) {
					applyToleranceFieldsToComparison();
				}
			} catch (Exception ex) {
				// Do nothing.
			}
		} else if ("matchingDigitsQty".equals(id)) {
			// The digit count is written only while a digit kind is active.
			try {
				NumberTextField qtyField = (NumberTextField) c;
				toleranceDigits = Std.parseInt(qtyField.getValue());
				if (isToleranceTypeDigits()) {
					applyToleranceFieldsToComparison();
				}
			} catch (Exception ex) {
				// Do nothing.
			}
		} else if ("precisionMinimum".equals(id)) {
			// Bounds of zero or less remove the parameter instead of storing it.
			try {
				NumberTextField qtyField = (NumberTextField) c;
				precisionMin = Std.parseInt(qtyField.getValue());
				if (precisionMin > 0) {
					setValidationAssertionParameter(ValidationName.CHECK_PRECISION,
							ValidationParameterName.MIN, precisionMin + "");
				} else {
					removeValidationAssertionParameter(ValidationName.CHECK_PRECISION,
							ValidationParameterName.MIN);
				}
			} catch (Exception ex) {
				// Do nothing.
			}
		} else if ("precisionMaximum".equals(id)) {
			try {
				NumberTextField qtyField = (NumberTextField) c;
				precisionMax = Std.parseInt(qtyField.getValue());
				if (precisionMax > 0) {
					setValidationAssertionParameter(ValidationName.CHECK_PRECISION,
							ValidationParameterName.MAX, precisionMax + "");
				} else {
					removeValidationAssertionParameter(ValidationName.CHECK_PRECISION,
							ValidationParameterName.MAX);
				}
			} catch (Exception ex) {
				// Do nothing.
			}
		} else if ("exactAnswer".equals(id)) {
			// Exact answer is stored as percent error with amount 0; the tolerance field keeps its
			// value, so choosing error margin later restores it.
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				toleranceType = TOLERANCE_PERCENT_ERROR;
				setComparisonTolerance(toleranceType, "0");
			}
		} else if ("errorMargin".equals(id)) {
			// The kind follows the dropdown's last choice before the stored margin is written.
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				toleranceType = errorMarginRelativeTolerance ? TOLERANCE_PERCENT_ERROR : TOLERANCE_ABSOLUTE_ERROR;
				applyToleranceFieldsToComparison();
			}
		} else if ("matchingDigits".equals(id)) {
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				toleranceType = matchingDigitsRelativeTolerance ? TOLERANCE_SIGNIFICANT_FIGURES : TOLERANCE_DECIMAL_PLACES;
				applyToleranceFieldsToComparison();
			}
		} else if ("precisionEnabled".equals(id)) {
			// Enabling precision re-adds the stored bounds and kind, leaving out default values.
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				addValidationAssertion(ValidationName.CHECK_PRECISION);
				if (precisionMin > 0) {
					setValidationAssertionParameter(ValidationName.CHECK_PRECISION,
							ValidationParameterName.MIN, precisionMin + "");
				}
				if (precisionMax > 0) {
					setValidationAssertionParameter(ValidationName.CHECK_PRECISION,
							ValidationParameterName.MAX, precisionMax + "");
				}
				if (precisionRelative != true) {
					setValidationAssertionParameter(ValidationName.CHECK_PRECISION,
							ValidationParameterName.RELATIVE, "false");
				}
			} else {
				removeValidationAssertion(ValidationName.CHECK_PRECISION);
			}
		} else if ("matchUnits".equals(id)) {
			// The allow-prefixes flag is re-applied when the units check is enabled again.
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				addValidationAssertion(ValidationName.CHECK_EQUIVALENT_UNITS);
				if (allowAllPrefixes) {
					setValidationAssertionParameter(ValidationName.CHECK_EQUIVALENT_UNITS,
							ValidationParameterName.ALLOW_PREFIXES, "true");
				}
			} else {
				removeValidationAssertion(ValidationName.CHECK_EQUIVALENT_UNITS);
			}
		} else if ("allowPrefixes".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				allowAllPrefixes = true;
				setValidationAssertionParameter(ValidationName.CHECK_EQUIVALENT_UNITS,
						ValidationParameterName.ALLOW_PREFIXES, "true");
			} else {
				allowAllPrefixes = false;
				removeValidationAssertionParameter(ValidationName.CHECK_EQUIVALENT_UNITS,
						ValidationParameterName.ALLOW_PREFIXES);
			}
			
		} else if ("displayAuxiliaryInput".equals(id)) {
			// The auxiliary modes set SHOW_CAS to "add", "false" or "replace" plus the text-input
			// flag; modes with a CAS restore the remembered session, the others remove it.
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				setProperty(PropertyName.SHOW_CAS, "add");
				setProperty(PropertyName.CAS_SESSION, auxiliaryInitialContent);
				setProperty(PropertyName.SHOW_AUXILIARY_TEXT_INPUT, "false");
			}
			
		} else if ("textAuxiliaryInput".equals(id)) {
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				setProperty(PropertyName.SHOW_CAS, "false");
				removeProperty(PropertyName.CAS_SESSION);
				setProperty(PropertyName.SHOW_AUXILIARY_TEXT_INPUT, "true");
			}
			
		} else if ("replaceAuxiliaryInput".equals(id)) {
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				setProperty(PropertyName.SHOW_CAS, "replace");
				setProperty(PropertyName.CAS_SESSION, auxiliaryInitialContent);
				setProperty(PropertyName.SHOW_AUXILIARY_TEXT_INPUT, "false");
			}
			
		} else if ("noAuxiliaryInput".equals(id)) {
			RadioButton b = (RadioButton) c;
			if (b.isSelected()) {
				setProperty(PropertyName.SHOW_CAS, "false");
				removeProperty(PropertyName.CAS_SESSION);
				setProperty(PropertyName.SHOW_AUXILIARY_TEXT_INPUT, "false");
			}
			
		} else if ("symbolicAnswer".equals(id)) {
			// Symbolic mode sets tolerance to zero, removes notation and precision checks and adds
			// the symbolic check.
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				setComparisonTolerance(TOLERANCE_PERCENT_ERROR, "0");
				removeValidationAssertion(ValidationName.CHECK_SCIENTIFIC_NOTATION);
				removeValidationAssertion(ValidationName.CHECK_DECIMAL_NOTATION);
				removeValidationAssertion(ValidationName.CHECK_PRECISION);
				addValidationAssertion(ValidationName.CHECK_SYMBOLIC);

			} else {
				// Leaving symbolic mode restores tolerance, the chosen notation and precision with
				// its stored bounds and kind, then removes the symbolic check.
				applyToleranceFieldsToComparison();
				if (!anyNotation) {
					addValidationAssertion(notation);
				}
				addValidationAssertion(ValidationName.CHECK_PRECISION);
				if (precisionMin > 0) {
					setValidationAssertionParameter(ValidationName.CHECK_PRECISION,
							ValidationParameterName.MIN, precisionMin + "");
				}
				if (precisionMax > 0) {
					setValidationAssertionParameter(ValidationName.CHECK_PRECISION,
							ValidationParameterName.MAX, precisionMax + "");
				}
				if (precisionRelative != true) {
					setValidationAssertionParameter(ValidationName.CHECK_PRECISION,
							ValidationParameterName.RELATIVE, "false");
				}
				removeValidationAssertion(ValidationName.CHECK_SYMBOLIC);
			}
			updateCurrentActivity();
			
		} else if ("matchLetterCase".equals(id)) {
			// Case and space matching are stored only while on; unchecking removes the parameter.
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				matchCase = true;
				setComparisonAssertionParameter(ComparisonParameterName.MATCH_CASES, "true");
			} else {
				matchCase = false;
				removeComparisonAssertionParameter(ComparisonParameterName.MATCH_CASES);
			}
			
		} else if ("matchSpaces".equals(id)) {
			CheckBox cb = (CheckBox) c;
			if (cb.isSelected()) {
				matchSpaces = true;
				setComparisonAssertionParameter(ComparisonParameterName.MATCH_SPACES, "true");
			} else {
				matchSpaces = false;
				removeComparisonAssertionParameter(ComparisonParameterName.MATCH_SPACES);
			}
		
		} else if ("compoundAnswerRatiosChanged".equals(id)) {
			// The component's ratios replace the field and are stored space-separated on the slot.
			CompoundAnswerComponent compc = (CompoundAnswerComponent)c;
			compoundRatios = compc.getCompoundAnswers();
			setProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION, compoundRatios.join(" "));
		}

		else if ("outputOptionsPrecision".equals(id)) {
			// Output options are question-level options; a null float_format is set by the
			// significant-figures and auto buttons.
			Dropdown ddb = (Dropdown) c;			
			setOption("precision", ddb.getValue());
		}

		else if ("outputOptionsPrecisionType".equals(id)) {
			Dropdown ddb = (Dropdown) c;
			String precisionType = ddb.getValue();
			if (precisionType.equals("outputOptionsPrecisionSignificantFigures")) {
				setOption("float_format", null);
			} else if (precisionType.equals("outputOptionsPrecisionDecimalPlaces")) {
				setOption("float_format", "f");		
			}
			updateCurrentActivity();
			
		} else if ("outputOptionsNotationDecimal".equals(id)) {
			// Each output toggle writes its option only when selected and rebuilds the activity.
			ToggleButton b = (ToggleButton)c;
			if (b.isSelected()) {				
				setOption("float_format", "mr");
				updateCurrentActivity();
			}
			
		} else if ("outputOptionsNotationScientific".equals(id)) {
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {				
				setOption("float_format", "me");
				updateCurrentActivity();
			}
			
		} else if ("outputOptionsNotationAuto".equals(id)) {
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {				
				setOption("float_format", null);
				updateCurrentActivity();
			}
			
		} else if ("outputOptionsDecimalComma".equals(id)) {
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {				
				setOption("decimal_separator", ",");
				updateCurrentActivity();
			}
			
		} else if ("outputOptionsDecimalPoint".equals(id)) {
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {				
				setOption("decimal_separator", ".");
				updateCurrentActivity();
			}
			
		} else if ("outputOptionsThousandsNone".equals(id)) {
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {				
				setOption("digit_group_separator", "");
				updateCurrentActivity();
			}
			
		} else if ("outputOptionsThousandsSpace".equals(id)) {
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {				
				setOption("digit_group_separator", " ");
				updateCurrentActivity();
			}
			
		} else if ("outputOptionsThousandsComma".equals(id)) {
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {				
				setOption("digit_group_separator", ",");
				updateCurrentActivity();
			}
			
		} else if ("outputOptionsThousandsPoint".equals(id)) {
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {				
				setOption("digit_group_separator", ".");
				updateCurrentActivity();
			}
			
		} else if ("imaginaryUnitI".equals(id)) {
			// The imaginary unit and times operator toggles work the same way.
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {				
				setOption("imaginary_unit", "i");
				updateCurrentActivity();
			}
			
		} else if ("imaginaryUnitJ".equals(id)) {
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {				
				setOption("imaginary_unit", "j");
				updateCurrentActivity();
			}
			
		} else if ("timesOperatorDot".equals(id)) {
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {				
				setOption("times_operator", "\u00B7");
				updateCurrentActivity();
			}
			
		} else if ("timesOperatorCross".equals(id)) {
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {				
				setOption("times_operator", "\u00D7");
				updateCurrentActivity();
			}
			
		} else if ("invisibleTimesOperator".equals(id)) {
			// Turning the implicit times operator off stores "false" without rebuilding the
			// activity.
			ToggleButton b = (ToggleButton) c;
			if (b.isSelected()) {
				setOption("implicit_times_operator", "true");
				updateCurrentActivity();
			} else {
				setOption("implicit_times_operator", "false");
			}
			
		} else if ("handOpened".equals(id)) {
			// When the component sits three levels inside a tabbed panel, every tab's input
			// component is opened and the panel widened to 800; each tab must be a border panel
			// whose first child is a flow panel holding that input component first.
			if (c.getParent().getParent().getParent() instanceof TabbedPanel) {
				TabbedPanel tp = (TabbedPanel) c.getParent().getParent().getParent();
				for (Component comp : tp.getComponents()) {
					BorderPanel bp = (BorderPanel)comp;
					FlowPanel fp = (FlowPanel) bp.getComponents().$(0);
					MathTypeInputComponent mathbtn = (MathTypeInputComponent) fp.getComponents().$(0);
					if (!mathbtn.isHandOpen()) {
						mathbtn.openHand();
					}
				}
				c.getParent().getParent().getParent().getStyle().setMaxWidth(800);
			}
			c.getParent().getStyle().setMaxWidth(800);
			c.getParent().getParent().changeState();
			
		} else if ("handClosed".equals(id)) {
			// Mirror of the open case: every tab's input is closed and the widths drop to 450.
			if (c.getParent().getParent().getParent() instanceof TabbedPanel) {
				TabbedPanel tp = (TabbedPanel) c.getParent().getParent().getParent();
				for (Component comp : tp.getComponents()) {
					BorderPanel bp = (BorderPanel)comp;
					FlowPanel fp = (FlowPanel) bp.getComponents().$(0);
					MathTypeInputComponent mathbtn = (MathTypeInputComponent) fp.getComponents().$(0);
					if (mathbtn.isHandOpen()) {
						mathbtn.closeHand();
					}
				}
				c.getParent().getParent().getParent().getStyle().setMaxWidth(450);
			}
			c.getParent().getStyle().setMaxWidth(450);
			c.getParent().getParent().changeState();
			
		} else if ("copyInitialContent".equals(id)) {
			// Copies between the slot's initial content and the author answer, then rebuilds the
			// activity.
			String initialContent = context.getSlot().getInitialContent();
			context.getAuthorAnswer().setValue(initialContent);
			updateCurrentActivity();
			
		} else if ("copyCorrectAnswer".equals(id)) {
			String correctAnswer = context.getAuthorAnswer().getValue();
			context.getSlot().setInitialContent(correctAnswer);
			updateCurrentActivity();
			
		}
		
		// Notify the authoring field that the content is changed.
		if (context.getAuthoringField() != null) {
			// Reached by every event that passed the early returns, including ids no branch
			// matched.
			context.getAuthoringField().innerContentChanged();
		}
	}

	/**
	 * Writes the active elements as a JSON array to the comparison and, when present, to the
	 * colour and line-style checks, keeping all three in step.
	 */
	public void setElementsToGradeParameter(Array<String> activeElements) {
		String activeElementsString = JSon.encode(activeElements);
		setComparisonAssertionParameter(ComparisonParameterName.ELEMENTS_TO_GRADE, activeElementsString);
		if (context.getAuthorAnswer().getValidation(ValidationName.CHECK_COLOR) != null) {
			setValidationAssertionParameter(ValidationName.CHECK_COLOR, ValidationParameterName.ELEMENTS_TO_GRADE,
					activeElementsString);
		}
		if (context.getAuthorAnswer().getValidation(ValidationName.CHECK_LINE_STYLE) != null) {
			setValidationAssertionParameter(ValidationName.CHECK_LINE_STYLE,
					ValidationParameterName.ELEMENTS_TO_GRADE, activeElementsString);
		}
	}

	/**
	 * Keeps the name so switching back to the grading function writes it again.
	 */
	public void setGradingFunctionName(String name) {
		this.functionName = name;
		setComparisonAssertionParameter(ComparisonParameterName.FUNCTION_NAME, functionName);
	}

	/**
	 * Loads an imported question into the slot and author answer with the given ids; missing ones
	 * are created, a new slot then getting a new empty author answer. If several author answers
	 * match the id, the last one wins.
	 */
	private void loadImportedQuestion(Question newQuestion, String newSlotId, String newAuthorAnswerId) {
		Slot slot = null;
		AuthorAnswer authorAnswer = null;

		QuestionImpl q = ((QuestionInternal) newQuestion).getImpl();

		// The slot structure is enforced before the search, so the ids are looked up in the final
		// structure.
		q.forceSlotStructure();

		for (Slot s : newQuestion.getSlots()) {
			if (!((SlotImpl) s).id.equals(newSlotId)) {
				continue;
			}
			slot = s;
			for (AuthorAnswer aa : s.getAuthorAnswers()) {
				if (((AuthorAnswerImpl) aa).id.equals(newAuthorAnswerId)) {
					authorAnswer = aa;
				}
			}
			break;
		}

		if (slot == null) {
			slot = newQuestion.addNewSlot();
		}
		if (authorAnswer == null) {
			authorAnswer = slot.addNewAuthorAnswer("");
		}

		loadQuestion(newQuestion, slot, authorAnswer);
	}

	/**
	 * Handles the import file dialog: bytes are decoded as UTF-8 and parsed as a question
	 * targeting the ids of the context's input slot and author answer; a question needing
	 * confirmation waits for the dialog.
	 */
	public void stateChanged(ChangeEvent e) {
		Component c = e.getSource();
		if (c instanceof OpenFileDialog) {
			OpenFileDialog of = (OpenFileDialog) c;
			byte[] data = of.getFileContent().getData();
			String str = Utf8.fromBytes(data);
			Question newQuestion = Quizzes.getInstance().readQuestion(str);

			String newSlotId = ((SlotImpl) context.getInputSlot()).id;
			String newAuthorAnswerId = ((AuthorAnswerImpl) context.getInputAuthorAnswer()).id;

			if (checkQuestionDeprecated(newQuestion, newSlotId, newAuthorAnswerId)) {
				loadImportedQuestion(newQuestion, newSlotId, newAuthorAnswerId);
			}
		} 
	}

	/**
	 * Applies the variable values to the instance, rebuilds the activity, shows the correct answer
	 * and marks the preview fresh so later tests reuse it.
	 */
	public void onVariablesResponse(QuestionResponse qr) {
		context.getQuestionInstance().update(qr);
		updateCurrentActivity();
		setPreviewCorrectAnswer(getInstanceCorrectAnswer(), context.getQuestion().getAlgorithm() != null);
		setLoadingCorrectAnswer(false);
		context.setPreviewCorrectAnswerUpdated(true);
	}

	/**
	 * Applies grading results to the instance and shows the feedback for the current slot and
	 * author answer.
	 */
	public void onEvaluationResponse(QuestionResponse qr) {
		context.getQuestionInstance().update(qr);
		setPreviewAnswerFeedback(context.getQuestionInstance());
	}

	/**
	 * Uses the first featured-syntax result and ignores the response without one. The parameter
	 * names of all featured assertions are stored in the context; disable mode shows all options
	 * when the syntax has any other parameter, overwrite mode deletes those parameters.
	 */
	public void onFeaturedSyntaxResponse(QuestionResponse qr, int mode) {
		QuestionResponseImpl qri = (QuestionResponseImpl)qr;
		ResultGetFeaturedSyntaxAssertions r = null;
		int i = 0;
		while (r == null && i < qri.results.length()) {
			Result res = qri.results.$(i++);
			if (res instanceof ResultGetFeaturedSyntaxAssertions) {
				r = (ResultGetFeaturedSyntaxAssertions) res;
			}
		}
		
		if (r == null) {
			return;
		}
		
		int n = r.assertions.length();
		Array<String> availableParams = new Array<String>();
		for (int j = 0; j < n; j++) {
			for (int k = 0; k < r.assertions.$(j).parameters.length(); k++) {
				availableParams.push(r.assertions.$(j).parameters.$(k).name);
			}
		}
		context.setFeaturedParams(availableParams);
		
		if (mode == REQUEST_DISABLE_IF_NOT_COMPLIANT) {
			if (isFeaturedSyntaxChange()) {
				context.setShowAllOptions(true);
			}
			
		} else if (mode == REQUEST_OVERWRITE_IF_NOT_COMPLIANT) {
			SyntaxAssertion syntax = (SyntaxAssertion) context.getSlot().getSyntax();
			if (syntax.parameters != null) {
				Array<AssertionParam> params = syntax.parameters;
				// Iterates backwards so removing an entry does not shift entries not yet visited.
				for (int j = params.length() - 1; j >= 0; j--) {
					AssertionParam p = params.$(j);
					if (Arrays.indexOfElement(availableParams, p.name) < 0) {
						params.remove(p);
					}
				}
			}
		}

		// Update the UI (for the new hidden icons) if the Quizzes Studio Popup
		// window is visible.
		if (quizzesStudio.isReady()) {
			quizzesStudio.showFeaturedSyntaxAssertions(this.context);
			updateCurrentActivity();
		}
	}

	/**
	 * Uses the first featured-assertions result, stores the featured names in the context, then
	 * applies the mode as for syntax; the UI is refreshed when the studio is ready.
	 */
	public void onFeaturedAssertionsResponse(QuestionResponse qr, int mode) {
		QuestionResponseImpl qri = (QuestionResponseImpl)qr;
		ResultGetFeaturedAssertions r = null;
		int i = 0;
		while (r == null && i < qri.results.length()) {
			Result res = qri.results.$(i++);
			if (res instanceof ResultGetFeaturedAssertions) {
				r = (ResultGetFeaturedAssertions) res;
			}
		}
		
		if (r == null) {
			return;
		}
		
		Array<String> activeAssertions = new Array<String>();
		for (int j = 0; j < r.assertions.length(); j++) {
			activeAssertions.push(r.assertions.$(j).name);
		}
		context.setFeaturedAssertions(activeAssertions);
		
		if (mode == REQUEST_DISABLE_IF_NOT_COMPLIANT) {
			if (isFeaturedAssertionsChange()) {
				context.setShowAllOptions(true);
			}
			
		} else if (mode == REQUEST_OVERWRITE_IF_NOT_COMPLIANT) {
			QuestionImpl q = ((QuestionInternal) context.getQuestion()).getImpl();
			int n = q.getAssertionsLength();
			
			// Walks the assertions backwards. Syntactic ones are kept; a non-featured comparison
			// becomes the default comparison if featured, else the first featured comparison name
			// in the response, else stays; non-featured validations are removed. The labelled
			// continue stops scanning once one comparison is applied.
			outerLoop:
			for (int j = n - 1; j >= 0; j--) {
				Assertion a = q.getAssertion(j);
				if (a.isSyntactic() || a.isEquivalence()) {
					if (a.isEquivalence() && Arrays.indexOfElement(context.getFeaturedAssertions(),
							a.name) < 0) {
						// If it is not a featured option, turn it into the
						// default one.
						ComparisonAssertion defaultComparison = ComparisonAssertion
								.getDefaultComparison(this.context.getSlot().getSyntax().getName());
						if (context.getFeaturedAssertions().contains$(defaultComparison.name)) {
							setComparisonAssertion(defaultComparison.getName());
							continue;
						}

						for (String fa : activeAssertions) {
							if (Assertion.isEquivalenceName(fa)) {
								setComparisonAssertion(QuizzesEnumUtils.string2ComparisonName(fa));
								continue outerLoop;
							}
						}
					}
				} else {
					if (Arrays.indexOfElement(context.getFeaturedAssertions(), a.name) < 0) {
						removeValidationAssertion(QuizzesEnumUtils.string2ValidationName(a.name));
					}
				}
			}
		}

		// Update the UI (for the new hidden icons) if the Quizzes Studio Popup
		// window is visible.
		if (quizzesStudio.isReady()) {
			quizzesStudio.showFeaturedValidationAssertions(this.context);
			updateCurrentActivity();
		}
	}

	private boolean isToleranceTypeDigits() {
		return toleranceType == TOLERANCE_SIGNIFICANT_FIGURES || toleranceType == TOLERANCE_DECIMAL_PLACES;
	}

	/**
	 * True when the slot syntax has a parameter outside the featured list; a syntax without
	 * parameters counts as compliant.
	 */
	private boolean isFeaturedSyntaxChange() {
		SyntaxAssertion syntax = (SyntaxAssertion) context.getSlot().getSyntax();
		Array<AssertionParam> paramArray = syntax.parameters;
		if (paramArray == null) {
			return false;
		}

		for (AssertionParam e : paramArray) {
			if (!context.getFeaturedParams().contains$(e.name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the comparison or any validation of the current author answer is not featured.
	 */
	private boolean isFeaturedAssertionsChange() {
		ComparisonAssertion comparison = (ComparisonAssertion) context.getAuthorAnswer().getComparison();
		if (!context.getFeaturedAssertions().contains$(comparison.name)) {
			return true;
		}
		for (Validation vi : context.getAuthorAnswer().getValidations()) {
			ValidationAssertion v = (ValidationAssertion) vi;
			if (!context.getFeaturedAssertions().contains$(v.name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies by serializing and parsing again, so the copy holds whatever serialization captures.
	 */
	public Question cloneQuestion(Question q) {
		return Quizzes.getInstance().readQuestion(q.serialize());
	}

	/**
	 * Splits a separator list while keeping escaped commas. E.g. "\,,\s" becomes "\comma,\s",
	 * splits into "\comma" and "\s", and the token is restored to "\,". Items are trimmed; null or
	 * empty input gives an empty list.
	 */
	public static Array<String> splitEscaped(String str, String separator) {
		if (str == null || str.equals("")) {
			return new Array<String>();
		}

		str = StringTools.replace(str, "\\,", "\\comma");
		Array<String> items = Std.split(str, separator);
		for (int i = 0; i < items.length(); i++) {
			String item = StringTools.trim(items.$(i));
			if (item.equals("\\comma")) {
				item = "\\,";
			}
			items.$(i, item);
		}
		return items;
	}

	private boolean areFeaturedOptionsCompatible() {
		return !(isFeaturedSyntaxChange() || isFeaturedAssertionsChange());
	}

	/**
	 * Points the context at a working copy without cloning it, so edits change that copy in place
	 * and remain when switching back to its syntax; the instance is regenerated for the new
	 * question.
	 */
	private void updateStudioQuestion(Question newQuestion, Slot newSlot, AuthorAnswer newAuthorAnswer) {
		this.context.setQuestion(newQuestion);
		this.context.setSlot(newSlot);
		this.context.setAuthorAnswer(newAuthorAnswer);
		
		this.context.generateQuestionInstance();
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	/**
	 * Entry point that must run before events are handled: creates the three default working
	 * copies, then loads the input question unless the deprecation check defers it to the confirm
	 * dialog.
	 */
	public void setContext(QuizzesStudioContext context) {
		this.context = context;	
		generateStudioQuestions();
		if (checkQuestionDeprecated(this.context.getInputQuestionImpl(), ((SlotImpl) this.context.getInputSlot()).id,
				((AuthorAnswerImpl) this.context.getInputAuthorAnswer()).id)) {
			loadQuestion(this.context.getInputQuestion(), this.context.getInputSlot(),
					this.context.getInputAuthorAnswer());
		}
	}

	public void algorithmEditorActionWithParams(String action, Hash<Object> params) {
		quizzesStudio.algorithmEditorActionWithParams(action, params);
	}

	/**
	 * Empty MathML becomes an empty string; non-empty MathML and other content are returned
	 * unchanged.
	 */
	public String filterEmptyMathML(String examplePreview) {
		if (MathContent.getMathType(examplePreview).equals("mathml")) {
			if (!MathContent.isEmpty(examplePreview)) {
				return examplePreview;
			} else {
				return "";
			}
		}
		return examplePreview;
	}
	
    /**
     * Language of the session last sent for conversion; wrapAlgorithmWithCalcSession uses it,
     * defaulting to "en".
     */
    private String importCasSessionLang;
	/**
	 * Sends the session asynchronously to the configured calculation service, asking for the
	 * library part only; onData or onError receives the outcome.
	 */
	private void requestTranslationToAlgorithm(String session) {
		importCasSessionLang = CalcDocumentTools.casSessionLang(session);
		
		HttpImpl http = new HttpImpl(Quizzes.getInstance().getConfiguration().get("quizzes.calc.url") + "/session2algorithm", this);
		http.setAsync(true); 
		http.setParameter("data", session);
		http.setParameter("onlyLibrary", "true");
		http.request(true);		
	}
		
	/**
	 * Wraps the converted algorithm in a calculation document and passes it to the studio's
	 * converter.
	 */
	public void onData(String data) {
		quizzesStudio.convertAlgorithm(wrapAlgorithmWithCalcSession(data));
	}

	/**
	 * Builds a calculation document with one task and one group holding the algorithm, labelled
	 * with the remembered session language; the algorithm is XML-escaped so its text cannot break
	 * the surrounding markup.
	 */
	public String wrapAlgorithmWithCalcSession(String algorithm) {
		String lang = importCasSessionLang != null ? importCasSessionLang : "en";
		
		String sep = "\n";
		return  "<wiriscalc version=\"3.2\">" + sep +
					"  <title>" + sep + 
						"    <math xmlns=\"http://www.w3.org/1998/Math/MathML\">" + sep +
							"      <mtext>BraberexQuizzes</mtext>" + sep +
						"    </math>" + sep +
					"  </title>" + sep +
					"  <properties>" + sep +
						"    <property name=\"lang\">" + lang + "</property>" + sep +
					"  </properties>" + sep +
					"  <session version=\"3.0\" lang=\"" + lang + "\">" + sep +
						"    <task>" + sep +
							"      <title>" + sep +
								"        <math xmlns=\"http://www.w3.org/1998/Math/MathML\">" + sep +
									"          <mtext>Sheet\u00a01</mtext>" + sep +
								"        </math>" + sep +
							"      </title>" + sep +
							"      <group>" + sep +
								"        <algorithm>" + WXmlUtils.escapeXmlEntities(algorithm) +
								"        </algorithm>" + sep +
							"      </group>" + sep +
						"    </task>" + sep +
					"  </session>" + sep +
				"</wiriscalc>";
	}

	public void onError(String msg) {		
		Std.trace("Conversion to algorithm failed with error: " + msg);
	}

	/**
	 * Sets the question's student-answer-parameter flag to "true" when the session declares a
	 * parameter with the answer parameter name, and "false" otherwise; the session language
	 * decides the translation, defaulting to "en".
	 */
	private void checkStudentAnswerParameter(String session) {
		String lang = CalcDocumentTools.isCalc(session) ? 
				CalcDocumentTools.calcSessionLang(session) : 
				CalcDocumentTools.casSessionLang(session);
		if (lang == null) {
			lang = "en";
		}
		Translator t = context.getGlobalContext().getTranslatorFromLang(lang);
		
		String answerParameterName = context.getQuestion().getProperty(PropertyName.STUDENT_ANSWER_PARAMETER_NAME);
		// The default parameter name is translated into the session's language before searching; a
		// custom name is searched as written.
		if (answerParameterName.equals(((QuestionImpl)context.getQuestion()).defaultOption("answer_parameter_name"))) {
			answerParameterName = t.t(answerParameterName);
		}
		if (HTMLTools.hasCasSessionParameter(session, t.t("parameter"), answerParameterName))
		{
			context.getQuestion().setProperty(PropertyName.STUDENT_ANSWER_PARAMETER, "true");
		}
		else
		{
			context.getQuestion().setProperty(PropertyName.STUDENT_ANSWER_PARAMETER, "false");
		}
	}
}
