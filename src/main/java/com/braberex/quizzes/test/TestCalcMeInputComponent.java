/*
 * Wraps a CalcMe input widget for tests by giving it a new TestCalcModel as its calculator when
 * the wrapper is constructed.
 */
package com.braberex.quizzes.test;

import com.braberex.calc.CalcModel;
import com.braberex.quizzes.impl.ui.component.CalcMeInputComponent;
import com.braberex.util.test.TestComponent;

public class TestCalcMeInputComponent extends TestComponent {

	private CalcModel calc;
	private CalcMeInputComponent calcMe;

	public TestCalcMeInputComponent(CalcMeInputComponent calcMe) {
		this.calcMe = calcMe;
		calc = new TestCalcModel();
		this.calcMe.setCalcMe(calc);
	}
}
