/*
 * Checks that testAssertXML records a failure when the root elements differ.
 */
package com.braberex.util.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlComparerTest
{
	@Test
	public void differentRootsFailTheAssertion()
	{
		Assertions assertions = new Assertions();
		assertions.testAssertXML("<question/>", "<questionInstance/>", "expected", "computed", "xml");
		// errors counts the failed assertions, so one mismatch gives 1.
		assertEquals(1, assertions.errors);
	}
}
