/*
 * Maps a file name to a MIME type through the JDK's file name map, and falls back to a generic
 * binary type when the name is not known.
 */
package com.velvora.are.io;

import java.net.URLConnection;

/**
 * 文件内容类型(MIME)
 * 
 */
public class ContentType {
	public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

	private ContentType() {
	}

	/**
	 * 按文件扩展名取内容类型（JDK的文件名映射），未知类型返回application/octet-stream
	 */
	public static String getContentType(String fileName) {
		String ct = URLConnection.getFileNameMap().getContentTypeFor(fileName);
		return ct == null ? DEFAULT_CONTENT_TYPE : ct;
	}
}
