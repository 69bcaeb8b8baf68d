/*
 * Checked exception for JSON decoding failures; messages carry the error text and position,
 * optionally with a wrapped cause.
 */
package com.velvora.are.util.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message){
		super(message);
	}
	
	public JSONException(Exception exc,String message){
		super(message,exc);
	}

	public JSONException(int position, String expect, char real) {
		this("Json syntax error at " + position  + ", expect [" + expect +"], but get " +"[" + real + "]");
	}
}
