package com.braberex.system;

import com.braberex.std.Hash;
import com.braberex.std.Http;
import com.braberex.std.Iterator;


public class Downloader
{

    /**
     * Saves the content as fileName in the working directory. With a proxy URL, the parameters,
     * the content as "data" and the file name are posted to it and its reply is what is saved.
     * The element is the page's in a browser and is not used here.
     */
    public static void saveFile(final Object element, final String proxyUrl, final String fileName, final String content, final Hash<String> parameters)
    {
        final Storage file = Storage.newStorageWithParent(Storage.newStorage(Storage.getCurrentPath()), fileName);
        if (proxyUrl == null || proxyUrl.equals(""))
        {
            file.write(content);
            return;
        }
        Http http = new Http(proxyUrl)
        {
            public void onData(String data)
            {
                file.write(data);
            }

            public void onError(String msg)
            {
                throw new Error("Unable to save " + fileName + ": " + msg);
            }

            public void onStatus(int code)
            {
            }
        };
        Iterator<String> keys = parameters.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            http.setParameter(key, parameters.get(key));
        }
        http.setParameter("data", content);
        http.setParameter("filename", fileName);
        http.request(true);
    }

}
