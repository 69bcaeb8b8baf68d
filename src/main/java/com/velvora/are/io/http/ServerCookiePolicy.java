/*
 * Accepts a cookie only when its domain matches the request host, first putting a dot before a
 * bare domain that is shorter than the host.
 */
package com.velvora.are.io.http;

import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

/**
 * 只能作为服务器端cookie策略使用
 */
public class ServerCookiePolicy implements CookiePolicy{

	@Override
	public boolean shouldAccept(URI uri, HttpCookie cookie) {
		String d = cookie.getDomain();
		String h = uri.getHost();

		if (d == null || h == null)
			return false;
		
		if(h.length() >d.length() && d.charAt(0)!='.') d = "."+d;
		return HttpCookie.domainMatches(d, h);
	}

}
