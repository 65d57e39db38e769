package com.braberex.util.lang;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Std;
import com.braberex.std.StringTools;
import com.braberex.util.type.Arrays;

public class WordsTranslatorContainer implements TranslatorProvider {
	private Words words;
	private String defLang;
	private Hash<Translator> languages;
	private Array<String> languageList = null;
	private String[] types;

	/* Private in favor of the static factory methods */
	private WordsTranslatorContainer() {
		defLang = null;
	}

	/**
	 * Returns a TranslatorContainer from a Words
	 */
	public static WordsTranslatorContainer newTranslatorContainerFromWords(Words words, String defLang) {
		return newTranslatorContainerFromWordsWithTypes(words, defLang, null);
	}
	
	public static WordsTranslatorContainer newTranslatorContainerFromWordsWithTypes(Words words, String defLang, String[] types) {
		WordsTranslatorContainer t = new WordsTranslatorContainer();
		t.words = words;
		// Needs words set first, because it reads the available languages through it.
		t.setDefLang(defLang);
		t.types = types;
		return t;
	}

	/**
	 * Set the default language by checking if it is available.
	 * In case there are no available languages, it fails here
	 * 
	 * @param lang
	 */
	private void setDefLang(String lang) {
		Array<String> languages = getAvailableLanguages();
		// Fallback order: the requested language, then "en", then the first available one.
		if (Arrays.contains(languages, lang)) defLang = lang; // The lang is available, go on
		else if (Arrays.contains(languages, "en")) defLang = "en"; // English is a good bet
		else if (languages.length() > 0) defLang = languages.$(0); // Choose any language
		else throw new Error("There are no available languages.");
	}

	public Array<String> getAvailableLanguages() {
		if (languageList == null) {
			// Read from Words once and reused afterwards.
			languageList = words.getAvailableLanguages();
		}
		return languageList;
	}

	/**
	 * Normalize user languages. E.g. si-LK must be converted into si_lk
	 * 
	 * @param lang
	 * @return
	 */
	public static String normalizeLangString(String lang) {
		// For example, " si-LK " becomes "si_lk".
		return StringTools.replace(StringTools.trim(lang).toLowerCase(), "-", "_");
	}

	
	public static boolean hasRootLanguage(String lang) {
		// True for any code with an underscore, such as "si_lk".
		return lang.indexOf("_") != -1;
	}
	
	public static String getRootLanguage(String lang) {
		// For example, "si_lk" gives "si". Call only when hasRootLanguage is true.
		return Std.substr(lang, 0, lang.indexOf("_"));
	}
	
	// Check if a lang exists in languages
	public String getAvailableLang(String lang) {
		Array<String> languages = getAvailableLanguages();
		// Normalizing first lets "en-US" and "EN_us" resolve to the same entry.
		lang = normalizeLangString(lang);
		// Test if lang is available, if yes, return lang
		if (Arrays.contains(languages, lang)) {
			return lang;
		}
		// Test if short lang is available, if yes, return short lang
		if (hasRootLanguage(lang)) {
			String shortLang = getRootLanguage(lang);
			if (Arrays.contains(languages, shortLang)) {
				return shortLang;
			}
		}
		// Check if default lang is available
		if (Arrays.contains(languages, defLang)) {
			return defLang;
		}
		throw new Error("Default language " + defLang + " is not available.");
	}

	// Get the Translator for a lang
	public Translator getTranslator(String lang) {
		if (languages == null) {
			// Created on first use.
			languages = new Hash<Translator>();
		}
		// Resolves to the exact code, then its root, then defLang, so the cache key is always an
		// available code.
		lang = getAvailableLang(lang);
		if (!languages.exists(lang)) {
			// Built once per resolved language and kept for the life of the container.
			Translator t = Translator.newTranslatorFromWordsWithTypes(lang, words, types);
			languages.set(lang, t);
		}
		return languages.get(lang);
	}

}
