/*
 * Per-element rewrite hooks for diff markers; a null return keeps the element and recurses into
 * it.
 */
package com.braberex.util.mathml;

import com.braberex.std.Xml;

public interface DiffTransformerInterface
{
	public Xml transformRegularElement(Xml elem, String targetNamespace);
	public Xml transformTokenElement(Xml elem, String targetNamespace);
}
