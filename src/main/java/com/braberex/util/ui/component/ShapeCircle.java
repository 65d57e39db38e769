/*
 * Describes a circle by border color, fill color and diameter; each setter stores its value and
 * calls changeState so the change takes effect.
 */
package com.braberex.util.ui.component;

import com.braberex.util.graphics.Color;

public class ShapeCircle extends Component{

	public static final String CLASS_SHAPE_CIRCLE = "shapeCircle";
	
	private Color borderColor;
	private Color fillColor;
	private double diameter;
	
	/**
	 * Defaults are a black border, a white fill and a diameter of 20.0.
	 */
	public ShapeCircle() {
		addClass(CLASS_SHAPE_CIRCLE);
		borderColor = Color.fromText("black"); 
		fillColor = Color.fromText("white");
		diameter = 20.0;
	}
	
	public Color getBorderColor() {
		return borderColor;
	}

	public Color getFillColor() {
		return fillColor;
	}
	
	public double getDiameter() {
		return diameter;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		changeState();
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
		changeState();
	}

	public void setDiameter(double diameter) {
		this.diameter = diameter;
		changeState();
	}
	
}
