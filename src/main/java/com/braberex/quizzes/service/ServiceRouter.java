package com.braberex.quizzes.service;

import com.braberex.quizzes.api.Configuration;
import com.braberex.quizzes.impl.ConfigurationImpl;
import com.braberex.quizzes.impl.HttpImpl;
import com.braberex.quizzes.impl.MaxConnectionsHttpImpl;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.std.Bytes;
import com.braberex.std.EReg;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.system.Storage;
import com.braberex.system.service.HttpRequest;
import com.braberex.system.service.HttpResponse;
import com.braberex.util.sys.AccessProvider;

public class ServiceRouter {
	
	static Hash<String> router = null;
	private static Hash<String> serviceMimes = null;
	
	/** Maximum size (bytes) of uploaded files. */
	public static final int MAX_UPLOAD_SIZE = 1024*1024;
	
	public ServiceRouter() {
		if (router == null) router = getRouter();
		if (serviceMimes == null) serviceMimes = getMimes();
	}
	
	public Hash<String> getRouter() {
		Configuration config = QuizzesImpl.getInstance().getConfiguration();
		Hash<String> router = new Hash<String>();
		router.set("render", config.get("quizzes.editor.url")+ "/render");
		router.set("quizzes", config.get("quizzes.service.url")+"/rest");
		router.set("grammar", config.get("quizzes.service.url")+"/grammar");
		router.set("braberexlauncher", config.get("quizzes.braberexlauncher.url"));
		router.set("mathml2accessible", config.get("quizzes.editor.url")+"/mathml2accessible");
		router.set("plot.png", config.get("quizzes.graph.url")+"/plot.png");
		router.set("plot.png.base64", config.get("quizzes.graph.url")+"/plot.png");
		return router;
	}

	public Hash<String> getMimes() {
		Hash<String> mimes = new Hash<String>();
		mimes.set("render", "image/png");
		mimes.set("plot.png", "image/png");
		mimes.set("plot.png.base64", "text/plain");
		mimes.set("quizzes", "application/xml");
		mimes.set("grammar", "text/plain");
		mimes.set("braberexlauncher", "application/json");
		mimes.set("mathml2accessible", "text/plain");
		return mimes;
	}
	
	/**
	 * Checks if a URL is in the router. The URL is allowed if the executed
	 * URL starts with any URL from the router.
	 * @param url Executed URL.
	 * @return The URL if allowed, null otherwise.
	 */
	public String allowedURL(String url) {
		Iterator<String> it = router.keys();
		while (it.hasNext()) {
			String key = it.next();
			String routerValue = router.get(key);
			// An unset service allows nothing.
			if (routerValue.equals("")) continue;
			
			// Router entry is HTTPS but the URL is HTTP: switch the URL to HTTPS
			if (StringTools.startsWith(routerValue, "https://") &&
					StringTools.startsWith(url, "http://")) {
				url = "https://" + Std.substr(url, 7);
			}
			// Router entry is HTTP but the URL is HTTPS: switch the URL to HTTP
			else if (StringTools.startsWith(routerValue, "http://") && 
						StringTools.startsWith(url, "https://")) {
					url = "http://" + Std.substr(url, 8);
			}
					
			// Same scheme: match by prefix ending at a path boundary
			if (StringTools.startsWith(url, routerValue)) {
				if (url.length() == routerValue.length() || StringTools.endsWith(routerValue, "/")) return url;
				char next = url.charAt(routerValue.length());
				if (next == '/' || next == '?' || next == '#') return url;
			}
		}
		
		// Not in the router.
		return null;
	}
	
	/**
	 * Given a URL executed on HTTP return the MIME type of the response
	 * obtained.
	 * @param url Executed URL.
	 * @return URL MIME type.
	 */
	public String getUrlMime(String url) {
		Iterator<String> it = router.keys();
		String key;
		while (it.hasNext()) {
			key = it.next();
			
			// Matching URL
			if (StringTools.startsWith(url, router.get(key))) {
				
				// Special case: Grammar service when the URL is asking for
				// the json.
				if (key.equals("grammar") && url.indexOf("json=true") != -1) {
					return "application/json";
				}
				
				// Otherwise just return the corresponding MIME
				return serviceMimes.get(key);
			}
		}
		
		// Not in the router
		return null;
	}
	
