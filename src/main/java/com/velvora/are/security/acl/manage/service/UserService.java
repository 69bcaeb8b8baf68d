/*
 * REST handlers for a user's role assignments. post replaces a user's roles, put grants and
 * revokes individual roles, delete revokes all of them, and reads come from the ACL inspector.
 */
package com.velvora.are.security.acl.manage.service;

import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.are.security.acl.ACLManager;
import com.velvora.are.security.acl.manage.RestService;
import com.velvora.are.security.acl.manage.WebQuery;

public class UserService extends RestService {

	@Override
	public HttpResponse<Object> get(String id) {
		HttpResponse<Object> resp = new HttpResponse<>();
		resp.setContent(ACLManager.getInspector().getUser(id));
		return resp;
	}

	@Override
	public HttpResponse<Object> list(WebQuery param) {
		HttpResponse<Object> resp = new HttpResponse<>();
		if(resp.getResponseCode() != 200)
			return resp;
		// Only the id is offered as a filter.
		resp.setContent(ACLManager.getInspector().listUser(param.createStringFilter("id")));
		return resp;
	}

	@Override
	public HttpResponse<Object> post(Json reqParam) throws Exception {
		// Both id and roles must be present, otherwise validateParam's error response is returned.
		HttpResponse<Object> resp = validateParam(reqParam, "id","roles");
		if(resp.getResponseCode() != 200)
			return resp;
		String id = reqParam.getString("id");
		String[] roles = getVaueArray(reqParam.getElement("roles"));

		// Revoking all roles first makes post a replacement, so an empty roles list leaves the
		// user with no roles.
		ACLManager.revokeAllRoleOfUser(id);
		if(roles != null && roles.length > 0){
			ACLManager.grantRoleToUser(id, roles);
		}
		return resp;
	}

	@Override
	public HttpResponse<Object> delete(String id) throws Exception {
		// Revokes every role of the user and answers with ok().
		ACLManager.revokeAllRoleOfUser(id);
		return ok();
	}

	@Override
	public HttpResponse<Object> put(String id, Json param) {
		HttpResponse<Object> resp = new HttpResponse<>();
		if(resp.getResponseCode() != 200)
			return resp;

		String[] roles = null;
		// Grants run before revokes, and each empty or absent list is skipped.
		roles = getVaueArray(param.getElement("roles-to-grant"));
		if(roles != null && roles.length > 0){
			ACLManager.grantRoleToUser(id, roles);
		}
		roles = getVaueArray(param.getElement("roles-to-revoke"));
		if(roles != null && roles.length > 0){
			ACLManager.revokeRoleFromUser(id, roles);
		}

		return resp;
	}

	/**
	 * A single string becomes a one-element array and a Json array gives its values, while a
	 * missing or JSON null element gives null.
	 */
	private String[] getVaueArray(JsonElement element){
		String[] roles = null;
		if(element == null || element.isNull()){
		}else if(element.getType() == JsonElement.STRING){
			// a single plain value
			roles = new String[]{element.getString()};
		}else{
			roles = element.getJson().valueArray(new String[0]);
		}
		return roles;
	}

}
