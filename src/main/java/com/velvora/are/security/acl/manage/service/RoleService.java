/*
 * REST handlers for a role's privilege ids. post replaces a role's privileges, put grants and
 * revokes individual ones, delete revokes all of them, and reads come from the ACL inspector.
 */
package com.velvora.are.security.acl.manage.service;

import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.are.security.acl.ACLManager;
import com.velvora.are.security.acl.manage.RestService;
import com.velvora.are.security.acl.manage.WebQuery;

public class RoleService extends RestService {

	@Override
	public HttpResponse<Object> get(String id) {
		HttpResponse<Object> resp = new HttpResponse<>();
		resp.setContent(ACLManager.getInspector().getRole(id));
		return resp;
	}

	@Override
	public HttpResponse<Object> list(WebQuery param) {
		HttpResponse<Object> resp = new HttpResponse<>();
		// Only the id can be filtered on.
		resp.setContent(ACLManager.getInspector().listRole(param.createStringFilter("id")));
		return resp;
	}

	@Override
	public HttpResponse<Object> post(Json reqParam) throws Exception {
		HttpResponse<Object> resp = validateParam(reqParam, "id","privileges");
		if(resp.getResponseCode() != 200)
			return resp;
		String id = reqParam.getString("id");
		String[] prevs = getVaueArray(reqParam.getElement("privileges"));

		// Revoking first makes post a full replacement, so afterwards the role holds only the
		// listed privileges.
		ACLManager.revokeAllPrivilegeOfRole(id);
		ACLManager.grantPrivilegeToRole(id,prevs);
		return resp;
	}

	@Override
	public HttpResponse<Object> delete(String id) throws Exception {
		ACLManager.revokeAllPrivilegeOfRole(id);
		return ok();
	}

	@Override
	public HttpResponse<Object> put(String id, Json param) {
		HttpResponse<Object> resp = new HttpResponse<>();
		//注意 RESTful 风格。 Role的基本属性，如：name，description 不能被修改。
		
		String[] prevs = null;
		// Grants run before revokes, and an empty or absent list is skipped.
		prevs = getVaueArray(param.getElement("privileges-to-grant"));
		if(prevs != null && prevs.length > 0){
			ACLManager.grantPrivilegeToRole(id, prevs);
		}
		prevs = getVaueArray(param.getElement("privileges-to-revoke"));
		if(prevs != null && prevs.length > 0){
			ACLManager.revokePrivilegeFromRole(id, prevs);
		}

		return resp;
	}

	/**
	 * A single string gives a one-element array, and a Json array gives its values. A missing or
	 * JSON null element gives null, which put skips.
	 */
	private String[] getVaueArray(JsonElement element){
		String[] privs = null;
		if(element == null || element.isNull()){
		}else if(element.getType() == JsonElement.STRING){
			// a single plain value
			privs = new String[]{element.getString()};
		}else{
			privs = element.getJson().valueArray(new String[0]);
		}
		return privs;
	}

}
