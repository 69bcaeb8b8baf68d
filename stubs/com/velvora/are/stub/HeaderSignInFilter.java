/*
 * STAND-IN for the outside sign-in service, which is not part of this program. It sets the user
 * that DefaultACLFilter and BaseServlet read (request attribute USERID) from the request header
 * X-User, and checks no password or token: for local runs and tests only.
 */
package com.velvora.are.stub;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Sets request attribute USERID from header X-User; without the header the request goes on without
 * a user.
 */
public class HeaderSignInFilter implements Filter {

	@Override
	public void init(FilterConfig config) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		String user = ((HttpServletRequest) request).getHeader("X-User");
		if (user != null && !user.trim().isEmpty()) {
			request.setAttribute("USERID", user.trim());
		}
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
}
