package com.braberex.util.geometry;

/**
 * Collection of simple geometrical algorithms without any external dependency.
 */
public class GeometryTools {
	
	/**
	 * Returns the cross product of <code>B - A</code> and <code>P - A</code>. Its sign tells on which
	 * side of the line <code>AB</code> the point <code>P</code> lies.
	 */
	private static double pointSegmentPosition(double[] a, double[] b, double[] p) {
		// Positive when P is left of AB, zero when collinear; e.g. A=(0,0), B=(1,0), P=(0,1) gives
		// 1.
		return (b[0] - a[0]) * (p[1] - a[1]) - (b[1] - a[1]) * (p[0] - a[0]);
	}
	
	/**
	 * Checks whether the segments <code>AB</code> and <code>CD</code> strictly cross each other.
	 */
	public static boolean segmentsIntersect(double[] A, double[] B, double[] C, double[] D) {
		// The strict < 0 means touching at an endpoint or collinear overlap does not count as
		// crossing.
		return (pointSegmentPosition(A, B, C) * pointSegmentPosition(A, B, D) < 0 
				&& pointSegmentPosition(C, D, A) * pointSegmentPosition(C, D, B) < 0);
	}
	
	/**
	 * Checks whether a point <code>P</code> is inside a simple polygon.
	 */
	public static boolean pointInsidePolygon(double[] P, com.braberex.std.Array<double[]> polygon) {
		// Winding number of the polygon around P.
		int angle_sum = 0;
		int n = polygon.length();
		double[] P1, P2;
		for (int i = 0; i < n; ++i) {
			P1 = polygon.$(i);
			// The modulo closes the polygon from the last vertex back to the first.
			P2 = polygon.$((i + 1) % n);
			// Half-open rule: an edge counts only if one end is at or below P's y and the other
			// strictly above, so a vertex on the ray is not counted twice.
			if (P1[1] <= P[1]) {
				if (P2[1] > P[1] && pointSegmentPosition(P1, P2, P) > 0) {
					angle_sum += 1;
				}
			} else {
				if (P2[1] <= P[1] && pointSegmentPosition(P1, P2, P) < 0) {
					angle_sum -= 1;
				}
			}
		}
		return angle_sum != 0;
	}
	
	/**
	 * Returns a polygon representing the segment AB with width <code>w</code>.
	 */
	public static com.braberex.std.Array<double[]> segmentToRectangle(double[] A, double[] B, double w) {
		// P is the B - A vector.
		double[] P = new double[] {B[0] - A[0], B[1] - A[1]};
		double l = Math.sqrt(P[0]*P[0] + P[1]*P[1]);
		if (l == 0)
			// Degenerate segment.
			return null;
		// Q is P normalized, rotated 90 degrees and scaled to length w.
		double[] Q = new double[] {-P[1] / l * w, P[0] / l * w};
		
		com.braberex.std.Array<double[]> result = new com.braberex.std.Array<double[]>();
		result.push(new double[] {A[0] + Q[0]/2, A[1] + Q[1]/2});
		// Corners are A+Q/2, B+Q/2, B-Q/2, A-Q/2; e.g. A=(0,0), B=(2,0), w=1 gives Q=(0,1) and
		// (0,0.5),(2,0.5),(2,-0.5),(0,-0.5).
		result.push(new double[] {result.$(0)[0] + P[0], result.$(0)[1] + P[1]});
		result.push(new double[] {result.$(1)[0] - Q[0], result.$(1)[1] - Q[1]});
		result.push(new double[] {result.$(2)[0] - P[0], result.$(2)[1] - P[1]});
		return result;
	}
	
	/**
	 * Returns the {Xmin, Xmax, Ymin, Ymax} bound values corresponding to an array of points in a
	 * polyline.
	 */
	public static double[] getPolylineBounds(com.braberex.std.Array<double[]> polyline) {
		// The polyline must hold at least one point.
		double[] bounds = new double[] {polyline.$(0)[0], polyline.$(0)[0],
				                        polyline.$(0)[1], polyline.$(0)[1]};
		for (int i = 1, n = polyline.length(); i < n; ++i) {
			double[] P = polyline.$(i);
			if (P[0] < bounds[0])
				bounds[0] = P[0];
			if (P[0] > bounds[1])
				bounds[1] = P[0];
			if (P[1] < bounds[2])
				bounds[2] = P[1];
			if (P[1] > bounds[3])
				bounds[3] = P[1];
		}
		return bounds;
	}
	
	/**
	 * Converts a polyline to a polygon centered on it with the provided stroke width.
	 * 
	 * @param polyline points representing a polyline.
	 * @param strokeWidth the requested stroke width for the polygon representing the polyline.
	 * 
	 * @return <code>null</code> when the polyline has no segment of non-zero length and a polygon
	 * array otherwise.
	 */
	public static com.braberex.std.Array<double[]> polyineToPolygon(com.braberex.std.Array<double[]> polyline,
			double strokeWidth) {
		
		double[] bounds = getPolylineBounds(polyline);
		return polyineToPolygonImpl(polyline, strokeWidth, bounds[0], bounds[2], bounds[1], bounds[3],
				0);
	}
	
	/**
	 * Implementation of polyineToPolygon that only uses the points inside the given box, shrunk by
	 * <code>padding</code> when the box is large enough.
	 */
	public static com.braberex.std.Array<double[]> polyineToPolygonImpl(
			com.braberex.std.Array<double[]> polyline, double w, double Xmin, double Ymin, double Xmax,
			double Ymax, double padding) {
		
		int i, j, n = polyline.length();
		// Padding is applied only when the box is wider and taller than twice the padding;
		// otherwise the box is used unchanged.
		if (2 * padding < Xmax - Xmin && 2 * padding < Ymax - Ymin) {
			// Shrink box to ignore padding.
			Xmin += padding;
			Ymin += padding;
			Xmax -= padding;
			Ymax -= padding;
		}
		for (i = 0; i < n; ++i) {
			// Find first point inside the limits.
			double[] P = polyline.$(i);
			if (P[0] >= Xmin && P[0] <= Xmax && P[1] >= Ymin && P[1] <= Ymax)
				break;
		}
		// No point lies inside the box.
		if (i == n)
			return null;
		
		j = 0;
		int last = i;
		com.braberex.std.Array<double[]> rectangle;
		com.braberex.std.Array<double[]> result = new com.braberex.std.Array<double[]>();
		for (i++; i < n; ++i) {
			// For each point inside the limits, calculate a rectangle approximation of stroke width w
			// between it and the previous inside point.
			double[] P = polyline.$(i);
			if (P[0] >= Xmin && P[0] <= Xmax && P[1] >= Ymin && P[1] <= Ymax) {
				rectangle = segmentToRectangle(polyline.$(last), P, w);
				if (rectangle != null) {
					// j splits the +Q/2 side walked forward from the -Q/2 side walked back, so
					// inserting at j keeps one closed outline.
					result.insert(j++, rectangle.$(0));
					result.insert(j++, rectangle.$(1));
					result.insert(j, rectangle.$(3));
					result.insert(j, rectangle.$(2));
				}
				// Updated even for zero-length segments, so repeated points are skipped.
				last = i;
			}
		}
		// Also reached when only one point is inside the box.
		if (result.length() == 0) {
			result = null;
		}
		
		return result;
	}
}
