/*
 * Describes one part of an HTTP request body: its name, its content as a stream, and an optional
 * content type and disposition extras.
 */
package com.velvora.are.io.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface HttpPart {
	public InputStream getContentStream() throws IOException;
	public String getName();
	public default String getContentType() { return "application/octet-stream";}
	public default Map<String, String> getExtendDisposition() {return null;};
}
