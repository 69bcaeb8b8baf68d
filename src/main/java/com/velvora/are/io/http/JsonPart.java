/*
 * Carries an object as a JSON request part. JsonEncoder encodes the content on each call to
 * getContentStream, and the result is sent as UTF-8 bytes with content type application/json.
 */
package com.velvora.are.io.http;

import com.velvora.are.lang.json.JsonEncoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JsonPart implements HttpPart {
	private String name = null;
	private Object content = null;
	
	public JsonPart(){
		super();
	}
	
	public JsonPart(String name, Object content){
		this.name = name;
		this.content = content;
	}
	
	/* (non-Javadoc)
	 * @see com.velvora.are.io.http.HttpPart#getContentStream()
	 */
	@Override
	public InputStream getContentStream() throws IOException {
		// Because encoding happens on every call, a change made through setContent shows up in the
		// next stream.
		return new ByteArrayInputStream(JsonEncoder.encode(content).getBytes("utf-8"));
	}
	
	/* (non-Javadoc)
	 * @see com.velvora.are.io.http.HttpPart#getName()
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/* (non-Javadoc)
	 * @see com.velvora.are.io.http.HttpPart#getContentType()
	 */
	@Override
	public String getContentType() {
		return "application/json";
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Object getConent() {
		return content;
	}
	
	public void setContent(Object content) {
		this.content = content;
	}
}
