/*
 * Dispatches named services. The names mathml2internal, content2mathml, latex2mathml and tick run
 * in-process on classes found by reflection, and their result reaches the listener with status
 * 200. Any other name is posted to servicePath/name through callURL, and only when a service path
 * has been set. callURL sends the parameters as a form-encoded POST, reads the whole response
 * decoded with detectEncoding, and hands status and body to the listener on the calling thread.
 * servicePath is static and shared by all callers, so setServicePath must run before remote
 * services are called.
 */
package com.braberex.system;

import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.StringTools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.Properties;

public class ServiceProvider
{
    /**
     * While this is null, names not handled in-process are dropped and the listener is never
     * called.
     */
    private static String servicePath = null;
    
    public static void callService(final String serviceName, final Hash<String> parameters, final ServiceProviderListener listener)
    {
        // serviceName must not be null, or equals throws NullPointerException.
        if (serviceName.equals("mathml2internal")) {                     
            try {
                // The class is looked up at run time. If it is absent, the ClassNotFoundException
                // comes back wrapped in an Error.
                Class serviceClass = Class.forName("com.braberex.editor.formula.services.MathMLToInternalService");

                Method serviceMethod = serviceClass.getMethod("toInternal", String.class);
                // newInstance needs an accessible no-argument constructor.
                Object service = serviceClass.newInstance();

                String internal = (String) serviceMethod.invoke(service, parameters.get("mml"));
                listener.serviceAnswerReceived(serviceName, parameters, 200, internal);
            }catch (Exception e) {
                throw new Error(e);
            }
        }
        else if (serviceName.equals("content2mathml")) {
            try {
                Class publicServicesClass = Class.forName("com.braberex.editor.services.PublicServices");
                Method getInstanceMethod = publicServicesClass.getMethod("getInstance");
                // getInstance is static, so invoke ignores its first argument.
                Object publicServicesInstance = getInstanceMethod.invoke(publicServicesClass, (Object[])null);
                
                Method content2mathmlMethod = publicServicesInstance.getClass().getMethod("content2mathml", String.class, Properties.class);
                String mathml = (String) content2mathmlMethod.invoke(publicServicesInstance, parameters.get("content"), null);
                listener.serviceAnswerReceived(serviceName, parameters, 200, mathml);
            }catch (Exception e) {
                throw new Error(e);
            }
        }
        else if (serviceName.equals("latex2mathml")) {
            try {
                Class publicServicesClass = Class.forName("com.braberex.editor.services.PublicServices");
                Method getInstanceMethod = publicServicesClass.getMethod("getInstance");
                Object publicServicesInstance = getInstanceMethod.invoke(publicServicesClass, (Object[])null);
                
                Method latex2mathmlMethod = publicServicesInstance.getClass().getMethod("latex2mathml", String.class, boolean.class, Properties.class);
                // The false literal is boxed to fill the boolean parameter, and null fills the
                // Properties parameter.
                String mathml = (String) latex2mathmlMethod.invoke(publicServicesInstance, parameters.get("latex"), false, null);
                listener.serviceAnswerReceived(serviceName, parameters, 200, mathml);
            }catch (Exception e) {
                // Unlike the other branches, a failure here is reported to the listener as status
                // 0 with a null answer instead of being thrown.
                listener.serviceAnswerReceived(serviceName, parameters, 0, null);
            }
        }
        else if (serviceName.equals("tick")) {
            try {
                Class serviceClass = Class.forName("com.braberex.editor.formula.services.TickService");

                Method serviceMethod = serviceClass.getMethod("tick");
                Object service = serviceClass.newInstance();

                String html = (String) serviceMethod.invoke(service, (Object[])null);
                listener.serviceAnswerReceived(serviceName, parameters, 200, html);
            }catch (Exception e) {
                throw new Error(e);
            }
        }
        else
        {
            if (servicePath != null)
            {
                // The adapter turns callURL's URL callback into a service callback, so the caller
                // sees the service name instead of the URL. Its serviceAnswerReceived stays empty
                // because callURL only calls urlAnswerReceived.
                callURL(servicePath + "/" + serviceName, parameters, new ServiceProviderListener()
                {
                    public void urlAnswerReceived(final String url, final Hash<String> parameters, final int status, final String answer)
                    {
                        listener.serviceAnswerReceived(serviceName, parameters, status, answer);
                    }

                    public void serviceAnswerReceived(final String serviceName, final Hash<String> parameters, final int status, final String answer)
                    {	
                    }
                });
            }
        }
    }

