/*
 * Panel that wraps one AnswerFeedbackComponent showing feedback for an author answer in a slot of
 * a question instance. An answer field can be embedded, and the link is set on both sides. Grades
 * come from the question instance, are scaled by a weight that starts at 1, and are -1 times the
 * weight when any of the three objects is null. The element is built on first request through the
 * component builder.
 */
package com.braberex.quizzes.impl.ui;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.AnswerFeedback;
import com.braberex.quizzes.api.ui.AnswerField;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.ui.component.AnswerFeedbackComponent;
import com.braberex.util.graphics.Color;
import com.braberex.util.ui.component.ComponentBuilder;
import com.braberex.util.ui.component.FlowPanel;

public class AnswerFeedbackImpl extends FlowPanel implements AnswerFeedback
{	
	private final static String CLASS_QUIZZES_ANSWER_FEEDBACK = "quizzesAnswerFeedback";
	
	private AnswerField embeddedComponent;
	private QuestionInstance questionInstance;
	private Slot slot;
	private AuthorAnswer authorAnswer;
	private AnswerFeedbackComponent answerFeedback;
	private boolean decorateAnswerField = true;
	private double answerWeight;

	public AnswerFeedbackImpl(final QuestionInstance questionInstance, final Slot slot, final AuthorAnswer authorAnswer, ComponentBuilder componentBuilder)
	{
		super(2);
		this.setApplicationClass(CLASS_QUIZZES_ANSWER_FEEDBACK).addClass("panelSolid");
		getStyle().setBackgroundColor(Color.fromARGB(new int[] {0, 0, 0, 0}));
		this.slot = slot;
		this.questionInstance = questionInstance;	
		this.authorAnswer = authorAnswer;
		this.setComponentBuilder(componentBuilder);
		answerWeight = 1;
		
		embeddedComponent = null;
		answerFeedback = new AnswerFeedbackComponent();
		answerFeedback.getStyle().setMargin(0, 0, 0, 0);
		// The preview is set only when the slot, author answer and question instance are all
		// present; the cast then requires a QuestionInstanceImpl.
		if (areQuestionObjectsNotNull())
		{
			answerFeedback.setPreviewAnswerFeedback((QuestionInstanceImpl)questionInstance, slot, authorAnswer);
		}
		this.addComponent(answerFeedback);
	}

	private boolean areQuestionObjectsNotNull()
	{
		return (slot != null) && (authorAnswer != null) && (questionInstance != null);
	}
	
	@Override
	public void setEmbedded(AnswerField answerField)
	{
		// The field is told about this feedback as well, which requires it to be an
		// AnswerFieldImpl.
		embeddedComponent = answerField;
		((AnswerFieldImpl)embeddedComponent).setEmbeddedFeedback(this);
	}

	@Override
	public void removeEmbedded(AnswerField answerField)
	{
		// Only the field currently embedded is unlinked; any other field is ignored.
		if (embeddedComponent != null && answerField.equals(embeddedComponent)) 
		{
			((AnswerFieldImpl)embeddedComponent).setEmbeddedFeedback(null);
			embeddedComponent = null;
		}
	}

	@Override
	public void showCorrectAnswerFeedback(boolean show)
	{
		answerFeedback.showCorrectAnswerFeedback(show);
	}

	@Override
	public void showAssertionsFeedback(boolean show)
	{
		answerFeedback.showAssertionsFeedback(show);
	}

	@Override
	public void showFieldDecorationFeedback(boolean decorateAnswerField)
	{
		// Only stored here; callers read it through isShowFieldDecorationFeedback.
		this.decorateAnswerField = decorateAnswerField;
	}
	
	public boolean isShowFieldDecorationFeedback()
	{
		return decorateAnswerField;
	}
	
	public boolean isShowEmbeddedFeedback()
	{
		return answerFeedback.isShowFeedback();
	}

	@Override
	public void setAnswerWeight(double answerWeight)
	{
		this.answerWeight = answerWeight; 
	}

	public String getFeedbackText()
	{
		return answerFeedback.getFeedbackText();
	}
	
	public double getGrade()
	{
		// The -1 marker is also scaled, so a weight of 0.5 gives -0.5 when objects are missing.
		double grade = -1;
		if (areQuestionObjectsNotNull())
		{			
			grade = questionInstance.getGrade(slot, authorAnswer);
		}
		return grade * answerWeight;
	}
	
	public double getCompoundGrade(int compoundIndex)
	{
		double compoundGrade = -1;
		if (areQuestionObjectsNotNull())
		{
			compoundGrade = questionInstance.getCompoundGrade(slot, authorAnswer, compoundIndex);
		}
		return compoundGrade * answerWeight;
	}

	public FlowPanel getCompoundAnswerFeedback(int compoundIndex)
	{
		return answerFeedback.getCompoundAnswerFeedback(compoundIndex);
	}
	
	public Object getElement()
	{
		// The component is built on demand the first time its element is requested.
		if (super.getElement() == null)
		{
			getComponentBuilder().buildComponent(this, null);
		}
		return super.getElement();
	}

}
