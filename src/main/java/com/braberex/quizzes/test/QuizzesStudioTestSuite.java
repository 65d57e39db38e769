/*
 * Runs component tests for the quiz authoring and answering widgets. It sets the shared
 * TestQuizzes configuration, puts the quiz test builder in front of the inherited one, registers
 * the quiz test actions by name, and creates each widget on request by its id. The question,
 * instance, slot and author answer made for a widget are kept in fields, so later widgets and the
 * getters work on the same question. The four authoring ids always start a new question.
 * answerField, answerFeedback and auxiliaryCas reuse the current question when there is one, so
 * the order in which a test asks for components decides what they share.
 */
package com.braberex.quizzes.test;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.AuthoringFieldType;
import com.braberex.quizzes.api.ui.AuxiliaryCasField;
import com.braberex.quizzes.api.ui.EmbeddedAnswersEditor;
import com.braberex.quizzes.impl.QuizzesComponentBuilderImpl;
import com.braberex.quizzes.impl.ui.AnswerFeedbackImpl;
import com.braberex.quizzes.impl.ui.AnswerFieldImpl;
import com.braberex.quizzes.impl.ui.AuthoringFieldImpl;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.test.action.AssertFeedbackAction;
import com.braberex.quizzes.test.action.AssertInstanceAction;
import com.braberex.quizzes.test.action.GradeAction;
import com.braberex.quizzes.test.action.LauncherCommandAction;
import com.braberex.quizzes.test.action.AssertQuestionAction;
import com.braberex.quizzes.test.action.SetAlgorithmAction;
import com.braberex.quizzes.test.action.SetConfigAction;
import com.braberex.quizzes.test.action.SetGeometryFile;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.test.TestList;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.ComponentBuilder;
import com.braberex.util.ui.component.CompoundComponentBuilder;

public class QuizzesStudioTestSuite extends ComponentTestSuite {
  private static final String QUIZZES_STUDIO_TEST_NAME = "QuizzesStudioTest";
  private static final String QUIZZES_STUDIO_TEST_LOCATION = "/tests-quizzes-integration/braberex-ui-tests/";

	/**
	 * State of the most recently created question. All four are null until a known id is built,
	 * and the authoring ids replace them each time.
	 */
	private Question question;
	private QuestionInstance questionInstance;
	private Slot slot;
	private AuthorAnswer authorAnswer;
	
	public QuizzesStudioTestSuite() {
		super(QUIZZES_STUDIO_TEST_NAME, QUIZZES_STUDIO_TEST_LOCATION);
		// These go to the TestQuizzes singleton from the constructor, so they are in place before
		// any component is built.
		TestQuizzes.getInstance().getConfiguration().set("quizzes.referer.url", "quizzes.test.referer");
		TestQuizzes.getInstance().getConfiguration().set("quizzes.cache.dir", "quizzes-integration-tmp");
		// No proxy runs with the suite, so the CAS launcher is called directly.
		TestQuizzes.getInstance().getConfiguration().set("quizzes.crossorigincalls.enabled", "true");
		
		// Quizzes test builders take precedence over the default builder
		CompoundComponentBuilder componentBuilder = new CompoundComponentBuilder();
		componentBuilder.addComponentBuilder(new QuizzesTestComponentBuilder(this));
		// The compound builder wraps the builder inherited in this.componentBuilder. That field
		// must be read here, before it is replaced below; swapping the order would put the
		// compound builder inside itself.
		componentBuilder.addComponentBuilder(this.componentBuilder);
		this.componentBuilder = componentBuilder;
		
	}

	public Question getQuestion() {
		return question;
	}
	
	/**
	 * Extends the inherited list by mapping each action name to the class that carries it out. The
	 * name assert maps to this suite class itself.
	 */
	protected TestList buildTestList() {
		TestList tl = super.buildTestList();
		tl.addClass("assert", QuizzesStudioTestSuite.class);
		tl.addClass("assertFeedback", AssertFeedbackAction.class);
		tl.addClass("assertQuestion", AssertQuestionAction.class);
		tl.addClass("setAlgorithm", SetAlgorithmAction.class);
		tl.addClass("setConfig", SetConfigAction.class);
		tl.addClass("setGeometryFile", SetGeometryFile.class);
		tl.addClass("grade", GradeAction.class);
		tl.addClass("assertInstance", AssertInstanceAction.class);
		tl.addClass("launcherCommand", LauncherCommandAction.class);
		return tl;
	}
	
