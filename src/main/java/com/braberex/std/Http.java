package com.braberex.std;

import com.braberex.std.system.HttpProxy;
import com.braberex.std.system.HttpProxyAuth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Http request class. 
 */
public abstract class Http {
	/**
	 * The URL of the request.
	 */
	public String url;
	/**
	 * If true, the connection will be asynchronous.
	 */
	public boolean async;
	/**
	 * The timeout (in seconds) to establish a connection. If zero, no timeout is done.
	 */
	public double cnxTimeout;
	/**
	 * The timeout (in seconds) for read. If zero, no timeout is done.
	 */
	public double readTimeout;
	
	// The connection
	private HttpURLConnection connection;
	/**
	 * Created for each asynchronous request and shut down when that request ends. Synchronous
	 * requests never set it.
	 */
	private ExecutorService executor;

	/**
	 * The constructor of the Http class.
	 * @param	url the URL of the request.
	 */
	public Http(String url) {
		this.url = url;
		this.async = false;
		cnxTimeout = 0.0;
		readTimeout = 0.0;
		headers = new Hash<String>();
		params = new Hash<String>();
	}

	/**
	 * The request is made. A get or a post is performed.
	 */
	public void request(boolean post) {
		// With async, requestImpl and the onData or onError callback run on a one-thread pool, and
		// request returns at once.
		if (async) {
			executor = Executors.newFixedThreadPool(1);
			executor.submit(new AsyncRequest(this, post));
		} else {
			requestImpl(post);
		}
	}

	private class AsyncRequest implements Callable<Void> {
		private Http parent;
		private boolean post;

		public AsyncRequest(Http parent, boolean post) {
			this.parent = parent;
			this.post = post;
		}

		public Void call() throws Exception {
			parent.requestImpl(post);
			return null;
		}
	}

	// Internal implementation of the request.
	private void requestImpl(boolean post) {
		try {
			String urlParameters = formEncode(params);
			String request = url;
			if (!post && urlParameters.length() > 0) request += "?" + urlParameters;
			URL url = new URL(request);
			// Set the proxy.
			Proxy proxy = Proxy.NO_PROXY;
			if (PROXY != null) {
				String user = null; String pass = null;
				String host; 
				int port;
				try {
					host = PROXY.host; 
					port = PROXY.port; 
					if (PROXY.auth != null) {
						HttpProxyAuth auth = (HttpProxyAuth) PROXY.auth;
						user = auth.user; 
						pass = auth.pass;
					}
				} catch (Exception e) {
					throw new Error("Unable to load http proxy settings.", e);
				}
				// A proxy with a null or empty host is ignored and the connection goes direct.
				if (host != null && !host.equals("")) {
					InetSocketAddress sockAddr = new InetSocketAddress(host, port);
					proxy = new Proxy(Proxy.Type.HTTP, sockAddr);
				}
			}
			connection = (HttpURLConnection) url.openConnection(proxy);
			// Timeout support
			connection.setConnectTimeout((int) (cnxTimeout * 1000)); 
			// Both timeouts are seconds truncated to whole milliseconds: 1.5 gives 1500, 0.0004
			// gives 0, and 0 means no timeout.
			connection.setReadTimeout((int) (readTimeout * 1000));
			// Request headers
			connection.setDoInput(true);
			// Must be set before getOutputStream or getInputStream opens the connection. The
			// headers below must also be added before that.
			connection.setDoOutput(post);
			try {
				connection.setRequestMethod(post ? "POST" : "GET");
			} catch (ProtocolException ex) {
				throw new Error(ex);
			}
			Iterator<String> it = headers.keys();
			while (it.hasNext()) {
				String key = it.next();
				connection.addRequestProperty(key, headers.get(key));
			}
			// If post, write the post data to the output.
			if (post) {
				// Explicit post data replaces the form-encoded parameters entirely.
				String value = postData != null ? postData : urlParameters;
				OutputStreamWriter writer = null;
				try {
					writer = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
				} catch (UnsupportedEncodingException ex) {
					throw new Error(ex);
				}
				writer.write(value);
				writer.close();
			}
			java.io.BufferedReader in = null;
			int state = -1;
			try {
				in = new BufferedReader(new InputStreamReader(connection.getInputStream(), detectEncoding(connection)));
				state = 0;
			} catch (UnsupportedEncodingException ex) {
				throw new Error(ex);
			} catch (IOException ex) {
				// HttpURLConnection throws here for error statuses such as 404. The error body, if
				// any, goes to onError; with no error stream, onError gets an empty string.
				java.io.InputStream stream = connection.getErrorStream();
				if (stream != null) {
					in = new BufferedReader(new InputStreamReader(stream, detectEncoding(connection)));
				}
				state = 1;
			}
			// Read the data.
			StringBuffer sb = new StringBuffer();
			if (in != null) {
				char[] read = new char[4096];
				int charsRead = 0;
				while ((charsRead = in.read(read)) != -1) {
				    sb.append(read, 0, charsRead);
				}
			}
			onStatus(connection.getResponseCode());
			if (state == 0) onData(sb.toString());
			else onError(sb.toString());
		} catch (IOException e) {
			// The exception message may be null.
			onError(e.getMessage());
			return;
		} finally {
			// shutdown lets this running task finish and only stops the pool from taking more
			// work.
			if (async) executor.shutdown();
		}
	}
	
