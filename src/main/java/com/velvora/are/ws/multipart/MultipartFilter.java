/*
 * Hooks a MultipartServlet calls around an upload: before and after once per request, and
 * preHandle and postHandle once per part with its resolved target path; postHandle also gets the
 * handlePart result.
 */
package com.velvora.are.ws.multipart;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

public interface MultipartFilter<R> {
	//servlet 1
	void before(HttpServletRequest req, HttpServletResponse resp) throws Exception;

	//part N
	void preHandle(HttpServletRequest req, HttpServletResponse resp, Part part, String targetPath) throws Exception;

	//part N
	void postHandle(HttpServletRequest req, HttpServletResponse resp, Part part, String targetPath, R results) throws Exception;

	//servlet 1
	void after(HttpServletRequest req, HttpServletResponse resp) throws Exception;
}