	/**
	 * Searches the route of the provided service and sends the request.
	 * @param req
	 * @param res
	 */
	public void service(HttpRequest req, HttpResponse res) {
		
		AccessProvider accessProvider = QuizzesImpl.getInstance().getAccessProvider();
		if (accessProvider != null && accessProvider.isEnabled() && !accessProvider.requireAccess()) {
			res.sendError(403, "Forbidden");
			return;
		}
		
		if (req.getParameter("service") == null) {
			res.sendError(400, "Missing \"service\" parameter.");
			return;
		}
		
		String service = req.getParameter("service");
		
		if (service.equals("resource") || service.equals("cache")) {
			
			if (req.getParameter("name") == null) {
				res.sendError(400, "Missing \"name\" parameter.");
				return;
			}
			String name = req.getParameter("name");
			// Only plain file names, such as the preprocessor writes, not starting with a dot, so a
			// name stays at the classpath root or in the cache folder; the settings file at the root
			// is not sent.
			if (!new EReg("[a-zA-Z0-9\\-\\_][a-zA-Z0-9\\.\\-\\_]*", "").match(name) || name.equals(ConfigurationImpl.SETTINGS_RESOURCE)) {
				res.sendError(404, "Resource \"" + name + "\" not found.");
				return;
			}
			
			String mime = ServiceTools.getContentType(name);
			res.setHeader("Content-Type",  mime);
			res.setHeader("Cache-Control", "max-age=1800");
			
			Bytes fileBytes = null;
			if (service.equals("resource")) {
				Storage file = Storage.newResourceStorage(name);
				if (name.equals("quizzes.js")) {
					sendQuizzesJS(file, res);
				} else {
					fileBytes = Bytes.ofData(file.readBinary());
				}
			} else {
				fileBytes = QuizzesImpl.getInstance().getImagesCache().get(name);
			}
			
			if (fileBytes != null) sendFile(fileBytes, res);
			
		} else if (service.equals("echo")) {
			
			if (req.getParameter("data") == null) {
				res.sendError(400, "Missing \"data\" parameter.");
				return;
			}
			
			String data = req.getParameter("data");
			
			if (req.getParameter("filename") != null) {
				String fileNameStr = req.getParameter("filename");
				
				res.setHeader("Content-Type", ServiceTools.getContentType(fileNameStr));
				res.setHeader("Content-Disposition", "attachment; filename=\"" + quotedFileName(fileNameStr) + "\"");
			} else {
				res.setHeader("Content-Type", "text/plain");
			}
			res.setHeader("X-Content-Type-Options", "nosniff");
			
			res.writeString(data);
			res.close();
			
		} else {
			String url = null;
			String postType = "application/x-www-form-urlencoded";
			HttpImpl http = null;
			boolean isQuizzesService = true;
			
			if (service.equals("url")) {
				// URL request
				url = allowedURL(req.getParameter("url"));
				if (url == null) {
					res.sendError(400, "URL not allowed.");
					return;
				}
				http = new MaxConnectionsHttpImpl(url, new ServiceRouterListener(res));
				res.setHeader("Content-Type", getUrlMime(url));
				isQuizzesService = false;
			} else {
				if (!router.exists(service)) {
					res.sendError(400, "Service \"" + service + "\" not found.");
					return;
				}
				
				url = router.get(service);
				if (req.getParameter("path") != null) {
					url += "/" + req.getParameter("path");
				}
				
				boolean rawpostdata = req.getParameter("rawpostdata") != null &&
					req.getParameter("rawpostdata").equals("true");				
				
				http = new MaxConnectionsHttpImpl(url, new ServiceRouterListener(res));
				res.setHeader("Content-Type", serviceMimes.get(service));
				
				if (rawpostdata) {
					http.setPostData(req.getParameter("postdata"));
					postType = "text/plain";
				} else {
					for (String p : req.getParameterNames()) {
						String v = req.getParameter(p);
						if (!p.equals("service") && !p.equals("rawpostdata") && !p.equals("path")){
							http.setParameter(p, v);
						}
					}
				}
				
				if (StringTools.endsWith(service, "base64")) {
					http.setHeader("Accept", "text/plain");
				}
			} 
			
			Configuration config = QuizzesImpl.getInstance().getConfiguration();
			http.setHeader("Referer", config.get("quizzes.referer.url"));
			http.setHeader("Accept-Charset", "utf-8");
			if (isQuizzesService) http.setHeader("Content-Type", postType + ";charset=utf-8");
			http.request(isQuizzesService);
		}
	}
 
	private static String quotedFileName(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 0x20 || c == 0x7f || c == '"' || c == '\\') {
				sb.append('_');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void sendQuizzesJS(Storage quizzesJSFile, HttpResponse res) {
		res.writeString(getQuizzesJS(quizzesJSFile));
		res.close();
	}
	
	public String getQuizzesJS(Storage quizzesJSFile) {
		StringBuf js = new StringBuf();
		String quizzesJS = quizzesJSFile.read();
		js.add("(function(){\n");
		js.add(quizzesJS);
		js.add("\n");
		js.add(ServiceTools.appendQuizzesJS());
		js.add("})();");
		return js.toString(); 
	}
	

	private void sendFile(Bytes file, HttpResponse res) {
		try {
			res.setHeader("Content-Length", file.length() + "");
			res.writeBinary(file);
			res.close();
		} catch (Throwable t) {
			res.sendError(500, "Unable to read file.");
		}
	}
	
}
