/*
 * Declares a model that runs named actions with parameters, reads and writes an XML string,
 * resets, takes listeners and lists names by level.
 */
package com.braberex.calc;

import com.braberex.std.Array;
import com.braberex.std.Hash;

public interface CalcModel 
{
	void actionWithParams(String action, Hash<Object> params);
	void setXml(String xml);
	String getXml();
	void reset();
	void addCalcModelListener(CalcModelListener listener);

	Array<String> getVariableNames(int level);
	Array<String> getFunctionNames(int level);
}
