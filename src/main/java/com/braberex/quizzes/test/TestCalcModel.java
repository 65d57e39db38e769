/*
 * Stands in for the calculator model in tests. It holds one XML document and notifies each
 * registered listener when setXml replaces it. The variable and function name lists start empty
 * and are returned unchanged for any period, and actions are ignored.
 */
package com.braberex.quizzes.test;

import com.braberex.calc.CalcModel;
import com.braberex.calc.CalcModelListener;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;

public class TestCalcModel implements CalcModel {
	
	private String xml;
	private Array<String> variableNames;
	private Array<String> functionNames;
	private Array<CalcModelListener> listeners = new Array<CalcModelListener>();
	
	public TestCalcModel() {
		variableNames = new Array<String>();
		functionNames = new Array<String>();
		reset();
	}

	public void actionWithParams(String action, Hash<Object> p) {

	}

	public void addCalcModelListener(CalcModelListener pl) {
		listeners.push(pl);
	}

	public Array<String> getFunctionNames(int period) {
		return functionNames;
	}

	public String getXml() {
		return xml;
	}

	public Array<String> getVariableNames(int period) {
		return variableNames;
	}

	public void reset() {
		// Restores the fixed starting document without notifying listeners, unlike setXml.
		xml = "<wiriscalc version=\"3.1\"><title><math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mtext>Calc&#xa0;sin&#xa0;t\u00edtulo</mtext></math></title><properties><property name=\"lang\">es</property></properties><session version=\"3.0\" lang=\"es\"><task><title><math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mtext>Hoja\u00a01</mtext></math></title><group><command><input><math xmlns=\"http://www.w3.org/1998/Math/MathML\"/></input></command></group></task></session></wiriscalc>";
	}

	public void setXml(String xml) {
		this.xml = xml;
		// Listeners run in registration order after the new XML is stored, so getXml already
		// returns the new value when they call it.
		Iterator<CalcModelListener> it = listeners.iterator();
		while(it.hasNext()) {
			it.next().contentChanged(this);
		}
	}
}
