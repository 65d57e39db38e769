package com.braberex.system.service;

import com.braberex.std.Bytes;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * Response written by the service router over a servlet response. Strings are written as UTF-8;
 * failures to write are thrown as an Error.
 */
public class HttpResponse {

	private HttpServletResponse res;

	public HttpResponse(HttpServletResponse res) {
		this.res = res;
	}

	public void setHeader(String name, String value) {
		res.setHeader(name, value);
	}

	public String getHeader(String name) {
		return res.getHeader(name);
	}

	public void sendError(int code, String message) {
		try {
			res.sendError(code, message);
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	public void writeString(String s) {
		// Must come before getWriter; the servlet container ignores the encoding once the writer
		// has been taken.
		res.setCharacterEncoding("utf-8");
		try {
			res.getWriter().write(s);
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	public void writeBinary(Bytes bytes) {
		try {
			// A servlet response gives either the writer or the output stream; mixing writeString
			// and writeBinary on one response throws IllegalStateException.
			OutputStream out = res.getOutputStream();
			out.write(bytes.getData(), 0, bytes.length());
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	public void close() {
		try {
			// Commits the response; headers and status can no longer change after this.
			res.flushBuffer();
		} catch (IOException e) {
			throw new Error(e);
		}
	}
}
