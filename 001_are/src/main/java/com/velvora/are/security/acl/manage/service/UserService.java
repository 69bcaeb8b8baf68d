/*
 * Exposes a user's ACL role assignments as a REST resource. Each HTTP verb handler reads or
 * changes roles through the static ACLManager and its inspector. Role parameters go through
 * getVaueArray, so a single string and an array are accepted alike.
 */
package com.velvora.are.security.acl.manage.service;

import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.are.security.acl.ACLManager;
import com.velvora.are.security.acl.manage.WebQuery;
import com.velvora.are.ws.rest.RestService;

/**
 * ACL用户数据Rest服务实现
 */
public class UserService extends RestService {

	/**
	 * 响应对GET请求的处理，参数应指定要获取的UID
	 */
	@Override
	public HttpResponse<Object> get(String id) {
		HttpResponse<Object> resp = new HttpResponse<>();
		// The UID from the request path is passed straight to the inspector, and the result
		// becomes the response content.
		resp.setContent(ACLManager.getInspector().getUser(id));
		return resp;
	}
	
	/**
	 * 响应对LIST请求的处理，接受以下参数:<br>
	 * id: 可选，根据用户名过滤
	 */
	@Override
	public HttpResponse<Object> list(WebQuery param) {
		HttpResponse<Object> resp = new HttpResponse<>();
		if (resp.getResponseCode() != 200)
			return resp;
		
		// Only the "id" parameter is turned into a filter on user names.
		resp.setContent(ACLManager.getInspector().listUser(param.createStringFilter("id")));
		return resp;
	}

	/**
	 * 响应对POST请求的处理，重新设置一个用户拥有的角色：<br>
	 * 接受以下参数:<br>
	 * id: 必须，指定用户的UID<br>
	 * roles: 必须，指定该用户拥有的角色ID，可以是字符串，也可以是数组<br>
	 */
	@Override
	public HttpResponse<Object> post(Json reqParam) throws Exception {
		HttpResponse<Object> resp = validateParam(reqParam, "id", "roles");
		if (resp.getResponseCode() != 200)
			return resp;
		
		String id = reqParam.getString("id");
		String[] roles = getVaueArray(reqParam.getElement("roles"));
		// Revoking before granting makes this a full replacement: roles ["A"] leaves the user with
		// exactly A, and an empty roles array leaves no roles at all.
		ACLManager.revokeAllRoleOfUser(id);
		if (roles != null && roles.length > 0)
			ACLManager.grantRoleToUser(id, roles);
		
		return resp;
	}

	/**
	 * 响应对DELETE请求的处理，参数应指定要撤销全部角色的UID
	 */
	@Override
	public HttpResponse<Object> delete(String id) throws Exception {
		ACLManager.revokeAllRoleOfUser(id);
		return ok();
	}

	/**
	 * 响应对PUT请求的处理，更新一个用户的ACL，参数应指定要更新的用户ID，需要接收以下参数：<br>
	 * roles-to-grant：可选，要授予该用户拥有的角色，可以是字符串，也可以是数组<br>
	 * roles-to-revoke：可选，要从该用户撤销的角色，可以是字符串，也可以是数组
	 */
	@Override
	public HttpResponse<Object> put(String id, Json param) {
		HttpResponse<Object> resp = new HttpResponse<>();
		if (resp.getResponseCode() != 200)
			return resp;
		
		String[] roles = null;
		roles = getVaueArray(param.getElement("roles-to-grant"));
		if (roles != null && roles.length > 0)
			ACLManager.grantRoleToUser(id, roles);
		
		// Revocation runs after granting, so a role named in both roles-to-grant and
		// roles-to-revoke ends up revoked.
		roles = getVaueArray(param.getElement("roles-to-revoke"));
		if (roles != null && roles.length > 0)
			ACLManager.revokeRoleFromUser(id, roles);
		
		return resp;
	}
	
	/**
	 * Returns null when the element is absent or JSON null, and a one-element array when its type
	 * is 0, so "admin" gives ["admin"]. Otherwise it returns the element's values as strings.
	 */
	private String[] getVaueArray(JsonElement element) {
		String[] roles = null;
		if (element != null && ! element.isNull()){
			// 类型0为单个值，否则按数组取值
			if (element.getType() == 0){
				roles = new String[]{element.getString()};
			} else {
				roles = element.getJson().valueArray(new String[0]);
			}
		}
		return roles;
	}

}