	// Transform the Hash to a form encoded post data string.
	private static String formEncode(Hash<String> d){
		// Key order follows the Hashtable enumeration, not insertion order. Example: {a: "x y"}
		// gives "a=x+y", and an empty Hash gives "".
		Iterator<String> keys = d.keys();
		StringBuf sb = new StringBuf();
		boolean first = true;
		while(keys.hasNext()) {
			if(!first) sb.add("&");
			else first = false;
			String key = keys.next();
			sb.add(StringTools.urlEncode(key));
			sb.add("=");
			sb.add(StringTools.urlEncode(d.get(key)));
		}
		return sb.toString();
	}
	
	/**
	 * Set the http request headers.
	 * @param name A header name
	 * @param value The header value
	 */
	public void setHeader(String name, String value) {
		headers.set(name, value);
	}

	/**
	 * Set a cgi parameter.
	 * @param name the paramter name
	 * @param value the parameter value
	 */
	public void setParameter(String name, String value) {
		params.set(name, value);
	}
	
	/**
	 * Set the POST data. If setPostData is used when a POST request is made, the 
	 * cgi parameters will not be used and the POST data will be sent instead.
	 * @param postData The data to be sent by post.
	 */
	public void setPostData(String postData) {
		this.postData = postData;
	}

	/**
	 * Called when the data is received. The data received is passed to this function
	 * as a string.
	 * @param data The response data string
	 */
	public abstract void onData(String data);
	
	/**
	 * Called if there is an io error.
	 * @param msg The IOError message.
	 */
	public abstract void onError(String msg);
	
	/**
	 * Called when the http status code is received.
	 * @param code The http status code
	 */
	public abstract void onStatus(int code);
	
	//////////////
	//$ Proxy API
	//////////////
	
	/**
	 * Set the http proxy.
	 */
	public static HttpProxy PROXY;
	
	////////////////////////////
	//$ Headers and form data
	////////////////////////////
	
	private Hash<String> headers;
	private Hash<String> params;
	private String postData;

	////////////////////////////
	//$ Java library
	////////////////////////////

	private String detectEncoding(HttpURLConnection connection) {
		String mime = connection.getContentType();
		// The charset parameter of the content type, e.g. "text/plain; charset=ISO-8859-1".
		int charset = mime == null ? -1 : mime.toLowerCase().indexOf("charset=");
		String enc = charset < 0 ? null : mime.substring(charset + 8).split(";")[0].trim();
		try {
			// Only a name that Charset supports is used. An unsupported or malformed one falls
			// through to the content-type check and then to UTF-8.
			if (enc != null && Charset.isSupported(enc)) {
				return enc;
			}
		} catch (IllegalCharsetNameException e) {
			// no encoding
			enc = null;
		}
		// ISO-8859-1 maps each byte to exactly one char, so binary byte values survive in the
		// string.
		if (mime != null && (mime.startsWith("image/") || mime.equals("application/octet-stream"))) {
			// no encoding
			return "ISO-8859-1";
		}
		return "UTF-8";
	}
}
