package com.braberex.util.lang;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.system.Storage;
import com.braberex.util.json.JSon;

/**
 * A class to load translation resources files. 
 * Basically a language is an array of strings indexed by id and grouped in blocks (types).
 *
 */
public class Words {
	private String resource;
	private Array<String> available; // The list of available languages. i.e. locale like en,fr,es...

	/**
	 * The cache, a hash indexed by resource, then by language, then by type of string, then by string id.
	 * If any language is already loaded, it is not loaded again.
	 */
    private static Hash<Hash<Hash<Hash<String>>>> words = new Hash<Hash<Hash<Hash<String>>>>();
	/**
	 * One lock guards the static cache shared by every Words instance.
	 */
	private static Object thisLock = new Object();
	
	public Words(String resource, Array<String> available) {
		this.resource = resource;
		this.available = available;
		init();
	}

	public void init() {
		synchronized (thisLock)
		{
			if (!words.exists(resource)) {
				words.set(resource, new Hash<Hash<Hash<String>>>());
			}
		}
	}
	
	public void loadLanguage(String lang, WordsListener listener) {
		synchronized (thisLock) {
			// The resource file is read only on the first load of a language for this resource.
			// Later calls reuse the cached table.
			if (!words.get(resource).exists(lang)) {
				Storage sto = Storage.newResourceStorage(getWordsResourceName(lang));
				if (!sto.exists()) {
					// Nothing is cached on failure, so a later call tries the read again.
					throw new Error("Language resource \"" + lang + "\" not found.");
				}
				Hash<Hash<String>> dic = (Hash<Hash<String>>) JSon.decode(sto.read());
				words.get(resource).set(lang, dic);
			}
		}

		// Called outside the lock, so listener work does not hold up other threads loading
		// languages.
		listener.languageLoaded(this);
	}

	public Iterator<String> getTypes(String lang) {
		// Valid only after loadLanguage has run for lang on this resource.
		Hash<Hash<String>> h = words.get(resource).get(lang);
		if (h == null) {
			throw new Error("Language \"" + lang + "\" not loaded.");
		} else {
			return h.keys();
		}
	}

	public Hash<String> getWords(String lang, String type) {
		Hash<Hash<String>> h = words.get(resource).get(lang);
		if (h == null) {
			throw new Error("Language \"" + lang + "\" not loaded.");
		} else {
			return h.get(type);
		}
	}

	private String getWordsResourceName(String lang) {
		// For example, resource "strings" and lang "en" give "strings.en.json".
		return resource + "." + lang + ".json";
	}

	public Array<String> getAvailableLanguages() {
		return available;
	}

}
