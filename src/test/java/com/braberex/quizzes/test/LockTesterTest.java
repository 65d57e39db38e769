package com.braberex.quizzes.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.braberex.quizzes.impl.QuizzesImpl;

/**
 * LockTester keeps its counter in the variables cache (quizzes.cache.dir): each run prints the
 * next value.
 */
public class LockTesterTest {

	/**
	 * One folder for both tests, deleted after the class.
	 */
	@ClassRule
	public static TemporaryFolder cache = new TemporaryFolder();

	/**
	 * Restoring System.out in finally keeps a failure from leaving it redirected. Anything printed
	 * besides the single number makes parseInt fail.
	 */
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

	@Test
	public void concurrentRunsPrintEachValueOnce() throws Exception {
		// Rounds of separate processes, as the program is run, in a folder of their own: the
		// counter must reach the number of runs with no value printed twice.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), LockTester.class.getName()).directory(cache.newFolder());
		List<Integer> expected = new ArrayList<Integer>();
		List<Integer> printed = new ArrayList<Integer>();
		// Worked numbers: 8 rounds of 16 processes make 128 runs, so the sorted output must be
		// exactly 1..128. All 16 processes of a round start before any output is read.
		for (int round = 0; round < 8; round++) {
			List<Process> processes = new ArrayList<Process>();
			for (int i = 0; i < 16; i++)
				processes.add(builder.start());
			for (Process process : processes) {
				// readAllBytes blocks until the process closes its output.
				printed.add(Integer.parseInt(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim()));
				expected.add(expected.size() + 1);
			}
		}
		// The order processes are read in says nothing about the order they took the lock, so the
		// values are sorted first.
		Collections.sort(printed);
		assertEquals(expected, printed);
	}
}
