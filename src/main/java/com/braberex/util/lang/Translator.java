package com.braberex.util.lang;

import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.util.type.Arrays;

/**
 * Translates string ids into the strings of one language. It can be used
 * directly and customized.
 * 
 */
public class Translator implements WordsListener {

	/**
	 * Maps string ids to translated strings. Later entries overwrite earlier ones with the same
	 * id.
	 */
	private Hash<String> strings;
	private String lang;
	private String[] types;

	/* Private in favor of the static factory methods */
	private Translator(String lang, Hash<String> strings) {
		this.lang = lang;
		this.strings = strings;
	}
	
	/**
	 * Returns a Translator with the strings of the input lang.
	 * 
	 * @param lang
	 * @param data The decoded dictionaries, one block per language
	 * @return
	 */
	public static Translator newTranslatorFromArray(String lang, String[][][][] data) {
		Hash<String> h = new Hash<String>();
		int i = 0;
		// Finds the block whose first dictionary starts with the pair ("lang", lang). Every block
		// checked before a match must have that first entry.
		while (i < data.length && !(data[i][0][0][0].equals("lang") && data[i][0][0][1].equals(lang))) {
			i++;
		}
		// If no block matches, the table stays empty and t() returns every id unchanged.
		if (i < data.length) {
			String[][][] obj = data[i];
			for (int j = 0; j < obj.length; j++) {
				String[][] dict = obj[j];
				for (int k = 0; k < dict.length; k++) {
					// The ("lang", lang) pair itself is stored as an entry too.
					h.set(dict[k][0], dict[k][1]);
				}
			}
		}
		return new Translator(lang, h);
	}

	/**
	 * Returns a Translator for a language loaded from a Words object.
	 * 
	 * @param lang
	 * @param words A Words object loaded with the corresponding language resources
	 * @return
	 */
	public static Translator newTranslatorFromWords(String lang, Words words) {
		return newTranslatorFromWordsWithTypes(lang, words, null);
	}
	
	public static Translator newTranslatorFromWordsWithTypes(String lang, Words words, String[] types) {
		Hash<String> strings = new Hash<String>();
		Translator t = new Translator(lang, strings);
		// This must be set before loadLanguage, because loadLanguage calls languageLoaded, which
		// reads types, before it returns.
		t.types = types;
		words.loadLanguage(lang, t);
		return t;
	}

	/**
	 * Returns a Translator for a list of strings as a hash.
	 * 
	 * @param lang
	 * @param data The list of strings as a hash
	 * @return the Translator
	 */
	public static Translator newTranslatorFromHash(String lang, Hash<String> data) {
		// The given hash is stored as is, so later changes to data show up in t().
		return new Translator(lang, data);
	}

	public void languageLoaded(Words words) {
		Iterator<String> it = words.getTypes(lang);
		while (it.hasNext()) {
			String type = it.next();
			// If types is null then accept all, otherwise accept only the allowed types.
			if (types == null || Arrays.containsArray(types, type)) {
				// Ids that appear in several accepted types keep the value from the type iterated
				// last.
				addAll(words.getWords(lang, type), strings);
			}
		}
	}

	private static void addAll(Hash<String> src, Hash<String> dst) {
		Iterator<String> it = src.keys();
		while (it.hasNext()) {
			String key = it.next();
			dst.set(key, src.get(key));
		}
	}

	/**
	 * Translate method implementation
	 * 
	 * @param msg
	 * @return the translation of a string
	 */
	public String t(String msg) {
		// Null and unknown ids are returned as given, so a missing translation shows the id.
		if (msg != null && strings.exists(msg)) {
			msg = strings.get(msg);
		}
		return msg;
	}

	public String getLang() {
		return lang;
	}

	public boolean isEmpty() {
		return !strings.keys().hasNext();
	}
	
	public Iterator<String> keys() {
		return strings.keys();
	}

}
