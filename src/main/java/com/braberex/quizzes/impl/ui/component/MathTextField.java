package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.HTMLTools;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.util.ui.component.TextField;

/**
* A MathTextField is an text field that can be linked internally to MathML. This means that it represents
* either plain text content, or MathML content.
*
* You just have to call the setValue(String) method to treat it as a TextField, and it will automatically detect
* MathML content to be treated natively. 
*/
public class MathTextField extends TextField
{	
	/**
	 * CSS Class for the MathTextField.
	 */
	public static final String CLASS_MATH_TEXT_FIELD = "mathTextField";
	
	private boolean mathML;
	private boolean graphic;
	
	/**
	* Creates a new MathTextField.
	*/
	public MathTextField()
	{
		super();
		addClass(CLASS_MATH_TEXT_FIELD);		
		// Width -1 together with minimum sizes lets the field stretch while keeping at least
		// 280x50 pixels.
		getStyle().setWidth(-1).setMinWidth(280).setMinHeight(50);
		this.mathML = false;
		this.graphic = false;
	}
	
	/**
	* Returns whether this component currently contains mathML data.
	*/
	public boolean isMathML()
	{
		return mathML;
	}
	
	/**
	* Returns whether this component currently contains graphic construction data.
	*/
	public boolean isGraphic()
	{
		return graphic;
	}

	/**
	* Sets the value of the component. 
	*
	* Note that this component will check whether the content is MathML or regular text, to be treated natively.
	*/
	@Override
	public void setValue(String value)
	{	
		// Dispatches on the detected type; exactly one of the three setters runs, and each one
		// resets both flags.
		HTMLTools html = new HTMLTools();
		
		if (value == null) value = "";
		String type = MathContent.getMathType(value);
		if (type.equals("mathml"))
		{
			// Empty MathML is stored as plain empty text, so isMathML stays false for it.
			if (MathContent.isEmpty(value))
			{
				setTextValue("");
			}
			else 
			{
				 // MathML that holds only tokens is converted to plain text and edited as text
				 // rather than as MathML.
				 if (html.isTokensMathML(value))
				 {
					 setTextValue(html.mathMLToText(value));
				 }
				 else
				 {
					 setMathMLValue(value);
				 }				
			}		
		}
		else if (type.equals("construction"))
		{
			setGraphicValue(value);
		}
		else
		{
			setTextValue(value);
		}
		
	}
	
	protected void setTextValue(String textValue)
	{
		this.graphic = false;
		this.mathML = false;
		super.setValue(textValue);
	}
	
	protected void setMathMLValue(String mathMLValue)
	{
		this.mathML = true;
		this.graphic = false;
		super.setValue(mathMLValue);
	}
	
	protected void setGraphicValue(String graphicValue)
	{
		this.mathML = false;
		this.graphic = true;
		super.setValue(graphicValue);
	}
	
	/**
	 * MathML counts as empty when MathContent finds no content, even if the markup string itself
	 * is not empty.
	 */
	@Override
	public boolean isEmpty()
	{
		String type = MathContent.getMathType(getValue());
		if (type.equals("mathml"))
		{
			return MathContent.isEmpty(getValue());
		}
		else 
		{
			return super.isEmpty();
		}
	}
	
}
