/*
 * Splits a string at any of a set of delimiter characters, reading it code point by code point,
 * and can keep each delimiter as its own token.
 */
package com.braberex.util.type;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.StringBuf;
import com.braberex.system.Utf8;

public class Tokenizer {
	private String delimiters;
	private boolean takeDelimiters;
	
	public Tokenizer(String delimiters, boolean takeDelimiters) {
		this.delimiters = delimiters;
		this.takeDelimiters = takeDelimiters;
	}

	public String getDelimiters() {
		return delimiters;
	}

	/**
	 * A delimiter always ends a token, even an empty one, but a final token is kept only if it is
	 * non-empty. With "," as delimiter, "a,,b" gives a, "", b, and "a," gives just a.
	 */
	public Array<String> splitTokens(String str) {
		Array<String> tokens = new Array<String>();		
		StringBuf token = new StringBuf();
		
		Iterator<Integer> iterator = Utf8.getIterator(str);
		while (iterator.hasNext()) {
			String ch = Utf8.uchr(iterator.next());
			
			if (delimiters.indexOf(ch) >= 0) {
				tokens.push(token.toString());
				if (this.takeDelimiters) {
					tokens.push(ch);
				}
				token = new StringBuf();
			} else {
				token.add(ch);
			}
		}
		
		String lastToken = token.toString();
		if (!lastToken.equals("")) {
			tokens.push(lastToken);
		}
		
		return tokens;
	}
}
