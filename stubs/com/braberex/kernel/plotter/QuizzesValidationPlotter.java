// Stand-in for the plotter's validation interface (an outside component that is not in this
// repository). Only the members that the project's files call.
package com.braberex.kernel.plotter;

import com.braberex.util.geometry.GeometryElementSummary;

public interface QuizzesValidationPlotter {
	GeometryElementSummary getElementSummary(String id);
	void setElementTolerance(String elementId, double tolerance);
	void setElementTolerances(double tolerance);
	void focusElement(String elementId);
	void unfocusElement(String elementId);
}
