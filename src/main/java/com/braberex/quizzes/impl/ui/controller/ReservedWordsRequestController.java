package com.braberex.quizzes.impl.ui.controller;

import com.braberex.quizzes.impl.HttpImpl;
import com.braberex.quizzes.impl.HttpListener;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.json.JSon;

public class	ReservedWordsRequestController implements HttpListener {
	
	private boolean		changed;
	private ReservedWordsConsumer component;
	private	String		grammarUrl;
	
	
	public ReservedWordsRequestController(ReservedWordsConsumer component) {
		
		this.component = component;
		// Starts true so the first update() always sends a request.
		changed = true;
	}
	
	// Triggers a request to the reserved words service
	public void update() {
		
		if (!changed) return;
		
		grammarUrl = component.getGrammarUrl();
		
		HttpImpl obj = QuizzesImpl.getInstance().getHttpObject(this, grammarUrl, "url", null); 
		// The response arrives later through onData or onError.
		obj.setAsync(true);
		obj.request(true);
	}

	// Receives the reserved words service's response and sends it to the consumer
	public void onData(String response) {
		
		// An empty response leaves changed set, so the next update() requests again.
		if (response == null || response.equals(""))
			return;
		
		Object decodedResponse = JSon.decode(response);
		Hash r = JSon.getHash(decodedResponse);
		
		Array reservedWords = JSon.getArray(r.get("reservedWords"));
		Hash<String> p = new Hash<String>();
		// Example: ["sin","cos"] becomes "sin,cos".
		p.set("reservedWords", reservedWords.join(","));
		
		Array referencedUnits = JSon.getArray(r.get("measureUnits"));
		// Only sends the param if there are any
		if (referencedUnits.length() > 0)
			p.set("autoformatFracIgnoredWords", referencedUnits.join(","));
		
		component.setMathtypeParameters(p);
		
		// Cleared only after parameters were delivered, so a failed request stays pending.
		changed = false;
	}

	// Or errors
	public void onError(String error) {
		if (error == null)
			error = "null";
		// Throws instead of reporting; includes the URL from the last update().
		throw new Error("Error in reserved words request: " + error + "\nwhen calling to service url " + grammarUrl);
	}
	
	// Marks whether the next update() has to request the service again
	public void setChanged(boolean b) {
		changed = b;
	}

}
