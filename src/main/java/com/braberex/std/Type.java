/*
 * Reflection helpers: class lookup by object or name, method-name listing and instantiation.
 */
package com.braberex.std;

import java.lang.reflect.Method;

public class Type {

	public static Class getClass(Object o) {
		return o.getClass();
	}

	public static String getClassName(Class c) {
		return c.getName();
	}

	/**
	 * Loads a class by name, or returns null if it can't be found.
	 */
	public static Class resolveClass(String name)
	{
		try {
			// Uses the loader that loaded Type itself.
			return Type.class.getClassLoader().loadClass(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static Array<String> getInstanceFields(Class c) {
		Array<String> fields = new Array<String>();
		// getMethods gives public methods including inherited ones, so overloaded names appear
		// more than once.
		Method[] methods = c.getMethods();
		for(int i = 0; i < methods.length; i++) {
			fields.push(methods[i].getName());
		}
		return fields;
	}

	public static Object createInstance(Class c, Array<Object> args) {
		try {
			// Calls the no-argument constructor; any failure is rethrown wrapped in an Error.
			return c.newInstance();
		} catch (Exception e) {
			throw new Error(e);
		}
	}

}
