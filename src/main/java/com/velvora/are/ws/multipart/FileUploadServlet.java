/*
 * Saves each multipart part that has a content type to the path MultipartServlet resolved for it,
 * creating missing parent directories first. It returns that path as the part's result, which
 * doPost hands to the filter's postHandle.
 */
package com.velvora.are.ws.multipart;

import com.velvora.are.lang.StringX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

public class FileUploadServlet extends MultipartServlet<String> {
	private static final long serialVersionUID = 1L;

	@Override
	protected String handlePart(HttpServletRequest request, HttpServletResponse response, Part part, String targetPath) throws IOException {
		// Parts with no content type are not written; returning null without an exception still
		// counts as a success in doPost.
		if(StringX.isEmpty(part.getContentType())) {
			return null;
		}

		File dir = new File(targetPath).getParentFile();
		if(!dir.exists()) {
			dir.mkdirs();
		}
		try(FileOutputStream out = new FileOutputStream(targetPath)) {
			try(InputStream in = part.getInputStream()) {
				// The copy reads 2048-byte chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[2048];
				int length = -1;
				while((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			}
		} catch(IOException ex) {
			log.error("Save " + part.getSubmittedFileName() + " to " + targetPath + " failed!", ex);
			throw ex;
		}
		if(log.isTraceEnabled()) {
			log.trace("Save " + part.getSubmittedFileName() + " to " + targetPath + " sucessful!");
		}
		return targetPath;
	}

	@Override
	protected boolean allowPublicAccess() {
		//使用配置的公共访问设置
		return super.allowPublicAccess();
	}

}
