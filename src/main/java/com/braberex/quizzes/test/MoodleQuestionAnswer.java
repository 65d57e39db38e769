package com.braberex.quizzes.test;

import com.braberex.std.Std;

/**
 * One possible answer of a Moodle question, with its text, feedback and grade fraction.
 */
public class MoodleQuestionAnswer {

	//Each answer represent a possible assesment. Answers texts and feedbacks stored here allow the question assesment.
	private String text;
	private String feedback; 
	private double fraction;

	public MoodleQuestionAnswer(){
		
	}
	
	public void addText(String value){
		this.text = MoodleQuestionTest.unHtmlEntities(value);
	}
	
	public String getText(){
		return text;
	}
	
	public void addFeedback(String value){
		this.feedback = MoodleQuestionTest.getText(value);
	}
	
	public String getFeedback(){
		return feedback;
	}
	
	public void setFraction(String value){
		// Compared against 99.99 elsewhere, so the fraction is on a 0–100 scale.
		this.fraction = Std.parseFloat(value);
	}
	
	public double getFraction(){
		return fraction;
	}
	
	/**
	 * Setters named after XML content; the loader may call them, so they exist even when the value
	 * is discarded.
	 */
	public void setValue(String value){
		// Ignored.
	}
	
	public void setFormat(String format){
		// Ignored.
	}

}
