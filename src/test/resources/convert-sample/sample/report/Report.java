/*
 * Builds a Square with side 3 and name "small" and returns its label, "small: 9".
 */
package sample.report;

import sample.geo.Square;

public class Report {
	public static String run() {
		Square s = new Square(3, "small");
		return s.label();
	}
}
