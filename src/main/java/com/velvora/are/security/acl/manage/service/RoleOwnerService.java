/*
 * Read-only endpoint that returns what the ACL inspector's getRoleOwner reports for the given id;
 * other calls fall to RestService.
 */
package com.velvora.are.security.acl.manage.service;

import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.security.acl.ACLManager;
import com.velvora.are.security.acl.manage.RestService;

public class RoleOwnerService extends RestService {

	@Override
	public HttpResponse<Object> get(String id) {
		HttpResponse<Object> resp = new HttpResponse<>();
		resp.setContent(ACLManager.getInspector().getRoleOwner(id));
		return resp;
	}

}