    public static void callURL(final String url, final Hash<String> parameters, final ServiceProviderListener listener)
    {
        try
        {
            // openConnection does not connect yet. Method and headers must be set before
            // getOutputStream or getResponseCode sends the request.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // With null parameters no body is written and the method stays at the connection
            // default, GET.
            if (parameters != null) {
                c.setRequestMethod("POST");
                c.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                String postData = "";
                Iterator<String> i = parameters.keys();
                while (i.hasNext())
                {
                    String key = i.next();
                    // Each pair ends with '&', so keys a and b give "a=..&b=..&". The order
                    // follows the hash key iterator.
                    postData += StringTools.urlEncode(key) + "=" + StringTools.urlEncode(parameters.get(key)) + "&";
                }

                c.setRequestProperty("Content-Length", Integer.toString( postData.getBytes().length));
                c.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(c.getOutputStream());
                // writeBytes emits the low eight bits of each char, so the body matches the
                // declared Content-Length while the encoded text is ASCII.
                wr.writeBytes(postData);
                wr.flush();
                wr.close();
            }

            // get answer
            try {
                // getResponseCode sends the request if it has not gone out yet. An IOException
                // here falls to the inner catch.
                int status = c.getResponseCode();
                InputStream is;
                // Outside 2xx the body comes from the error stream, which may be null.
                if (status >= 200 && status < 300) {
                    is = c.getInputStream();
                } else {
                    is = c.getErrorStream();
                }

                if (is == null) {
                    // A response with no body is delivered as an empty string, not null.
                    listener.urlAnswerReceived(url, parameters, status, "");
                    return;
                }

                Reader r = new BufferedReader(new InputStreamReader(is, detectEncoding(c)));
                // The whole body is read before the listener runs, so callURL blocks until the
                // response is complete.
                listener.urlAnswerReceived(url, parameters, status, read(r));
            }
            catch (UnsupportedEncodingException e) {
                throw new Error(e);
            }
            catch(IOException o)
            {
                // If reading fails, the server's error body becomes the Error message when one
                // exists. Otherwise the original exception is wrapped.
                InputStream err = c.getErrorStream();
                if (err != null)
                {
                    throw new Error(read(new InputStreamReader(err, detectEncoding(c))));
                }
                else
                {
                    throw new Error(o);
                }
            }
        }
        catch (IOException e) {
            // This catch covers failures before the answer phase, such as a malformed URL
            // (MalformedURLException is an IOException), opening the connection, or writing the
            // body.
            throw new Error(e);
        }
    }

    /**
     * Reads to end of stream in 1024-char chunks. The reader is left open.
     */
    private static String read(Reader r) throws IOException{
        StringBuffer data = new StringBuffer();
        char[] buf = new char[1024];
        int n;
        while ((n = r.read(buf)) != -1) {
            data.append(buf, 0, n);
        }
        return data.toString();
    }
    

    public static void addObject(final Object obj)
    {
    }

    /**
     * Tries to detect an appropriate encoding for the response
     */
    private static String detectEncoding(HttpURLConnection c)
    {
        // This is the Content-Encoding header, so a value such as gzip fails isSupported and falls
        // through to the content-type check.
        String enc = c.getContentEncoding();

        try
        {
            if (enc != null && Charset.isSupported(enc))
            {
                return enc;
            }
        }
        catch (IllegalCharsetNameException e)
        {
            // isSupported throws on a malformed name, and such a name counts as no usable
            // encoding.
            enc = null;
        }
            
        String type = c.getContentType();

        // Binary types get ISO-8859-1, which maps each byte to one char and keeps every byte
        // value. Any other type, including a missing one, gets UTF-8. For example, image/png gives
        // ISO-8859-1 and text/html gives UTF-8, since a charset parameter in the type is not read.
        if (type != null && (type.startsWith("image/") || type.equals("application/octet-stream")))
        {
            return "ISO-8859-1";
        }
        else
        {
            return "UTF-8";
        }
    }

    /**
     * Getter for servicePath
     */
    public static String getServicePath()
    {
        return servicePath;
    }
    
    /**
     * Setter for servicePath
     */
    public static void setServicePath(String servicePath)
    {
        // The value is static, so it changes the target for every later callService call that
        // falls through to callURL.
        ServiceProvider.servicePath = servicePath;
    }
}
