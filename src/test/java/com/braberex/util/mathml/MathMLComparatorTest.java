/*
 * Tests MathMLComparator. compare treats markup as equal when only namespace or whitespace
 * differs. diff marks changed text.
 */
package com.braberex.util.mathml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathMLComparatorTest
{
	private static final String SUM = "<math><mi>x</mi><mo>+</mo><mn>1</mn></math>";

	@Test
	public void comparesIgnoringNamespaceAndWhitespace()
	{
		MathMLComparator comparator = new MathMLComparator();
		// The xmlns attribute, and the space and newline between elements, do not count as
		// differences.
		assertTrue(comparator.compare(SUM, "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mi>x</mi> <mo>+</mo>\n<mn>1</mn></math>"));
		assertFalse(comparator.compare(SUM, "<math><mi>x</mi><mo>-</mo><mn>1</mn></math>"));
	}

	@Test
	public void diffMarksChangedText()
	{
		// Inside the element, the old text is wrapped in deleted and the new text follows in
		// added.
		assertEquals("<math><mi>x</mi><mo><deleted>+</deleted><added>-</added></mo><mn>1</mn></math>",
				new MathMLComparator().diff(SUM, "<math><mi>x</mi><mo>-</mo><mn>1</mn></math>"));
	}

	@Test
	public void diffKeepsEscapedTextEscapedOnce()
	{
		// The escaped &lt; stays escaped exactly once, not as &amp;lt;, when diff rebuilds
		// unchanged elements.
		assertEquals("<math><mo>&lt;</mo><mi><deleted>x</deleted><added>y</added></mi></math>",
				new MathMLComparator().diff("<math><mo>&lt;</mo><mi>x</mi></math>", "<math><mo>&lt;</mo><mi>y</mi></math>"));
	}
}
