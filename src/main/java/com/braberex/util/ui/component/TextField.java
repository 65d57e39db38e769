package com.braberex.util.ui.component;

public class TextField extends TextComponent
{
	final public static String CLASS_TEXT_FIELD = "textField";
	
	// Magic number used to indicate that the textField has no size specified.
	final public static int NO_SIZE = -1;
	
	private boolean valid;
	private String errorText;
	private boolean required;
	private String helperText;
	
	// Size of the textField. If equal to NO_SIZE then no size has been specified.
	private int size;

	public TextField()
	{
		super();
		addClass(CLASS_TEXT_FIELD);
		
		this.valid = true;
		this.required = false;
		this.errorText = "";
		this.helperText = "";
		// NO_SIZE (-1) is the default, so usesSize starts out false.
		size = NO_SIZE;
	}
	
	public static TextField newWithLabel(String label)
	{
		TextField field = new TextField();
		field.setLabel(label);
		return field;
	}
	public static TextField newWithPlaceholder(String placeholder)
	{
		TextField field = new TextField();
		field.setPlaceholder(placeholder);
		return field;
	}
	public static TextField newWithLabelAndPlaceholder(String label, String placeholder)
	{
		TextField field = new TextField();
		field.setPlaceholder(placeholder);
		field.setLabel(label);
		return field;
	}
	
	public void setValid(boolean valid)
	{
		this.valid = valid;		
	}
	
	public boolean isValid()
	{
		return this.valid;
	}
	
	public boolean isRequired()
	{
		return this.required;
	}
	
	public void setRequired(boolean req)
	{
		this.required = req;
	}
	
	public void setError(String errorText)
	{		
		if( errorText != null)
		{
			// Setting an error while status is already STATUS_ERROR only acts when the message differs,
			// so a later message replaces the shown error text.
			if( getStatus() != STATUS_ERROR || !errorText.equals(this.errorText))
			{
				setStatus( STATUS_ERROR);
				this.errorText = errorText;
				changeState();
			}
		}
		else
		{	
			// Clearing only acts when status is STATUS_ERROR, so a null error leaves any other status
			// untouched and fires no state change.
			if( getStatus() == STATUS_ERROR)
			{
				setStatus( STATUS_INDETERMINATE);
				this.errorText = "";
				changeState();
			}
		}
	}
	
	public void clearError()
	{
		setError(null);
	}
	
	public String getHelperText()
	{
		return this.helperText;
	}
	
	public void setHelperText(String text)
	{
		this.helperText = text;
	}
	
	public String getErrorText()
	{
		return this.errorText;
	}
	
	public boolean usesSize()
	{
		// Returns true when a size has been set; a field built by the
		// constructor reports false until setSize is called with a value other than NO_SIZE.
		return this.size != NO_SIZE;
	}
	
	public void setSize(int size)
	{
		this.size = size;
		// Unlike the other setters here, a size change notifies listeners through changeState.
		changeState();
	}
	
	public int getSize()
	{
		return this.size;
	}
}
