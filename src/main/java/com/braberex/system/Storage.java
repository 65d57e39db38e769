/*
 * Wraps one of three backings behind a single object: a file on disk, a classpath resource, or a
 * URL. The factory methods fix the backing in `type`, and every operation branches on it. All
 * reads end in `readInputStream` (UTF-8 text) or `readBinaryInputStream` (raw bytes), and both
 * close the stream they are given. Writing, listing, `mkdirs` and `delete` work only for files;
 * the other backings reach `notImplemented`, which throws an `Error`. Checked exceptions are
 * rethrown as `Error`, so callers see no checked failures.
 */
package com.braberex.system;

import com.braberex.std.StringTools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Storage {
	private File file;
	private String resourceName;
	private String url;
	private Class cls;
	/**
	 * Selects which of `file`, `resourceName` or `url` is meaningful; the other two stay null.
	 */
	private int type;
	
	private static int TYPE_FILE = 0;
	private static int TYPE_RESOURCE = 1;
	private static int TYPE_URL = 2;
	
	private Storage() {
	}
	
	public static Storage newStorage(String str) {
		Storage s = new Storage();
		s.file = new File(str);
		s.type = TYPE_FILE;
		return s;
	}
		
	/**
	 * Builds a child of `storage` of the same kind. Resources join with a slash, so "img" and
	 * "a.png" give "img/a.png", and an empty name gives just "a.png". URLs use standard relative
	 * resolution: a base ending in "dir/" keeps "dir", but a base ending in "dir" has that last
	 * segment replaced by `fileName`.
	 */
	public static Storage newStorageWithParent(Storage storage, String fileName) {
    	Storage s = new Storage();
    	s.type = storage.type;
    	if (storage.type == TYPE_FILE) {
    		s.file = new File(storage.file, fileName);
    	} else if (storage.type == TYPE_RESOURCE) {
    		s.resourceName = storage.resourceName;
    		// The child must resolve names against the same class as its parent, so the class is
    		// carried over.
    		s.cls = storage.cls;
    		if (s.resourceName.length() > 0 && !s.resourceName.endsWith("/")) 
    			s.resourceName += "/";
    		s.resourceName += fileName;
    	} else if (storage.type == TYPE_URL) {
    		URL u;
			try {
				u = new URL(new URL(storage.url), fileName);
				return newUrlStorage(u.toExternalForm());
			} catch (MalformedURLException e) {
				throw new Error(e);
			}
    	}
    	return s;
    }
	
	public static Storage newResourceStorage(String name) {
    	Storage s = new Storage();
    	s.type = TYPE_RESOURCE;
    	s.resourceName = name;
    	return s;
    }
	
	public static Storage newUrlStorage(String url) {
    	Storage s = new Storage();
    	s.type = TYPE_URL;
    	s.url = url;
    	return s;
    }
    
	/**
	 * The body is empty, so calling this changes nothing.
	 */
	public void setResourceObject(Object o) {
		// Not implemented for Java.
    }
	
	public void setResourceClass(Class c) {
    	this.cls = c;    	
    }
	
	public String[] list() {
		if (type == TYPE_RESOURCE) notImplemented();
    	if (type == TYPE_URL) notImplemented();
		String[] s =  file.list();
		// `File.list` returns null when the path is not a readable directory; an empty array is
		// returned instead.
		if (s == null) s = new String[] {};
		return s;
	}
	
	public String read() {
   		if (type == TYPE_FILE)
   			return readFile();
   		else if (type == TYPE_RESOURCE)
   			return readResource();
   		else
   			return readURL();
   	}
	
	private String readResource() {
		try {
			InputStream is;
		    // With a class, `Class.getResourceAsStream` resolves a name without a leading slash
		    // relative to that class's package. The fallback prefixes "/" so the name is taken
		    // from the classpath root.
		    if (cls != null)
		    	is = cls.getResourceAsStream(resourceName);
		    else
		    	is = getClass().getResourceAsStream("/" + resourceName);
		    // A missing resource yields null rather than an exception, so it is turned into one
		    // here and then wrapped with the resource name.
		    if (is == null) throw new Exception("Resource not available");
			return readInputStream(is); 			
		} catch (Exception e) {
			throw new Error(e + ": " + resourceName);
		}
   	}

	private String readURL() {		
		try {
			URL u = new URL(url);
			URLConnection connection = u.openConnection();
			return readInputStream(connection.getInputStream());
		} catch (IOException e) {
			throw new Error(e);
		}   		
   	}
	
	/**
	 * Decodes the whole stream as UTF-8 in 4096-char chunks, regardless of platform default
	 * encoding.
	 */
	private String readInputStream(InputStream stream) throws IOException {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(stream, "utf-8"));
			char[] buf = new char[4096];
			StringBuffer content = new StringBuffer();   
			int read;
			while ((read = br.read(buf)) != -1) {
				content.append(buf, 0, read);
			}
			return content.toString();
		} finally {
			// The stream is closed even when decoding fails, so callers never close it themselves.
			stream.close();
		}
	}
	
	private String readFile() {
		try {
			InputStream in = new FileInputStream(file);
			return readInputStream(in);
		} catch (Exception e) {
			throw new Error(e);
		} 		
	}
	
	public void write(String content) {
		writeOrAppend(content, false);
	}
	
	public void writeBinary(byte[] bytes) {
		if (type == TYPE_RESOURCE) notImplemented();
    	if (type == TYPE_URL) notImplemented();
    	try {
    		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(bytes);
			out.close();  
		} catch (Exception e) {
			throw new Error(e);
		} 	
	}
	
	public byte[] readBinary() {
		try {
			InputStream is;
			if (type == TYPE_RESOURCE) {
				if (cls != null)
			    	is = cls.getResourceAsStream(resourceName);
			    else
			    	is = getClass().getResourceAsStream("/" + resourceName);
			    // Unlike `read`, a missing binary resource returns null instead of throwing.
			    if (is == null)
			    	return null;
			    return readBinaryInputStream(is);
			}
			else if (type == TYPE_URL) notImplemented();
			return readBinaryInputStream(new FileInputStream(file));
		} catch (Exception e) {
			throw new Error(e);
		} 		
	}
	
	byte[] readBinaryInputStream(InputStream in) throws IOException {
		try {
			// `available()` is only an initial capacity hint; the loop still reads until end of
			// stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream(in.available());
	    
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}

			return out.toByteArray();
		} finally {
			in.close();
		}
	}
	
	public void append(String content) {
		writeOrAppend(content, true);
	}
	
	private void writeOrAppend(String content, boolean append) {
		if (type == TYPE_RESOURCE) notImplemented();
    	if (type == TYPE_URL) notImplemented();
    	try {
    		OutputStream out = new FileOutputStream(file, append);
			// Text is always written as UTF-8. Closing the writer flushes the buffer and closes
			// the file stream.
			OutputStreamWriter w = new OutputStreamWriter(new BufferedOutputStream(out), "utf-8");
			w.write(content);
			w.close();  
		} catch (Exception e) {
			throw new Error(e);
		} 	
	}
	
	/**
	 * For non-file backings this is decided purely by a trailing slash on the resource name.
	 */
	public boolean isDirectory() {
		if (type == TYPE_FILE) 
			return file.isDirectory();
		else 
			return StringTools.endsWith(resourceName, "/");
	}
	
	public boolean exists() {
		if (type == TYPE_FILE) 
			return file.exists();
		else if (type == TYPE_URL) {
			try {
				// A URL counts as existing only if a connection opens and yields an input stream;
				// any `IOException` means false.
				InputStream is = new URL(url).openConnection().getInputStream();
				is.close();
				return true;
			} catch (IOException e) {
				return false;
			}
		} else if (cls != null)
			return cls.getResource(resourceName) != null;
		else 
			return getClass().getResource("/" + resourceName) != null;
	}
	
	public void mkdirs() {
		if (type == TYPE_RESOURCE) notImplemented();
    	if (type == TYPE_URL) notImplemented();
		file.mkdirs();
	}
	
	public static String getCurrentPath() {
		 return System.getProperty("user.dir");
	}
	
	public Storage getParent() {
    	if (type == TYPE_FILE) {
    		// A relative single-segment path has no parent of its own, so the absolute path's
    		// parent is used instead.
    		return newStorage(file.getParent() != null ? file.getParent() : file.getAbsoluteFile().getParent());
    	} else {
    		String s = null;
    		if (type == TYPE_RESOURCE)
    			s = resourceName;
    		else
    			s = url;
       		   		
    		// A trailing slash is dropped first, so a directory's parent is one level up. For
    		// example, "a/b/" becomes "a/b" and then "a/", while "a/b/c.txt" gives "a/b/". A name
    		// with no slash gives "", because `lastIndexOf` returns -1.
    		if (StringTools.endsWith(s, "/"))
    			s = s.substring(0, s.length() - 1);
    		String aux = s.substring(0, s.lastIndexOf("/") + 1);
       		if (type == TYPE_RESOURCE) {
       			Storage p = newResourceStorage(aux);
       			p.cls = cls;
       			return p;
       		}
       		if (type == TYPE_URL) return newUrlStorage(aux);
       	}
    	return null;
    }
	
	public static String loadFile(String url)  {
		return newStorage(url).read(); 
	}
	
	public static String loadResource(String url)  {
		return newResourceStorage(url).read(); 
	}
	
	private void notImplemented()
    {   
        throw new Error("Operation not available on this Storage");
    }
	
	public String toString() {
		if (type == TYPE_FILE) return file.toString();
		else if (type == TYPE_RESOURCE) return resourceName;
		else if (type == TYPE_URL) return url;
		return null;
	}
	
	public void delete() {
		if (type != TYPE_FILE) notImplemented();
		file.delete();
	}

}
