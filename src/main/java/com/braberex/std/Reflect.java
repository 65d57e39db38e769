/*
 * Wraps Java reflection for dynamic member access: field returns a public field's value, or else a
 * same-named public Method that callMethod can invoke. Passing a Class targets its static members.
 */
package com.braberex.std;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflect
{
	public static Object field(Object obj, String field)
	{
		Class cls;
		if (obj instanceof Class)
			cls = (Class) obj;
		else
			cls = obj.getClass();

		try
		{
			Field fld = cls.getField(field);
			try
			{
				// Any access failure is swallowed, so the caller gets null instead of an
				// exception.
				return fld.get(obj);
			}
			catch (Exception ex)
			{
			}
			return null;
		}
		catch (NoSuchFieldException e)
		{
			// The first matching name wins, so overloads are not told apart.
			Method[] ms = cls.getMethods();
			for (int i = 0; i < ms.length; i++)
			{
				if (ms[i].getName().equals(field))
					return ms[i];
			}
			return null;
		}
	}

	public static Object callMethod(Object obj, Object objMethod, Array<Object> as)
	{
		try
		{
			Method method = (Method) objMethod;
			// A null Array means no arguments.
			Object[] os = new Object[as != null ? as.length() : 0];
			for (int i = 0; i < os.length; i++)
				os[i] = as.$(i);
			return method.invoke(obj, os);
		}
		catch (Exception ex)
		{
			// Any failure, including one thrown inside the invoked method, is rethrown as an
			// unchecked Error.
			throw new Error(ex);
		}
	}

	public static void setField(Object obj, String field, Object value)
	{
		try
		{
			Class cls;
			if (obj instanceof Class)
				cls = (Class) obj;
			else
				cls = obj.getClass();

			Field fld = cls.getField(field);
			// A missing or inaccessible field is silently left unset.
			fld.set(obj, value);
		}
		catch (NoSuchFieldException e) {
		}
		catch (IllegalAccessException e) {
		}
	}

	public static int compare(Object a, Object b)
	{
		// Throws ClassCastException unless a implements Comparable.
		return ((Comparable) a).compareTo(b);
	}
}
