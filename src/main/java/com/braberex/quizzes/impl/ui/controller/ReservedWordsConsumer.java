/*
 * Contract for receiving editor parameters and supplying the grammar URL.
 */
package com.braberex.quizzes.impl.ui.controller;

import com.braberex.std.Hash;

public interface ReservedWordsConsumer {

	public void setMathtypeParameters(Hash<String> p);
	public String getGrammarUrl();
	
}
