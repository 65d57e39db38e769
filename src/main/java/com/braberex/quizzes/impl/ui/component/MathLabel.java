package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.MathContent;
import com.braberex.util.ui.component.Label;

/**
* A MathLabel is a label that can contain either plain text or MathML.
*/
public class MathLabel extends Label
{
	
	/**
	 * Both flags are recomputed on every setText, so they always describe the current text; at
	 * most one of them is true.
	 */
	private boolean mathML;
	private boolean graphic;
	
	/**
	 * The special MathLabel class that determines that this is a MathML component.
	 */
	public static final String CLASS_MATH_LABEL = "mathLabel";
	
	/**
	* Creates and returns a MathLabel with the given text.
	*/
	public static MathLabel newWithText(String text)
	{
		MathLabel l = new MathLabel();
		l.setText(text);
		return l;
	}
	
	/**
	* Creates and returns a MathLabel displaying the given important text.
	*/
	public static MathLabel newImportantWithText(String text)
	{
		MathLabel label = MathLabel.newWithText(text);
		label.addClass("labelImportant");
		return label;
	}
		
	/**
	* Creates and returns a MathLabel displaying the given title text.
	*/
	public static MathLabel newHeaderWithText(String text)
	{
		MathLabel label = MathLabel.newWithText(text);
		label.addClass("labelHeader");
		return label;
	}

	/**
	* Creates and returns a MathLabel displaying the given tiny text.
	*/
	public static MathLabel newTinyWithText(String text)
	{
		MathLabel label = MathLabel.newWithText(text);
		label.addClass("labelTiny");
		return label;
	}
	
	/**
	* Creates an empty MathLabel.
	*/
	public MathLabel()
	{
		super();
		addClass(CLASS_MATH_LABEL);
		this.mathML = false;
		this.graphic = false;
	}

	/**
	* Sets the text of the label, which may be plain text, MathML or a graphic construction.
	* @param val The new text value.
	*/
	@Override
	public void setText(String val)
	{
		// Null is treated as empty text, so the label never stores null and both flags end up
		// false.
		if (val == null) val = "";
		String type = MathContent.getMathType(val);
		// Empty text is never flagged as MathML or construction, whatever type getMathType reports
		// for it.
		this.mathML = !val.equals("") && type.equals("mathml");
		this.graphic = !val.equals("") && type.equals("construction");
		super.setText(val);
	}

	
	/**
	* Returns wether the content of this MathLabel is MathML content.
	*/
	public boolean isMathML()
	{
		return mathML;
	}
	
	/**
	* Returns wether the content of this MathLabel is a graphic construction.
	*/
	public boolean isGraphic()
	{
		return graphic;
	}
}
