package com.braberex.util.ui.component;

import com.braberex.std.Hash;

public class FormulaViewer extends Component {
	/**
	 * The formulaViewer class.
	 */
	public static final String CLASS_FORMULA_VIEWER = "formulaViewer";

	/**
	 * Null until set; setMathML treats null as a real value that can be changed to or from.
	 */
	private String mathML;
	private Hash<String> parameters;

	public FormulaViewer() {
		addClass(CLASS_FORMULA_VIEWER);
		mathML = null;
	}

	/**
	 * Returns the parameters used to display the MathML.
	 */
	public Hash<String> getParameters() {
		return parameters;
	}

	/**
	 * Returns the MathML displayed.
	 */
	public String getMathML() {
		return mathML;
	}

	/**
	 * Sets the parameters to display the MathML.
	 */
	public void setParameters(Hash<String> parameters) {
		this.parameters = parameters;
		// The map is stored as given, not copied, so later changes to the caller's map are seen
		// without a state change.
		changeState();
	}

	/**
	 * Sets a parameter to display the MathML.
	 * 
	 * @param name
	 *            The name of the parameter.
	 * @param value
	 *            The value.
	 */
	public void setParameter(String name, String value) {
		// Created lazily, so getParameters stays null until a parameter or a map is set.
		if (parameters == null) {
			parameters = new Hash<String>();
		}
		parameters.set(name, value);
		changeState();
	}

	/**
	 * Sets the MathML to display in the viewer.
	 * 
	 * @param mathML
	 *            The MathML to be displayed.
	 */
	public void setMathML(String mathML) {
		// Changes state only when the value really differs, null included; setting the same MathML
		// again does nothing.
		if (mathML != null && !mathML.equals(this.mathML)
				|| mathML == null && this.mathML != null) {
			this.mathML = mathML;
			changeState();
		}
	}

}
