/*
 * Both methods ignore their argument and always return null.
 */
package com.braberex.system;

public class JSONUtils
{

    public static Object jsonToObject(final String json)
    {
        return null;
    }

    public static Object serialize(Object objectInstance)
    {
        return null;
    }

}
