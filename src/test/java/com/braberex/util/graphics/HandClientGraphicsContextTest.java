/*
 * Checks that polylines drawn by GraphicsExample.drawStrokes, which touch at a shared point, come
 * back from getStrokes as one joined stroke in JSON.
 */
package com.braberex.util.graphics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HandClientGraphicsContextTest {

	@Test
	public void joinsTouchingPolylinesIntoOneStroke() {
		HandClientGraphicsContext hand = new HandClientGraphicsContext();
		GraphicsExample.drawStrokes(hand, 0);
		assertEquals("[[[0,18],[10,28],[24,8]]]", hand.getStrokes());
	}
}
