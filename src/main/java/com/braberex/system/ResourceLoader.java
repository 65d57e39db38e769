/*
 * Loads a resource through Storage and turns any Error from the load into a null result.
 */
package com.braberex.system;

public class ResourceLoader
{
    public String loadResource(String path)
    {
        try
        {
            return (Storage.loadResource(path));
        }
        catch (Error e)
        {
            return null;
        }
    }
}
