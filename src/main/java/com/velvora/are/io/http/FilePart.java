/*
 * Wraps a file as an HTTP part. The name and content type are taken from the file name at
 * construction, and the content is read from disk each time it is requested.
 */
package com.velvora.are.io.http;

import com.velvora.are.io.ContentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FilePart implements HttpPart {
	private File file = null;
	private String name = null;
	private String contentType = null;

	public FilePart() {
	}

	public FilePart(File file) {
		this.file = file;
		String fn = file.getName();
		name = fn;
		contentType = ContentType.getContentType(fn);
	}

	public FilePart(String filename) {
		this(new File(filename));
	}

	public InputStream getContentStream() throws IOException {
		// Each call opens a new stream on the file, and the caller has to close it.
		return new FileInputStream(file);
	}

	/**
	 * @see HttpPart#getName()
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.velvora.are.io.http.HttpPart#getContentType()
	 */
	public String getContentType() {
		return contentType;
	}

	/* (non-Javadoc)
	 * @see com.velvora.are.io.http.HttpPart#getExtendDisposition()
	 */
	public Map<String, String> getExtendDisposition(){
		HashMap<String, String> m = new HashMap<>();
		// The disposition filename always comes from the file itself, even after setName has
		// changed the part name.
		m.put("filename", file.getName());
		return m;
	}
	
	public void setContentType(String contentType){
		this.contentType = contentType;
	}

	public void setName(String name) {
		this.name = name;
	}
}
