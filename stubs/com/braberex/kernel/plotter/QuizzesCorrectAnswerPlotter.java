// Stand-in for the plotter's correct-answer interface (an outside component that is not in this
// repository). Only the members that the project's files call.
package com.braberex.kernel.plotter;

import com.braberex.std.Array;

public interface QuizzesCorrectAnswerPlotter {
	Array<String> getElementsToGrade(boolean checkForm, boolean checkVisual, boolean checkDefaults);
}
