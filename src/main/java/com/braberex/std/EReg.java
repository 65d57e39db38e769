/*
 * Compiles a pattern with the option letters s, m, i and g mapped onto java.util.regex, then runs
 * full matches or replacements. Both match and replace store a new Matcher in the same field, so
 * matched reads groups from whichever of them ran last.
 */
package com.braberex.std;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EReg {
	private boolean global = false;
	
	private Pattern pattern;
	private Matcher matcher;

	public EReg(String pattern, String opt) {		
		if (opt == null)
			throw new Error("Opts must not be null. In haxe, if opts is null, the result is unspecified. Use the empty string.");
					
		// Each letter ORs in one Pattern flag. 'g' instead makes replace act on every match, and
		// any other letter throws Error.
		int javaOpts = 0;
		if (opt != null) {
			for (int i = 0; i < opt.length(); i++) {
				char c = opt.charAt(i);
				switch (c) {
					case 's':
						javaOpts = javaOpts | Pattern.DOTALL;
						break;
					case 'm':
						javaOpts = javaOpts | Pattern.MULTILINE;
						break;
					case 'i':
						javaOpts = javaOpts | Pattern.CASE_INSENSITIVE;
						break;
					case 'g':
						global = true;
						break;
					default:
						throw new Error("Option " + c + " not implemented.");
				}
			}
		}
		
		this.pattern = Pattern.compile(pattern, javaOpts);
	}
	
	public boolean match(String s) {		
		matcher = pattern.matcher(s);
		// matches requires the whole string to fit the pattern, not just a substring.
		return matcher.matches();
	}

	public String replace(String s, String by) {
		matcher = pattern.matcher(s);
		by = StringTools.replace(by,"$$","\\$"); // A literal "$" is written "$$" in haxe and "\$" in java
		if (global) {		
			return matcher.replaceAll(by);
		} else {
			return matcher.replaceFirst(by);
		}
		
	}
	
	/**
	 * Group 0 is the whole match. This throws if the stored Matcher holds no successful match.
	 */
	public String matched(int groupId) {
		return matcher.group(groupId);
	}
}
