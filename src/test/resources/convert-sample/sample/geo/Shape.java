/*
 * Declares a one-method contract: a shape reports its area as an int.
 */
package sample.geo;

public interface Shape {
	int area();
}
