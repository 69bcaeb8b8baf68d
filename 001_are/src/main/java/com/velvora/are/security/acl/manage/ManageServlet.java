/*
 * Maps a REST request path to the service for one kind of access-control record. getService takes
 * the last path segment, drops any extension, and builds a new service instance on each call, so
 * no service state carries over between requests.
 */
package com.velvora.are.security.acl.manage;

import com.velvora.are.security.acl.manage.service.PrivilegeService;
import com.velvora.are.security.acl.manage.service.RoleOwnerService;
import com.velvora.are.security.acl.manage.service.RoleService;
import com.velvora.are.security.acl.manage.service.TaskService;
import com.velvora.are.security.acl.manage.service.UserGroupService;
import com.velvora.are.security.acl.manage.service.UserService;
import com.velvora.are.ws.rest.RestService;
import com.velvora.are.ws.rest.RestServlet;

import javax.servlet.http.HttpServletRequest;

public class ManageServlet extends RestServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected RestService getService(String servletPath, HttpServletRequest req) {
		// For example, "/acl/role.json" yields "role". A path with no slash gives lastIndexOf -1,
		// so the whole string is used.
		String resource = servletPath.substring(servletPath.lastIndexOf('/')+1);
		int idx = resource.lastIndexOf('.');
		if(idx>=0)resource = resource.substring(0, idx);
		RestService rs = null;
			
		switch(resource) {
		case "privilege": rs = new PrivilegeService();break;
		case "role": rs = new RoleService(); break;
		case "user": rs = new UserService(); break;
		case "usergroup": rs = new UserGroupService(); break;
		case "roleowner": rs = new RoleOwnerService(); break;
		case "task": rs = new TaskService(); break;
		}
		
		// A name that matches no case returns null to the caller.
		return rs;
	}

	@Override
	protected boolean allowPublicAccess() {
		return false;
	}
	
}
