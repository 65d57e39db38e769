/*
 * Holds a square's side and name. The area is computed by repeated addition, and the label joins
 * the name with that area through describe.
 */
package sample.geo;

public class Square implements Shape {
	public static final int SIDES = 4;
	private int side;
	private String name;

	public Square(int side, String name) {
		this.side = side;
		this.name = name;
	}

	/**
	 * Adds side to total side times, so side 3 gives 9. A side of zero or a negative side skips
	 * the loop and gives 0.
	 */
	public int area() {
		int total = 0;
		for (int i = 0; i < side; i++) {
			total = total + side;
		}
		return total;
	}

	/**
	 * Joins the label and number as "label: n", for example "small: 9".
	 */
	public static String describe(String label, int n) {
		return label + ": " + n;
	}

	public String label() {
		return describe(name, area());
	}
}
