/*
 * Resolves entity names by delegating each lookup to WXmlUtils.resolveMathMLEntity and returning
 * its result unchanged.
 */
package com.braberex.util.xml;

public class MathMLEntityResolver implements EntityResolver {
	
	public MathMLEntityResolver() {
	}

    @Override
    public int resolveEntity(String name) {
    	return WXmlUtils.resolveMathMLEntity(name);
    }
}
