/*
 * Stand-in for the outside formula editor's and graph's services that ServiceRouter routes to
 * (quizzes.editor.url and quizzes.graph.url). Those services cannot be had here, so
 * QuizzesServiceStandIn serves these paths on this machine:
 *   <editor>/render              mml=<MathML>: a blank placeholder PNG.
 *   <editor>/mathml2accessible   mml=<MathML>: the text of its token elements (mi, mn, mo, mtext,
 *                                ms) in document order, separated by spaces.
 *   <graph>/plot.png             a blank placeholder PNG; asked with "Accept: text/plain" (the
 *                                router's plot.png.base64), that PNG as base64 text.
 * Parameters are read from the query and from a form-encoded body.
 */
package com.braberex.quizzes.standin;

import com.braberex.std.Iterator;
import com.braberex.std.Xml;
import com.braberex.util.xml.WXmlUtils;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

class EditorGraphStandIn {

	private static final List<String> TOKENS = Arrays.asList("mi", "mn", "mo", "mtext", "ms");

	/**
	 * The one fixed reply: a blank (transparent) 1x1 PNG.
	 */
	static final byte[] PLACEHOLDER_PNG = blankPng();

	private static byte[] blankPng() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	static void editor(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String mml = QuizzesServiceStandIn.params(exchange).get("mml");
		if (!path.endsWith("/render") && !path.endsWith("/mathml2accessible")) {
			QuizzesServiceStandIn.reply(exchange, 404, "text/plain; charset=UTF-8", "Unknown editor service " + path);
		} else if (mml == null) {
			QuizzesServiceStandIn.reply(exchange, 400, "text/plain; charset=UTF-8", "Missing mml");
		} else if (path.endsWith("/render")) {
			QuizzesServiceStandIn.reply(exchange, 200, "image/png", PLACEHOLDER_PNG);
		} else {
			List<String> tokens = new ArrayList<String>();
			try {
				tokens(WXmlUtils.getDocumentElement(WXmlUtils.safeParseXML(mml)), tokens);
			} catch (RuntimeException | Error e) {
				QuizzesServiceStandIn.reply(exchange, 400, "text/plain; charset=UTF-8", "Unreadable mml: " + e.getMessage());
				return;
			}
			QuizzesServiceStandIn.reply(exchange, 200, "text/plain; charset=UTF-8", String.join(" ", tokens));
		}
	}

	private static void tokens(Xml element, List<String> tokens) {
		if (TOKENS.contains(element.nodeName)) {
			tokens.add(WXmlUtils.getText(element).trim());
			return;
		}
		for (Iterator<Xml> it = element.elements(); it.hasNext();)
			tokens(it.next(), tokens);
	}

	static void plot(HttpExchange exchange) throws IOException {
		// The body is only drained. Its plot parameters are ignored, so every request gets the
		// same blank PNG, where the graph service draws the plot asked for.
		QuizzesServiceStandIn.body(exchange);
		String accept = exchange.getRequestHeaders().getFirst("Accept");
		if (accept != null && accept.contains("text/plain"))
			QuizzesServiceStandIn.reply(exchange, 200, "text/plain; charset=UTF-8", Base64.getEncoder().encodeToString(PLACEHOLDER_PNG));
		else
			QuizzesServiceStandIn.reply(exchange, 200, "image/png", PLACEHOLDER_PNG);
	}
}
