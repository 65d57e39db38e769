/*
 * Writes the body or error of a proxied call made by ServiceRouter into the client response given
 * at construction, closing it after data.
 */
package com.braberex.quizzes.service;

import com.braberex.quizzes.impl.HttpListener;
import com.braberex.std.Bytes;
import com.braberex.std.StringTools;
import com.braberex.system.TypeTools;
import com.braberex.system.service.HttpResponse;

public class ServiceRouterListener implements HttpListener {

	HttpResponse res;
	String mime;

	public ServiceRouterListener(HttpResponse res) {
		this.res = res;
	}

	
	@Override
	public void onData(String data) {
		//Check type and send file
		String type = res.getHeader("Content-Type");
		// ServiceRouter sets this header before the request; image or octet-stream types are sent
		// as bytes, others as text.
		if (type != null && (StringTools.startsWith(type, "image/") || type.equals("application/octet-stream"))) {
			// std.Http read binary bodies as ISO-8859-1, one char per byte.
			Bytes bytes = TypeTools.string2ByteData_iso8859_1(data);
			res.writeBinary(bytes);
		} else {
			res.writeString(data);
		}
		res.close();
	}

	@Override
	public void onError(String error) {
		res.sendError(500, error);
	}

}
