package com.velvora.are;

import java.util.Set;

import javax.servlet.ServletContainerInitializer;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.HandlesTypes;

@HandlesTypes(ARE.class)
public class AREServletContainerInitializer implements ServletContainerInitializer{

	@Override
	public void onStartup(Set<Class<?>> initClasses, ServletContext servletContext) throws ServletException {
		// The web context is set only if none exists yet, so one set earlier is kept.
		if(ARE.getWebContext() == null) {
			ARE.setWebContext(WebContext.wrapServletContext(servletContext));
		}
		// ARE (and with it the ACL) starts with the container, before DefaultACLFilter's first request.
		if(!ARE.isInitOk()) {
			ARE.init();
		}
	}

}
