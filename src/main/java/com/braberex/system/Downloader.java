package com.braberex.system;

import com.braberex.std.Hash;


public class Downloader
{

    /**
     * Every call throws, whatever the arguments, and nothing is saved.
     */
    public static void saveFile(final Object element, final String proxyUrl, final String fileName, final String content, final Hash<String> parameters)
    {
        throw new UnsupportedOperationException();
    }

}
