/*
 * Lays out the studio's input-option controls (an options filter, a compound-answer block, an
 * input-method block and an input-syntax block) in one flow panel that fills the activity, and
 * decides which of them are shown. Apart from updateVisibility and showAllSyntaxAssertions, every
 * public method forwards its arguments unchanged to the compound-answer or input-syntax child.
 * updateVisibility works in two modes chosen by the context: a filtered mode that shows only
 * syntax assertions featured for the current answer, and a show-all mode.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.impl.CompoundAnswerParser;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.util.ui.component.ActivityPanel;
import com.braberex.util.ui.component.FlowPanel;

class InputOptionsActivity extends ActivityPanel
{
	/**
	 * Only the controller's context, not the context passed to updateVisibility, supplies the
	 * open-answer, compound-answer and input-syntax option flags.
	 */
	private QuizzesStudioController controller;
	private QuizzesOptionsFilterComponent optionsFilter;
	
	private CompoundAnswerComponent compoundAnswer;
	private InputMethodComponent inputMethod;
	private InputSyntaxComponent inputSyntax;
	
	private static String CLASS_QUIZZES_STUDIO_INPUT_OPTIONS = "quizzesStudioInputOptions";
	
	public InputOptionsActivity(QuizzesStudioController controller)
	{
		super();
		setId("inputOptions")
		.addClass("panelSolid")
		.addClass(CLASS_QUIZZES_STUDIO_INPUT_OPTIONS);
				
		getStyle()
		.setWidthWithUnit(100, "%")
		.setHeightWithUnit(100, "%");
		
		this.controller = controller;
		
		// The four children are created once here and kept for the panel's lifetime;
		// updateVisibility only toggles them and never replaces them.
		this.optionsFilter = new QuizzesOptionsFilterComponent(controller, "inputOptions");
		this.compoundAnswer = new CompoundAnswerComponent(controller);
		this.inputMethod = new InputMethodComponent(controller);
		this.inputSyntax = new InputSyntaxComponent(controller);
		
		
		FlowPanel panel = new FlowPanel(2);
		panel.getStyle().setWidthWithUnit(100, "%")
		.setHeightWithUnit(100, "%")
		.setVerticalAlignment(0);
		panel.addComponent(optionsFilter);
		panel.addComponent(compoundAnswer);
		panel.addComponent(inputMethod);
		panel.addComponent(inputSyntax);
		addComponent(panel);
	}
	
	public void updateVisibility(QuizzesStudioContext context)
	{
		// The filter is shown only when both the open-answer and the input-syntax options are on,
		// in either mode.
		optionsFilter.setVisible(controller.getContext().isOptOpenAnswer() && controller.getContext().isOptInputSyntax());
		
		// The literal comparison makes a missing property count as false, so only the exact string
		// "true" enables it.
		boolean isCompoundAnswerParameter = "true".equals(context.getSlot().getProperty(PropertyName.COMPOUND_ANSWER));
		
		// Input Method and Input Syntax
		inputMethod.updateVisibility(context);
		inputSyntax.updateVisibility();
		
		boolean hasCompoundAnswerAsString = false;
		// Filtered mode shows the compound-answer block only if the slot property is "true" or the
		// author's answer parses to a non-empty compound answer; for example, no property and a
		// parse result of "" keeps it hidden.
		if (!context.isShowAllOptions())
		{
			MathContent content = new MathContent();
			content.set(context.getAuthorAnswer().getValue());
			hasCompoundAnswerAsString = CompoundAnswerParser.parseCompoundAnswer(content).length() > 0;
			
			compoundAnswer.setVisible(controller.getContext().isOptOpenAnswer() && controller.getContext().isOptCompoundAnswer()
					&& (isCompoundAnswerParameter || hasCompoundAnswerAsString));
			
			// Featured InputSyntax Assertions depending on Student Answer.
			showFeaturedSyntaxAssertions((context.getFeaturedParams()));
			// The filter is marked active because only the featured assertions were just shown.
			optionsFilter.setOptionsFilter(true);
		}
		else
		{
			// In show-all mode the slot property and the author's answer are ignored; the two
			// option flags alone decide.
			compoundAnswer.setVisible(controller.getContext().isOptOpenAnswer() && controller.getContext().isOptCompoundAnswer());
			
			if(controller.getContext().isOptInputSyntax())
			{
				// Input Syntax
				showAllSyntaxAssertions();
				// Cleared after showing all assertions so the filter matches what is displayed;
				// when input syntax is off, the filter state is left as it was.
				optionsFilter.setOptionsFilter(false);
			}			
		}
	}
	
	/**
	 * Compound-answer settings are stored by the compound-answer child; this class keeps no copy.
	 */
	public void setCompoundAnswer(boolean enabled)
	{
		this.compoundAnswer.setCompoundAnswer(enabled);
	}
	
	public void setAllAnswersCorrect(boolean enabled)
	{
		this.compoundAnswer.setAllAnswersCorrect(enabled);
	}
	
	/**
	 * Syntax settings from here down are held only by the input-syntax child, so setting them has
	 * no effect on visibility until updateVisibility runs.
	 */
	public void setMixedFractions(boolean enabled)
	{
		this.inputSyntax.setMixedFractions(enabled);
	}
	
	public void setLists(boolean enabled)
	{
		this.inputSyntax.setLists(enabled);
	}
	
	public void setNoBracketsLists(boolean enabled)
	{
		this.inputSyntax.setNoBracketsLists(enabled);
	}
	
	public void setIntervals(boolean enabled)
	{
		this.inputSyntax.setIntervals(enabled);
	}
	
	public void setRatios(boolean enabled)
	{
		this.inputSyntax.setRatios(enabled);
	}
	
	public void setScientificNotation(boolean enabled)
	{
		this.inputSyntax.setScientificNotation(enabled);
	}
	
	public void setPointSeparator(String value)
	{
		this.inputSyntax.setPointSeparator(value);
	}	
	
	public void setCommaSeparator(String value)
	{
		this.inputSyntax.setCommaSeparator(value);
	}
	
	public void setSpaceSeparator(String value)
	{
		this.inputSyntax.setSpaceSeparator(value);
	}
	
	public void setCompoundAnswers(Array<String> compoundAnswers, String correctValues)
	{
		this.compoundAnswer.setCompoundAnswers(compoundAnswers, correctValues);
	}
	
	public void showAllConstants()
	{
		this.inputSyntax.showAllConstants();
	}
	
	public void showAllFunctions()
	{
		this.inputSyntax.showAllFunctions();
	}
	
	public void showAllUnits()
	{
		this.inputSyntax.showAllUnits();
	}
	
	public void showAllUnitPrefixes()
	{
		this.inputSyntax.showAllUnitPrefixes();
	}
	
	public void setConstants(Array<String> constants, Array<String> constantsBackward)
	{
		this.inputSyntax.setConstants(constants, constantsBackward);
	}
	
	public void setFunctions(Array<String> functions, Array<String> functionsBackward)
	{
		this.inputSyntax.setFunctions(functions, functionsBackward);
	}
	
	public void setUnits(Array<String> units)
	{
		this.inputSyntax.setUnits(units);
	}
	
	public void setUnitPrefixes(Array<String> prefixes)
	{
		this.inputSyntax.setUnitPrefixes(prefixes);
	}
	
	public void showFeaturedSyntaxAssertions(Array<String> tokens)
	{
		this.inputSyntax.showFeaturedSyntaxAssertions(tokens);
	}
	
	/**
	 * Clears an active filter first so the filter's state agrees with the full list shown next.
	 */
	public void showAllSyntaxAssertions()
	{
		if(optionsFilter.isOptionsFiltered())
		{
			optionsFilter.setOptionsFilter(false);
		}
		this.inputSyntax.showAllSyntaxAssertions();
	}
}
