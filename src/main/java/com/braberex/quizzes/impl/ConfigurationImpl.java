package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.Configuration;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.StringBuf;
import com.braberex.system.PropertiesTools;
import com.braberex.system.Storage;
import com.braberex.util.json.JSon;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * The configuration shared by QuizzesImpl and QuizzesBuilder. It starts with the defaults resource
 * and then the settings file configuration.ini, if the classpath has one; later loads and set()
 * override single keys.
 */
public class ConfigurationImpl implements Configuration {

	public static final String DEFAULTS_RESOURCE = "com/braberex/quizzes/impl/defaults.ini";
	public static final String SETTINGS_RESOURCE = "configuration.ini";

	/**
	 * Keys that only the server uses; getJSConfig leaves them out of the browser code.
	 */
	private static final String[] SERVER_KEYS = { "quizzes.cache.dir", "quizzes.imagescache.class",
			"quizzes.variablescache.class", "quizzes.lockprovider.class", "quizzes.accessprovider.class",
			"quizzes.accessprovider.classpath", "quizzes.configuration.file" };

	private static ConfigurationImpl singleton = null;

	private Hash<String> values = new Hash<String>();

	/**
	 * Defaults are loaded first, then configuration.ini, so the file overrides default keys and
	 * the rest keep their defaults. A missing configuration.ini is skipped.
	 */
	protected ConfigurationImpl() {
		load(Storage.loadResource(DEFAULTS_RESOURCE));
		Storage settings = Storage.newResourceStorage(SETTINGS_RESOURCE);
		if (settings.exists())
			load(settings.read());
	}

	/**
	 * Synchronized, so concurrent first calls build one instance and read the resources once.
	 */
	public static synchronized ConfigurationImpl getInstance() {
		if (singleton == null)
			singleton = new ConfigurationImpl();
		return singleton;
	}

	public String get(String key) {
		String value = values.get(key);
		// An unset key reads as "", the same as a key set to empty.
		return value == null ? "" : value;
	}

	/**
	 * A null value unsets the key.
	 */
	public void set(String key, String value) {
		if (value == null)
			values.remove(key);
		else
			values.set(key, value);
	}

	/**
	 * Reads "key = value" lines (Java properties syntax, '#' comments) and sets each key.
	 */
	public void load(String text) {
		Properties properties = PropertiesTools.newProperties();
		try {
			properties.load(new StringReader(text));
		} catch (IOException e) {
			throw new Error(e);
		}
		// Keys in the text override existing ones; other keys keep their values, so successive
		// loads stack.
		values.putAll$(PropertiesTools.fromProperties(properties));
	}

	public void loadFile(String path) {
		load(Storage.loadFile(path));
	}

	/**
	 * JavaScript statements that copy this configuration, without the server-only keys, into the
	 * browser library's configuration.
	 */
	public String getJSConfig() {
		StringBuf js = new StringBuf();
		Iterator<String> keys = values.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// To keep a new server-only key out of the browser, add it to SERVER_KEYS.
			if (java.util.Arrays.asList(SERVER_KEYS).contains(key))
				continue;
			// Each key becomes one set() call on the browser-side ConfigurationImpl singleton; the
			// order follows the Hash iteration.
			js.add("com.braberex.quizzes.impl.ConfigurationImpl.getInstance().set(" + JSon.encode(key) + ", "
					+ JSon.encode(values.get(key)) + ");\n");
		}
		return js.toString();
	}
}
