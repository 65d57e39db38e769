/*
 * Exercises the process-wide configuration: built-in defaults, reading an ini file, overriding and
 * removing values with set, and building the browser script. The same object is reached through
 * both the facade and the builder, so every key this test adds is removed in the finally block to
 * keep later tests unaffected.
 */
package com.braberex.quizzes.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.braberex.quizzes.api.Configuration;
import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.api.QuizzesBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigurationImplTest {

	@Test
	public void readSetAndLoadFromFile() throws Exception {
		Configuration config = Quizzes.getInstance().getConfiguration();
		// The builder and the facade share one configuration.
		assertSame(config, QuizzesBuilder.getInstance().getConfiguration());
		// Defaults come from the resource shipped with the code; unset keys read as "".
		assertEquals("/WEB-INF/configuration.ini", config.get("quizzes.configuration.file"));
		assertEquals("", config.get("quizzes.test.unset"));

		File file = File.createTempFile("quizzes", ".ini");
		try {
			// The file holds a comment line, spaces around "=", a space inside a value and a
			// non-ASCII character encoded as UTF-8. The asserts below show that comment lines are
			// skipped, only the ends of keys and values are trimmed, and the file is decoded as
			// UTF-8.
			Files.write(file.toPath(), "# comment\nquizzes.test.a = x y\nquizzes.test.b=\u00e9\n".getBytes(StandardCharsets.UTF_8));
			((ConfigurationImpl) config).loadFile(file.getPath());
			assertEquals("x y", config.get("quizzes.test.a"));
			assertEquals("\u00e9", config.get("quizzes.test.b"));

			config.set("quizzes.test.a", "z");
			assertEquals("z", config.get("quizzes.test.a"));
			// Setting null removes the key instead of storing null, so it reads as "" and not as
			// the file's "x y".
			config.set("quizzes.test.a", null);
			assertEquals("", config.get("quizzes.test.a"));

			// The browser gets the configuration without the server-only keys.
			String js = ((ConfigurationImpl) config).getJSConfig();
			assertTrue(js.contains("\"quizzes.test.b\""));
			// The cache directory key is one of the keys left out of the script.
			assertFalse(js.contains("quizzes.cache.dir"));
		} finally {
			// Only b needs clearing here because a was already set to null above.
			config.set("quizzes.test.b", null);
			file.delete();
		}
	}
}
