/*
 * A static load method that takes a path and has an empty body.
 */
package com.braberex.quizzes.impl;

public class ClasspathLoader
{

	public static void load(String path)
	{
	}
}
