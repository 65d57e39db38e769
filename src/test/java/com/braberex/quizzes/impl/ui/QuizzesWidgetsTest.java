/*
 * Checks quiz UI widgets built with the component builder of a QuizzesStudioTestSuite. Each test
 * creates a question through the QuizzesImpl singleton, adds a slot, and sets the slot properties
 * or saved answers the widget reads. It then constructs the widget and calls getElement before it
 * inspects child components, fires events or reads values. The assertions cover value round trips,
 * read-only state, the contents of the context panel, loading a saved compound answer, the CAS
 * session value and listener notifications.
 */
package com.braberex.quizzes.impl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.AnswerFieldType;
import com.braberex.quizzes.api.ui.QuizzesFieldListener;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.ui.component.CalcMeInputComponent;
import com.braberex.quizzes.impl.ui.component.QuizzesCompoundTextField;
import com.braberex.quizzes.test.QuizzesStudioTestSuite;
import com.braberex.std.Hash;
import com.braberex.util.ui.component.ComponentBuilder;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.TextField;
import com.braberex.util.ui.interaction.GenericEvent;

/**
 * Faults on the paths of the quiz widgets.
 */
public class QuizzesWidgetsTest
{
	/**
	 * This is an instance field, and JUnit 4 creates a new test-class instance per test method, so
	 * each test gets its own suite and builder.
	 */
	private final ComponentBuilder builder = new QuizzesStudioTestSuite().getComponentBuilder();

	@Test
	public void embeddedAuthoringFieldValueAndReadOnlyGoThroughItsTextField()
	{
		Question question = QuizzesImpl.getInstance().newQuestion();
		Slot slot = question.addNewSlot();
		EmbeddedAuthoringField field = new EmbeddedAuthoringField(
				new QuizzesStudioContext(question, slot, slot.addNewAuthorAnswer("")), builder);
		field.setValue("x+1");
		assertEquals("x+1", field.getValue());
		field.setReadOnly(true);
		// The test expects the field's component to be a FlowPanel whose first child is a
		// TextField, and setReadOnly must reach that child.
		assertTrue(((TextField) ((FlowPanel) field.getComponent()).getComponents().$(0)).isReadOnly());
	}

	@Test
	public void mouseOnCompoundContainerKeepsPartFeedback()
	{
		Question question = QuizzesImpl.getInstance().newQuestion();
		QuestionInstance instance = QuizzesImpl.getInstance().newQuestionInstance(question);
		Slot slot = question.addNewSlot();
		// COMPOUND_ANSWER "true" together with the TEXT_FIELD type is the setup under which this
		// test expects the answer field to appear as separate parts.
		slot.setProperty(PropertyName.COMPOUND_ANSWER, "true");
		slot.setAnswerFieldType(AnswerFieldType.TEXT_FIELD);
		// The correct answer holds two equations, a = 1 and b = 2, split by an mspace with
		// linebreak="newline".
		AuthorAnswer answer = slot.addNewAuthorAnswer(
				"<math><mi>a</mi><mo>=</mo><mn>1</mn><mspace linebreak=\"newline\"/><mi>b</mi><mo>=</mo><mn>2</mn></math>");
		AnswerFieldImpl field = new AnswerFieldImpl(instance, slot, builder);
		// The component tree is built here, before the feedback is embedded and before mouse
		// events target its children.
		field.getElement();
		new AnswerFeedbackImpl(instance, slot, answer, builder).setEmbedded(field);

		// The container itself reports the mouse too; that is no part.
		field.mouseEnter(GenericEvent.createMouseEvent(field.getComponent(), "mouseEnter", 0, 0, 0, 0, 0));
		// After an enter event whose source is the container, the context panel must stay hidden.
		assertFalse(field.getContextPanel().isVisible());
		// An event from the container's first child must fill the context panel with exactly one
		// component.
		field.mouseEnter(GenericEvent.createMouseEvent(field.getComponent().getChildren().$(0), "mouseEnter", 0, 0, 0, 0, 0));
		assertEquals(1, field.getContextPanel().getComponents().length());
	}

	@Test
	public void compoundFieldWithVariableLabelLoadsSavedAnswer()
	{
		Question question = QuizzesImpl.getInstance().newQuestion();
		QuestionInstanceImpl instance = (QuestionInstanceImpl) QuizzesImpl.getInstance().newQuestionInstance(question);
		Hash<String> values = new Hash<String>();
		values.set("a", "<math><mi>y</mi></math>");
		// Stores under "mathml" a hash that maps the variable a to the MathML for y.
		instance.variables.set("mathml", values);
		Slot slot = question.addNewSlot();
		slot.setProperty(PropertyName.COMPOUND_ANSWER, "true");
		slot.setAnswerFieldType(AnswerFieldType.TEXT_FIELD);
		// The saved answer labels its only part #a, which the test pairs with the variable a set
		// above, and its value is 1.
		instance.setSlotAnswer(slot, "<math><mi>#a</mi><mo>=</mo><mn>1</mn></math>");
		AnswerFieldImpl field = new AnswerFieldImpl(instance, slot, builder);
		field.getElement();
		// The value 1 must load into the first text field of the compound component, even though
		// the label is a variable reference.
		assertEquals("1", ((QuizzesCompoundTextField) field.getComponent()).getTextFields().$(0).getValue());
	}

	@Test
	public void auxiliaryCasShowsSavedSession()
	{
		Question question = QuizzesImpl.getInstance().newQuestion();
		Slot slot = question.addNewSlot();
		String session = "<session version=\"3.0\" lang=\"en\"><math>a=2</math></session>";
		slot.setProperty(PropertyName.CAS_SESSION, session);
		AuxiliaryCalcInputImpl cas = new AuxiliaryCalcInputImpl(QuizzesImpl.getInstance().newQuestionInstance(question), slot, builder);
		cas.getElement();
		// getValue must return the session stored in CAS_SESSION character for character.
		assertEquals(session, cas.getValue());
	}

	@Test
	public void auxiliaryCasEditReachesItsListeners()
	{
		Question question = QuizzesImpl.getInstance().newQuestion();
		Slot slot = question.addNewSlot();
		AuxiliaryCalcInputImpl cas = new AuxiliaryCalcInputImpl(QuizzesImpl.getInstance().newQuestionInstance(question), slot, builder);
		cas.getElement();
		// The anonymous listener can only capture final locals, so a final StringBuilder collects
		// its calls.
		final StringBuilder heard = new StringBuilder();
		cas.addQuizzesFieldListener(new QuizzesFieldListener() {
			public void contentChangeStarted(Object field) {}
			public void contentChanged(Object field) { heard.append("changed "); }
		});
		// The user's edit, as the calculator reports it.
		((CalcMeInputComponent) cas.getComponents().$(0)).getCalcMe().setXml("<session version=\"3.0\" lang=\"en\"><math>a=2</math></session>");
		// Exactly one contentChanged call is expected, and contentChangeStarted appends nothing.
		assertEquals("changed ", heard.toString());
	}

	@Test
	public void quizzesCreatesItsOwnTracker()
	{
		// The empty anonymous subclass builds an instance outside getInstance(), so a non-null
		// tracker must come from construction alone.
		assertNotNull(new QuizzesImpl() {}.getTracker());
	}
}
