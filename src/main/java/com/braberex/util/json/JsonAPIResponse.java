package com.braberex.util.json;

import com.braberex.std.Array;
import com.braberex.std.Hash;

/**
 * Builds a JSON reply whose keys depend on the status. An error reply carries only errors. A
 * warning reply carries warnings and result. An ok reply carries only result.
 */
public class JsonAPIResponse {

	public static final int STATUS_OK = 0;
	public static final int STATUS_WARNING = 1;
	public static final int STATUS_ERROR = -1;
	
	/**
	 * Starts at 0, which is STATUS_OK, until setStatus is called.
	 */
	private int status;
	private Hash<Object> result;
	private Array<String> errors;
	private Array<String> warnings;

	public JsonAPIResponse() {
		result = new Hash<Object>();
		errors = new Array<String>();
		warnings = new Array<String>();
	}
	
	public String getResponse() {
		Hash<Object> response = new Hash<Object>();
		if (status == STATUS_ERROR) {
			response.set("errors", errors);
			response.set("status", "error");
		}
		if (status == STATUS_WARNING) {
			response.set("warnings", warnings);
			response.set("result", result);
			response.set("status", "warning");
		}
		if (status == STATUS_OK) {
			response.set("result", result);
			response.set("status", "ok");
		}
		// Errors added under a non-error status, or warnings added under an ok status, are left
		// out of the encoded reply.
		return JSon.encode(response);
	}
	
	/**
	 * Add <var>value</var> to result for the key <var>key</var>.
	 * 
	 * @param key
	 * @param value
	 */
	public void addResult(String key, String value) {
		result.set(key, value);
	}
	
	/**
	 * Replaces the current result with <var>obj</var>.
	 * 
	 * @param obj
	 */
	public void setResult(Hash<Object> obj) {
		result = obj;
	}
	
	/**
	 * Returns the result of the API, or null if
	 * {@link #getStatus()} is {@link #STATUS_ERROR}.
	 */
	public Hash<Object> getResult() {
		return status == STATUS_ERROR ? null : result;
	}
			
	/**
	 * Adds a message indicating a warning in the response.
	 * 
	 * @param warning
	 */
	public void addWarning(String warning) {
		warnings.push(warning);
	}
	
	/**
	 * Adds a message indicating a error in the response.
	 * 
	 * @param error
	 */
	public void addError(String error) {
		errors.push(error);
	}
	
	/**
	 * Sets API status code.
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		if (status == STATUS_OK || status == STATUS_WARNING || status == STATUS_ERROR) {
			this.status = status;
		}
		else {
			// Any code other than -1, 0 or 1 is rejected, so status always holds one of the three
			// constants.
			throw new Error("Invalid status code");
		}
	}
	
	public int getStatus() {
		return status;
	}
	
	@Override
	public String toString() {
		return getResponse();
	}
}
