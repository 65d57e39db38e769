/*
 * Runs one locked read, increment and write on a single shared variable, then prints the new value
 * and unlocks.
 */
package com.braberex.quizzes.test;

import com.braberex.quizzes.impl.SharedVariables;
import com.braberex.std.Std;

public class LockTester {

	public static final String VAR_TESTLOCKVARIABLES = "testlockvariables";
	
	public LockTester() {
		
	}
	
	private void run() {
		SharedVariables v = new SharedVariables();
		v.lockVariable(VAR_TESTLOCKVARIABLES);
		String a = v.getVariable(VAR_TESTLOCKVARIABLES);
		int n = 0;
		// A missing variable counts as 0, so the first run stores and prints 1.
		if (a != null) {
			n = Std.parseInt(a);
		}
		++n;		
		v.setVariable(VAR_TESTLOCKVARIABLES, n + "");
		Std.trace(n + "");
		v.unlockVariable(VAR_TESTLOCKVARIABLES);
	}
	
	public static void main(String args[]) throws Exception {
		LockTester tester = new LockTester();
		tester.run();
	}
}
