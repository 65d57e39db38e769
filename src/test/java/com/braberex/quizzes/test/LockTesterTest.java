package com.braberex.quizzes.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.braberex.quizzes.impl.QuizzesImpl;

/**
 * LockTester keeps its counter in the variables cache (quizzes.cache.dir): each run prints the
 * next value.
 */
public class LockTesterTest {

	@ClassRule
	public static TemporaryFolder cache = new TemporaryFolder();

	private static int run() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			LockTester.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		return Integer.parseInt(new String(captured.toByteArray(), StandardCharsets.UTF_8).trim());
	}

	@Test
	public void twoRunsPrintConsecutiveValues() throws Exception {
		// The cache and lock provider are made on first use; if another test made them already,
		// the counter goes on from where it is.
		QuizzesImpl.getInstance().getConfiguration().set("quizzes.cache.dir", cache.getRoot().getPath());
		int first = run();
		assertEquals(first + 1, run());
	}
}