	/**
	 * Builds the widget for a known id and returns null for any other id.
	 */
	@Override
	public Component createComponentImpl(String id) {
		// Each authoring id starts a new question with one slot and one empty author answer, and
		// wraps them in a studio context.
		if (id.equals("braberexQuizzesStudio")) {
			question = Quizzes.getInstance().newQuestion();
			questionInstance = Quizzes.getInstance().newQuestionInstance(question);
			slot = question.addNewSlot();
			authorAnswer = slot.addNewAuthorAnswer("");

			QuizzesStudioContext ctx = new QuizzesStudioContext(question, slot, authorAnswer);
			AuthoringFieldImpl authoringField = new AuthoringFieldImpl(ctx, getComponentBuilder());
			authoringField.setFieldType(AuthoringFieldType.STUDIO);
			// getElement() is called before returning so the field builds its element now, while
			// the suite is creating it.
			authoringField.getElement();
			
			return authoringField;
		} else if(id.equals("braberexQuizzesStudioEmbedded")) {
			question = Quizzes.getInstance().newQuestion();
			questionInstance = Quizzes.getInstance().newQuestionInstance(question);
			slot = question.addNewSlot();
			authorAnswer = slot.addNewAuthorAnswer("");

			QuizzesStudioContext ctx = new QuizzesStudioContext(question, slot, authorAnswer);
			AuthoringFieldImpl authoringField = new AuthoringFieldImpl(ctx, getComponentBuilder());
			authoringField.setFieldType(AuthoringFieldType.INLINE_STUDIO);
			authoringField.getElement();
			
			return authoringField;
		} else if(id.equals("inlineMathType")) {
			question = Quizzes.getInstance().newQuestion();
			questionInstance = Quizzes.getInstance().newQuestionInstance(question);
			slot = question.addNewSlot();
			authorAnswer = slot.addNewAuthorAnswer("");
			QuizzesStudioContext ctx = new QuizzesStudioContext(question, slot, authorAnswer);
			// Same setup as the studio ids, except that no field type is set, so the field keeps
			// its own default.
			AuthoringFieldImpl authoringField = new AuthoringFieldImpl(ctx, getComponentBuilder());
			authoringField.getElement();
			return authoringField;
		} else if(id.equals("answerField")) {
			// Reuses the current question when one exists, so an answer field made after a studio
			// shares its slot. A fresh start here creates no author answer.
			if(question == null) {
				question = Quizzes.getInstance().newQuestion();
				questionInstance = Quizzes.getInstance().newQuestionInstance(question);
				slot = question.addNewSlot();
			}			
			AnswerFieldImpl answerField = new AnswerFieldImpl(questionInstance, slot, getComponentBuilder());
			answerField.getElement();
			return answerField;
		} else if(id.equals("answerFeedback")) {
			// Unlike answerField, a fresh start here also creates an empty author answer, which
			// the feedback widget takes along with the slot.
			if(question == null) {
				question = Quizzes.getInstance().newQuestion();
				questionInstance = Quizzes.getInstance().newQuestionInstance(question);
				slot = question.addNewSlot();
				authorAnswer = slot.addNewAuthorAnswer("");
			}
			AnswerFeedbackImpl answerFeedback = new AnswerFeedbackImpl(questionInstance, slot, authorAnswer , getComponentBuilder());
			answerFeedback.getElement();
			return answerFeedback;
		} else if(id.equals("embeddedAnswersEditor")) {
			// Created through the public factory; each new embedded field adds a slot to the
			// question. The app is the field, caught as the first component built at top level.
			question = Quizzes.getInstance().newQuestion();
			questionInstance = Quizzes.getInstance().newQuestionInstance(question);
			// A one-element array lets the anonymous builder store the field, because a local
			// captured by an inner class cannot be reassigned.
			final Component[] field = new Component[1];
			EmbeddedAnswersEditor editor = newQuizzesComponentBuilder(new ComponentBuilder() {
				public Object buildComponent(Component c, Object parent) {
					// Only the first component built with no parent is kept. Every build, kept or
					// not, is still passed on to the suite builder.
					if (parent == null && field[0] == null) field[0] = c;
					return getComponentBuilder().buildComponent(c, parent);
				}
				public void setMainComponentBuilder(ComponentBuilder main) {}
			}).newEmbeddedAnswersEditor(question, questionInstance);
			editor.newEmbeddedAuthoringElement();
			// The slot and author answer are read back at index 0 because the editor created them,
			// not this suite.
			slot = question.getSlots()[0];
			authorAnswer = slot.getAuthorAnswers()[0];
			// This is null if no component was built without a parent.
			return field[0];
		} else if(id.equals("auxiliaryCas")) {
			// The auxiliary calculator of the current slot (a new question when there is none),
			// created through the public factory.
			if(question == null) {
				question = Quizzes.getInstance().newQuestion();
				questionInstance = Quizzes.getInstance().newQuestionInstance(question);
				slot = question.addNewSlot();
			}
			// Passing the suite builder also replaces any capturing builder that an earlier
			// embeddedAnswersEditor left on the shared factory.
			AuxiliaryCasField cas = newQuizzesComponentBuilder(getComponentBuilder()).newAuxiliaryCasField(questionInstance, slot);
			cas.getElement();
			return (Component) cas;
		}
		
		return null;
	}
	
	public QuestionInstance getQuestionInstance() {
		return questionInstance;
	}

	public Slot getSlot() {
		return slot;
	}

	/**
	 * Sets the component builder on the shared TestQuizzes factory and returns it. The change
	 * stays on that instance for later calls, and the cast fails if the factory is of another
	 * class.
	 */
	private QuizzesComponentBuilderImpl newQuizzesComponentBuilder(ComponentBuilder componentBuilder) {
		QuizzesComponentBuilderImpl builder = (QuizzesComponentBuilderImpl) TestQuizzes.getInstance().getQuizzesComponentBuilder();
		builder.setComponentBuilder(componentBuilder);
		return builder;
	}

	public static void main(String args[]) {
		(new QuizzesStudioTestSuite()).run();
	}	
}
