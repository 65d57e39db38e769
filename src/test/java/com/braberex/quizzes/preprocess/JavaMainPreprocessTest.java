/*
 * Checks JavaMainPreprocess.main through its arguments: configurejs wraps a script with the
 * configuration loaded from an ini file, setresourcesurl rewrites ${resource ...} tags in files
 * under a folder, and too few arguments print the usage. Before each run, sample inputs are copied
 * from the classpath into a per-test temporary folder. Because main loads the ini into the
 * configuration shared through QuizzesBuilder, three keys are saved before every test and put back
 * after it.
 */
package com.braberex.quizzes.preprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braberex.quizzes.api.Configuration;
import com.braberex.quizzes.api.QuizzesBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both operations on the sample input under src/test/resources/preprocess, and the usage path.
 */
public class JavaMainPreprocessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Keys set by the sample quizzes.ini; the configuration is shared, so they are put back afterwards.
	private static final String[] KEYS = { "quizzes.version", "quizzes.resources.static", "quizzes.proxy.url" };
	/**
	 * This is the one configuration that main writes into, so values set here or by the ini
	 * outlive the test unless they are restored.
	 */
	private Configuration config = QuizzesBuilder.getInstance().getConfiguration();
	private String[] saved = new String[KEYS.length];

	@Before
	public void saveConfig() {
		for (int i = 0; i < KEYS.length; i++)
			saved[i] = config.get(KEYS[i]);
	}

	@After
	public void restoreConfig() {
		// A key that read back as empty is set to null rather than to the empty string.
		for (int i = 0; i < KEYS.length; i++)
			config.set(KEYS[i], saved[i].isEmpty() ? null : saved[i]);
	}

	/**
	 * Copies the resource /preprocess/<name> to the same relative path under the temporary folder.
	 * The mkdirs call is needed for names that include a folder, such as site/style.css.
	 */
	private File sample(String name) throws IOException {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/preprocess/" + name)) {
			Files.write(f.toPath(), in.readAllBytes());
		}
		return f;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void configureJsWrapsTheInputWithTheLoadedConfiguration() throws IOException {
		File js = sample("quiz.js");
		File out = new File(tmp.getRoot(), "quizzes.js");
		// The arguments are the operation, the input script, the output file and the ini to load.
		JavaMainPreprocess.main(new String[] { "configurejs", js.getPath(), out.getPath(), sample("quizzes.ini").getPath() });
		String code = read(out);
		assertTrue(code.startsWith("(function(){\n" + read(js) + "\n"));
		// The file loaded through QuizzesBuilder is the configuration the generated code copies.
		assertTrue(code.contains("ConfigurationImpl.getInstance().set(\"quizzes.version\", \"1.2.0\");\n"));
		assertTrue(code.endsWith("com.braberex.quizzes.JsQuizzesFilter.main();\n})();"));
	}

	@Test
	public void setResourcesUrlRewritesCssAndHtmlUnderTheFolder() throws IOException {
		File css = sample("site/style.css");
		File html = sample("site/index.html");
		File sub = new File(css.getParentFile(), "sub");
		sub.mkdirs();
		// Nested file: a name with '/' is rejected and an unterminated tag stays; other files are skipped.
		Files.write(new File(sub, "a.html").toPath(), "${resource ../x.css} ${resource b.png} ${resource c.png".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(sub, "a.js").toPath(), "${resource b.png}".getBytes(StandardCharsets.UTF_8));

		// Processes the whole site folder, including sub, with the version 1.2.0 taken from the
		// sample ini.
		JavaMainPreprocess.main(new String[] { "setresourcesurl", css.getParent(), sample("quizzes.ini").getPath() });

		assertTrue(read(css).contains("url(plotter_loading.png?v=1.2.0)"));
		assertTrue(read(html).contains("href=\"quizzes.css?v=1.2.0\""));
		// Worked case: ${resource b.png} becomes b.png?v=1.2.0, while the ../x.css tag and the
		// unclosed c.png tag are left exactly as written.
		assertEquals("${resource ../x.css} b.png?v=1.2.0 ${resource c.png", read(new File(sub, "a.html")));
		assertEquals("${resource b.png}", read(new File(sub, "a.js")));

		// Without resources.static the names become resource service queries.
		config.set("quizzes.resources.static", "false");
		Files.write(new File(sub, "a.html").toPath(), "${resource b.png}".getBytes(StandardCharsets.UTF_8));
		// No ini is passed this time, so the appended version 1.2.0 is the one still in the
		// configuration from the earlier call.
		JavaMainPreprocess.main(new String[] { "setresourcesurl", sub.getPath() });
		assertEquals("?service=resource&name=b.png&v=1.2.0", read(new File(sub, "a.html")));
	}

	@Test
	public void tooFewArgumentsPrintTheUsageOnce() {
		// The cases are no arguments, configurejs without its output and ini, and setresourcesurl
		// without a folder.
		String[][] runs = { {}, { "configurejs", "in.js" }, { "setresourcesurl" } };
		PrintStream stdout = System.out;
		try {
			for (String[] args : runs) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				System.setOut(new PrintStream(buf, true));
				JavaMainPreprocess.main(args);
				String printed = buf.toString();
				// Equal first and last positions mean the usage line is printed at most once; the
				// next check rules out it being missing.
				assertEquals(printed, printed.indexOf("setresourcesurl <dir>"), printed.lastIndexOf("setresourcesurl <dir>"));
				assertTrue(printed, printed.contains("setresourcesurl <dir>"));
			}
		} finally {
			// This runs even when an assertion fails, so later tests print to the real output.
			System.setOut(stdout);
		}
	}
}
