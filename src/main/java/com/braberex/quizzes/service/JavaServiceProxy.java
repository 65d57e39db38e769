/*
 * Servlet that fronts the quizzes services: init loads the configuration text named by
 * "quizzes.configuration.file" from the web application's resources, and each GET or POST is
 * wrapped as an HttpRequest/HttpResponse pair and handed to ServiceRouter.service. Multipart
 * bodies are unpacked first, so fields and uploaded files reach the router as string parameters.
 * Each call stores the request URL in the shared configuration, which ServiceRouter sends on as
 * the Referer.
 */
package com.braberex.quizzes.service;

import com.braberex.quizzes.api.QuizzesBuilder;
import com.braberex.quizzes.impl.ConfigurationImpl;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.system.service.HttpRequest;
import com.braberex.system.service.HttpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class JavaServiceProxy extends HttpServlet {


	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		
		// Looked up before load runs, so this name comes from whatever the configuration holds
		// already.
		String configurationFileName = QuizzesImpl.getInstance().getConfiguration().get("quizzes.configuration.file");
		
		ServletContext servletContext = config.getServletContext();
		InputStream fileInputStream = servletContext.getResourceAsStream(configurationFileName);
		
		if (fileInputStream != null)
		{
			Reader r;
			try {
				r = new InputStreamReader(
						 new BufferedInputStream(fileInputStream),
						 "utf-8");
			} catch (UnsupportedEncodingException e) { throw new Error(e); }
			
			char[] c = new char[1024];
			StringBuffer sb = new StringBuffer();
			int n;
			try
			{
				// Appends up to 1024 chars per pass until read returns -1; a 2500-char file takes
				// passes of 1024, 1024 and 452.
				while ((n = r.read(c)) != -1)
				{
					sb.append(c, 0, n);
				}
			} catch (IOException e) { throw new Error(e); }
			((ConfigurationImpl)QuizzesImpl.getInstance().getConfiguration()).load(sb.toString());
		}
	}


	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {

		// Must run before any parameter or body is read, or the container decodes them with its
		// default charset.
		req.setCharacterEncoding("utf-8");
		
		StringBuffer requestURL = req.getRequestURL();
		QuizzesBuilder.getInstance().getConfiguration().set("quizzes.referer.url", requestURL.toString());
		
		HttpResponse httpRes = new HttpResponse(res);
		HttpRequest httpReq = new HttpRequest(req);
		
		// The first ServiceRouter built fills its static route table from the configuration, which
		// init has loaded by then.
		ServiceRouter serviceRouter = new ServiceRouter();
		
		String contentType = req.getContentType();
		
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			try {
				// parse request data
				DiskFileItemFactory fileFactory = new DiskFileItemFactory();
				ServletFileUpload uploadHandler = new ServletFileUpload(fileFactory);
				
				for (FileItem item : uploadHandler.parseRequest(req)) {
					if (item.isFormField()) {
						httpReq.setParameter(item.getFieldName(), item.getString("utf-8"));
					} else {
						// MAX_UPLOAD_SIZE is 1048576 bytes; a 1048577-byte file aborts the whole
						// request.
						if (item.getSize() > ServiceRouter.MAX_UPLOAD_SIZE) {
							throw new IOException("File too big.");
						}
						
						// Uploaded files are decoded as UTF-8 text and passed on as a parameter
						// under their field name.
						BufferedReader uploadedFileReader = new BufferedReader(new InputStreamReader(item.getInputStream(), "utf-8"));
						
						StringBuffer uploadedFileBuffer = new StringBuffer();
						int size = 1024;
						char[] chunk = new char[size];
						int n;
						while ((n = uploadedFileReader.read(chunk, 0, 1024)) != -1) {
							uploadedFileBuffer.append(chunk, 0, n);
						}
						
						httpReq.setParameter(item.getFieldName(), uploadedFileBuffer.toString());
					}
				}
			} catch (FileUploadException e) {
				throw new IOException("Error reading uploaded files.");
			}
		}
		
		// handle request
		serviceRouter.service(httpReq, httpRes);
	}


	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		doPost(req, res);
	}
		
}
