/*
 * Servlet filter that guards HTTP requests with the ACL. init compiles the exclude wildcards.
 * doFilter lets a matching path straight through. Otherwise it finds the user, answers 401 when
 * there is none, and asks ACL.hasPrivilege, which either forwards the request or answers 403.
 */
package com.velvora.are.security.acl;

import com.velvora.are.ARE;
import com.velvora.are.lang.StringX;
import com.velvora.are.log.Log;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DefaultACLFilter implements Filter {

	private Log l = ARE.getLog(this.getClass());
	
	private String excludes = null;
	private StringX.WildcardPattern[] excludesPattern = null;
	
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		
		if(excludesPattern!=null){
			// The match is made on the servlet path plus the path info, with the extension kept.
			// For example, "/api" and "/x.json" give "/api/x.json".
			String sp = getFullServletPath(request,false);
			for(int i=0;i<excludesPattern.length;i++){
				if(excludesPattern[i]!=null && excludesPattern[i].match(sp)){
					chain.doFilter(request, response);
					return;
				}
			}
		}
		
		String[] u =getUserIdAndName(request,response);
		// A missing or too-short array gives a null id and name.
		String id = (u!=null && u.length>=1?u[0]: null);
		String name = (u!=null && u.length>=2?u[1]: null);
		if(id==null){
			l.warn("[ACL]Attack[" + request.getServletPath() + "],USER[unauthorized],URL=" + request.getRequestURL() + ",TIME[" +new Date() + "]");
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		if( ACL.hasPrivilege(id, request)){
			if(l.isTraceEnabled()){
				l.trace("[ACL]RESOURCE[" + request.getServletPath() + "],USER[" + id+"/"+name + "],TIME[" +new Date() + "]");
			}
			chain.doFilter(request, response);
		}else{
			l.warn("[ACL]Attack[" + request.getServletPath() + "],USER[" + id+"/"+name + "],URL=" + request.getRequestURL() + ",TIME[" +new Date()+ "]");
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		}
	}
	
	/**
	 *  [0]用户ID,[1]姓名
	 * @param request
	 * @param response
	 * @return
	 */
	protected String[] getUserIdAndName(HttpServletRequest request,HttpServletResponse response){
		// The lookup order is the request array, the request USERID, the session array, then the
		// session USERID. A lone id is used as both id and name.
		String[] u = (String[]) request.getAttribute("USER.ID_AND_NAME");
		if(u==null){
			String uid = (String) request.getAttribute("USERID");
			if(uid!=null){
				u = new String[]{uid,uid};
			}
		}
		HttpSession session = null;
		// getSession(false) means no new session is created for anonymous requests.
		if(u==null && (session = request.getSession(false)) != null){
			u = (String[]) session.getAttribute("USER.ID_AND_NAME");
			if(u==null){
				String uid = (String) session.getAttribute("USERID");
				if(uid!=null){
					u = new String[]{uid,uid};
				}
			}
		}
		return u;
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		l.debug("[ACL] Initiallize ACL Filter "+config.getFilterName());
		
		excludes = config.getInitParameter("excludes");
		if (excludes != null){
			l.debug("[ACL]  Exclude uri : " + excludes);
			
			// Each listed entry is compiled into a wildcard pattern; null patterns are skipped
			// during matching.
			String[] ex = StringX.parseArray(excludes);
			if(ex.length > 0){
				excludesPattern = new StringX.WildcardPattern[ex.length];
				for(int i=0;i<ex.length;i++){
					excludesPattern[i] = StringX.compileWildcard(ex[i]);
				}
			}
		}
	}
	
	private String getFullServletPath(HttpServletRequest req,boolean ignoreExtension) {
		
		String res = null;
		
		String sp = req.getServletPath();
		String pi = req.getPathInfo();
		
		res = (sp == null ? "" : sp) + (pi == null ? "" : pi);
		// Cuts the path at the last '.', so "/a/b.do" becomes "/a/b".
		if(ignoreExtension){
			int l = res.lastIndexOf('.');
			if(l>=0){
				res = res.substring(0,l);
			}
		}
		return res;
	}
	
	@Override
	public void destroy() {
		// After this, doFilter skips the exclude check entirely.
		excludesPattern = null;
		excludes = null;
	}

}
