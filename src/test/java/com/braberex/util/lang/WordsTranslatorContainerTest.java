/*
 * Checks translator lookup from a Words resource with English and Spanish. It covers a regional
 * tag, an unlisted language and a key that is missing.
 */
package com.braberex.util.lang;

import static org.junit.Assert.assertEquals;

import com.braberex.util.type.Arrays;

import org.junit.Test;

public class WordsTranslatorContainerTest
{
	@Test
	public void translatesWithLanguageFallback()
	{
		Words words = new Words("lang-test/words", Arrays.fromCSV("en,es"));
		WordsTranslatorContainer container = WordsTranslatorContainer.newTranslatorContainerFromWords(words, "en");
		// "es-AR" falls back to "es". The unlisted "fr" falls back to the default "en". A missing
		// key comes back as itself.
		assertEquals("Hola", container.getTranslator("es-AR").t("hello"));
		assertEquals("Hello", container.getTranslator("fr").t("hello"));
		assertEquals("missing", container.getTranslator("es").t("missing"));
	}
}
