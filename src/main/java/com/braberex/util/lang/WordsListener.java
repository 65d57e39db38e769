package com.braberex.util.lang;

/**
 * This interface is used to notify when a language is loaded
 * 
 */
public interface WordsListener {
	/**
	 * Called once w holds the language, whether it was just read or already cached.
	 */
	public void languageLoaded(Words w);
}
