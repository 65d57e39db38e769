package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.system.Storage;
import com.braberex.util.lang.Translator;
import com.braberex.util.lang.Words;

/**
 * Translates the quizzes strings (the "strings_quizzes" tables the studio uses) into one language.
 * Without a table for the language, every key translates to itself.
 */
public class QuizzesTranslator {

	public static final String RESOURCE = "strings_quizzes";
	public static final String DEFAULT_LANG = "en";

	/**
	 * One translator per language, created on first use and kept for the life of the class.
	 */
	private static Hash<QuizzesTranslator> instances = new Hash<QuizzesTranslator>();

	private Translator translator;

	private QuizzesTranslator(Translator translator) {
		this.translator = translator;
	}

	/**
	 * A null language (e.g. a session that names none) gives the default one.
	 */
	public static synchronized QuizzesTranslator getInstance(String lang) {
		if (lang == null)
			lang = DEFAULT_LANG;
		QuizzesTranslator instance = instances.get(lang);
		if (instance == null) {
			Translator translator;
			// Only the table file of this exact language is checked.
			if (Storage.newResourceStorage(RESOURCE + "." + lang + ".json").exists()) {
				Array<String> langs = new Array<String>();
				langs.push(lang);
				translator = Translator.newTranslatorFromWords(lang, new Words(RESOURCE, langs));
			} else {
				translator = Translator.newTranslatorFromHash(lang, new Hash<String>());
			}
			instance = new QuizzesTranslator(translator);
			// The fallback is cached too, so a table added later is not picked up by this class.
			instances.set(lang, instance);
		}
		return instance;
	}

	public String t(String key) {
		return translator.t(key);
	}
}
