/*
 * Holds the result of an HTTP exchange: status code and message, the header map, cookies and a
 * typed content body. A header is looked up by its exact name first, then without regard to case
 * through an index built on demand. setHeaders discards that index so it is rebuilt for the new
 * headers. The content type is parsed from the first Content-Type value the first time it is
 * requested, then cached.
 */
package com.velvora.are.io.http;

import com.velvora.are.ARE;
import com.velvora.are.lang.StringX;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

public class HttpResponse<T> {
	/**
	 * Splits a value such as "text/html; charset=UTF-8" into the type "text/html" and the charset
	 * "UTF-8".
	 */
	public static class ContentType{
		private String type = null;
		private String charset = null;
		
		public ContentType(String ct) {
			if (ct != null) {
				String st[] = ct.split("\\s*;\\s*");
				if (st.length > 0) {
					type = st[0];
					for (String s : st) {
						int eq = -1;
						// Only segments with a non-empty name before "=" count, and the name is
						// compared without regard to case.
						if ((eq = s.indexOf('=')) > 0) {
							if (StringX.trimAll(s.substring(0, eq))
									.equalsIgnoreCase("charset")) {
								charset = StringX.trimAll(s.substring(eq + 1));
							}
						}
					}
				}
			}
		}
		
		public String getType(){
			return type;
		}
		public String getType(String defaultType){
			return type==null?defaultType:type;
		}
		public String getCharset(){
			return charset;
		}
		public String getCharset(String defaultCharset){
			return charset==null?defaultCharset:charset; 
		}
	}
	
	private int responseCode = 200;
	private String responseMessage = "OK";
	private Map<String, List<String>> headers = null;
	/**
	 * Maps upper-cased header names to their actual keys in headers; null until the first lookup
	 * that needs to ignore case.
	 */
	private Map<String, String> headersIndex = null;
	private List<Cookie> cookies = null;
	
	private T content = null;
	private ContentType contentType = null;
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	
	public String getResponseMessage() {
		return responseMessage;
	}
	
	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
	
	public String getContentEncoding(){
		return getStringHeader("Content-Encoding");
	}
	
	public ContentType getContentType() {
		// Parsed once; later calls return the same object.
		if(contentType==null) contentType = new ContentType(getStringHeader("Content-Type"));
		return contentType;
	}
	
	public Map<String, List<String>> getHeaders() {
		return headers;
	}
	
	public void setHeaders(Map<String, List<String>> headers) {
		this.headers = headers;
		this.headersIndex = null;
	}
	
	public List<Cookie> getCookies() {
		return cookies;
	}
	
	public void setCookies(List<Cookie> cookies) {
		this.cookies = cookies;
	}
	
	public T getContent() {
		return content;
	}
	
	public void setContent(T content) {
		this.content = content;
	}
	
	public List<String> getHeader(String header) {
		if(header==null || headers==null) return null;
		List<String> hl = headers.get(header);
		if(hl==null){
			// fall back to a case-insensitive lookup
			if(headersIndex==null){
				headersIndex = new HashMap<>(headers.size());
				for(String hn:headers.keySet()){
					// Null header names are skipped because they cannot be upper-cased.
					if(hn!=null) headersIndex.put(hn.toUpperCase(), hn);
				}
			}
			hl = headers.get(headersIndex.get(header.toUpperCase()));
		}
		
		return hl;
	}
	
	public String getStringHeader(String header) {
		List<String> hl = getHeader(header);
		// Returns only the first value, and treats an empty list like a missing header.
		return hl==null || hl.size()==0?null:hl.get(0);
	}
	
	public long getIntHeader(String header) {
		String sh = getStringHeader(header);
		
		// Long.MIN_VALUE is returned for a missing, empty or unparsable header.
		long r = Long.MIN_VALUE;
		if(!StringX.isEmpty(sh)){
			try{
				// Parsing through Double accepts decimals and grouped digits: "1,234.9" becomes
				// 1234.9, then 1234 after truncation.
				r = Double.valueOf(sh.replaceAll(",", "")).longValue();
			}catch(Exception ex){
				ARE.getLog(getClass()).warn("Get int header error!", ex);
			}
		}
		return r;
	}
	
	public boolean ok(){
		// Any 2xx status counts as success.
		return responseCode >= 200 && responseCode < 300;
	}
}
