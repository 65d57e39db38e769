/*
 * Declares a single lookup that returns a Translator for a language code.
 */
package com.braberex.util.lang;

public interface TranslatorProvider {
	Translator getTranslator(String lang);
}
