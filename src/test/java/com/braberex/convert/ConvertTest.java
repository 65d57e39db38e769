/*
 * Runs the Java-to-Ruby converter end to end and checks its output as text. Each test writes Java
 * sources under a folder from the temporary-folder rule and calls Main.main with --list on that
 * folder and --output on a sibling out folder. It then reads the generated .rb files back and
 * looks for fragments, where indentation and line breaks are part of each match. convert wraps
 * that flow for a single file, while the folder test also passes --moduleBraberex and checks
 * boot.rb.
 */
package com.braberex.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertTest {

	/**
	 * JUnit gives each test method a fresh temporary root and deletes it afterwards, so the fixed
	 * names src and out never meet files from another test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parent folders are created first so package paths such as sample/geo/Shape.java can be
	 * written. Lines are joined with \n, with no trailing newline, and encoded as UTF-8.
	 */
	private void writeSource(File root, String path, String... lines) throws IOException {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Fails the test with "<path> missing" when the converter produced no such file. CRLF is
	 * folded to LF so the \n-based contains checks hold whatever line endings were written.
	 */
	private String read(File out, String path) throws IOException {
		File f = new File(out, path);
		assertTrue(path + " missing", f.isFile());
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
	}

	/** Converts one source file alone and returns its Ruby text. */
	private String convert(String path, String... lines) throws IOException {
		// Call convert at most once per test, because newFolder("src") throws when the folder
		// already exists.
		File src = tmp.newFolder("src");
		writeSource(src, path, lines);
		File out = new File(tmp.getRoot(), "out");
		Main.main(new String[] {"--list", src.getPath(), "--output", out.getPath()});
		// The expected output path mirrors the source path with .java replaced by .rb, for example
		// calc/Bits.java gives calc/Bits.rb.
		return read(out, path.replace(".java", ".rb"));
	}

	@Test
	public void convertsFolderToRubyFilesAtPackagePaths() throws IOException {
		File src = tmp.newFolder("src");
		writeSource(src, "sample/geo/Shape.java",
				"package sample.geo;",
				"public interface Shape { int area(); }");
		writeSource(src, "sample/geo/Square.java",
				"package sample.geo;",
				"public class Square implements Shape {",
				"  public static final int SIDES = 4;",
				"  private int side;",
				"  public Square(int side) { this.side = side; }",
				"  public int area() {",
				"    int total = 0;",
				"    for (int i = 0; i < side; i++) { total = total + side; }",
				"    return total;",
				"  }",
				"  public static String describe(int n) { return \"area \" + n; }",
				"  public String label() { return describe(area()); }",
				"}");
		writeSource(src, "sample/report/Report.java",
				"package sample.report;",
				"import sample.geo.Square;",
				"public class Report {",
				"  public static int run() { return new Square(3).area(); }",
				"}");
		File out = new File(tmp.getRoot(), "out");

		// With --moduleBraberex Geo, both boot.rb and each converted file are expected to open
		// with "module Geo".
		Main.main(new String[] {"--list", src.getPath(), "--output", out.getPath(), "--moduleBraberex", "Geo"});

		String boot = read(out, "boot.rb");
		assertTrue(boot, boot.startsWith("module Geo\n"));
		// boot.rb is expected to load the package folder sample/geo with require_all.
		assertTrue(boot, boot.contains("require_all 'sample/geo'\n"));

		String shape = read(out, "sample/geo/Shape.rb");
		assertTrue(shape, shape.startsWith("module Geo\n"));
		// The Java interface Shape is expected to become a Ruby module named ShapeInterface.
		assertTrue(shape, shape.contains("module ShapeInterface\n"));

		String square = read(out, "sample/geo/Square.rb");
		// Because Square implements Shape, its file must require Shape.rb before the class and
		// pull in ShapeInterface with extend.
		assertTrue(square, square.contains("require('sample/geo/Shape.rb')\n    class Square\n    extend ShapeInterface\n"));
		assertTrue(square, square.contains("SIDES = 4\n"));
		assertTrue(square, square.contains("attr_accessor :side\n"));
		// The constructor becomes initialize, and it calls super() before the field assignment.
		assertTrue(square, square.contains("def initialize(side)\n            super()\n            self.side = side\n        end\n"));
		// The bound i < side becomes the inclusive range 0..@side - 1. Fields read inside methods
		// take @, while locals such as total and i stay bare.
		assertTrue(square, square.contains("for i in 0..@side - 1\n                total = total + @side\n"));
		// A static method becomes self.describe, and the int in the string concatenation gets
		// .to_s.
		assertTrue(square, square.contains("def self.describe(n)\n            return \"area \" + n.to_s\n"));
		// A static method called from an instance method is expected to be qualified with the
		// class name.
		assertTrue(square, square.contains("return Square.describe(area())\n"));

		String report = read(out, "sample/report/Report.rb");
		// The cross-package import of sample.geo.Square becomes a require of that class's .rb
		// path.
		assertTrue(report, report.contains("require('sample/geo/Square.rb')\n"));
		// Object creation becomes Square.new(3), and the chained method call uses ::.
		assertTrue(report, report.contains("return Square.new(3)::area()\n"));
		String[] geo = new File(out, "sample/geo").list();
		// File.list gives no fixed order, so the names are sorted before the exact comparison. The
		// comparison also proves that no other files landed in sample/geo.
		Arrays.sort(geo);
		assertEquals("[Shape.rb, Square.rb]", Arrays.toString(geo));
	}

	@Test
	public void fieldInitialValuesGoToEveryNewInstance() throws IOException {
		File src = tmp.newFolder("src");
		writeSource(src, "shop/Item.java",
				"package shop;",
				"public class Item {",
				"  public Item(String name) { this.name = name; }",
				"  private String name;",
				"  private int quantity = 2;",
				"  private static int count = 0;",
				"}");
		writeSource(src, "shop/Bag.java",
				"package shop;",
				"public class Bag { int size = 3; }");
		File out = new File(tmp.getRoot(), "out");

		Main.main(new String[] {"--list", src.getPath(), "--output", out.getPath()});

		String item = read(out, "shop/Item.rb");
		// The initializer quantity = 2 is expected first in initialize, ahead of super(), even
		// though the Java constructor is declared above the fields.
		assertTrue(item, item.contains("def initialize(name)\n            @quantity = 2\n            super()\n"));
		// The static field becomes the class variable @@count, followed by a self.count reader.
		assertTrue(item, item.contains("@@count = 0\n        def self.count\n"));
		String bag = read(out, "shop/Bag.rb");
		// Bag declares no constructor, yet an initialize() is expected that sets @size = 3 before
		// super().
		assertTrue(bag, bag.contains("def initialize()\n            @size = 3\n            super()\n"));
	}

	@Test
	public void compoundAssignmentsKeepTheirOperator() throws IOException {
		String bits = convert("calc/Bits.java",
				"package calc;",
				"public class Bits {",
				"  public int mix(int a) { a *= 2; a |= 8; return a; }",
				"}");
		// Compound operators such as *= and |= must stay compound rather than be expanded into a =
		// a * 2.
		assertTrue(bits, bits.contains("a *= 2\n") && bits.contains("a |= 8\n"));
	}

	@Test
	public void arrayIndexFieldsGetTheirScopePrefix() throws IOException {
		String table = convert("calc/Table.java",
				"package calc;",
				"public class Table {",
				"  private int[] data = new int[4];",
				"  private int pos;",
				"  private static int top;",
				"  public int get(int k) { return data[pos] + data[top] + data[k]; }",
				"}");
		// The + chain groups from the left, so the first sum is parenthesised. Instance fields get
		// @, the static top gets @@, and the parameter k gets no prefix, including inside the
		// brackets.
		assertTrue(table, table.contains("return (@data[@pos] + @data[@@top]) + @data[k]\n"));
	}

	@Test
	public void tryKeepsItsCatchAndFinallyBlocks() throws IOException {
		String safe = convert("calc/Safe.java",
				"package calc;",
				"public class Safe {",
				"  private int last;",
				"  public int run(int a) {",
				"    try { a = a + 1; } catch (RuntimeException e) { a = 0; } finally { last = a; }",
				"    return a;",
				"  }",
				"}");
		// try/catch/finally maps to begin/rescue/ensure/end. The RuntimeException catch is
		// expected as "rescue Exception => e", and the finally assignment to the field becomes
		// @last.
		assertTrue(safe, safe.contains("begin\n            a = a + 1\n            rescue Exception => e\n            a = 0\n"
				+ "            ensure\n            @last = a\n            end\n"));
	}
}
