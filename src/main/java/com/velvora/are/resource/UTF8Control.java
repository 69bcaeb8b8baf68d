/*
 * Loads bundles through the standard lookup, then rebuilds any property bundle so its values are
 * decoded as UTF-8. convertEncoding streams the entries as key=value lines and parses them into a
 * new PropertyResourceBundle, falling back to the loaded bundle on IOException.
 */
package com.velvora.are.resource;

import com.velvora.are.A3Exception;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * 自定义Resource Control，支持读取UTF8编码的Resource Bundle
 * 详细参见{@link ResourceBundle.Control}
 */
public class UTF8Control extends ResourceBundle.Control {

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
			boolean reload) throws IllegalAccessException, InstantiationException, IOException {
		ResourceBundle bundle = super.newBundle(baseName, locale, format, loader, reload);
		// Other bundle kinds and a null result pass through unchanged.
		if (bundle != null && bundle instanceof PropertyResourceBundle) {
			bundle = convertEncoding(bundle, "ISO-8859-1");
		}
		return bundle;
	}

	/**
	 * 按照oldEncoding将bundle资料转换为utf-8并通过PropertyResourceBundle(InputStreamReader)返回
	 * 
	 * @param bdl 原资源包
	 * @param oldEncoding 原资源包读取时所用的编码
	 * @return 转换后的资源包，转换失败时返回原资源包
	 */
	protected ResourceBundle convertEncoding(final ResourceBundle bdl, final String oldEncoding) {
		// Fills its buffer with one entry only after the previous one is used up, and returns -1
		// after the last key.
		InputStream is = new InputStream() {
			Enumeration<String> keys = bdl.getKeys();
			byte[] buffer = null;
			int p = 0;

			public int read() throws IOException {
				if (buffer == null || p >= buffer.length) {
					if (keys.hasMoreElements()) {
						String s = keys.nextElement();
						// Example: UTF-8 text é read as ISO-8859-1 arrives as Ã©; turning that
						// back into bytes C3 A9 and decoding them as UTF-8 gives é again.
						String v = bdl.getString(s);
						// A value with characters beyond oldEncoding was not misread and stays as it is.
						if (v.equals(new String(v.getBytes(oldEncoding), oldEncoding)))
							v = new String(v.getBytes(oldEncoding), "UTF-8");
						buffer = (A3Exception.UTF8Control.escape(s, true) + "=" + A3Exception.UTF8Control.escape(v, false) + "\n").getBytes("UTF-8");
						p = 0;
					} else
						return -1;
				}
				return buffer[p++];
			}

		};
		ResourceBundle bundle = null;
		try {
			// The constructor reads the whole stream, so every key is converted here.
			bundle = new PropertyResourceBundle(new InputStreamReader(is, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			bundle = bdl;
		}
		return bundle;
	}
}
