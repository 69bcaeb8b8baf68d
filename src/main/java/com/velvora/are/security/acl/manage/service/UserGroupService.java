/*
 * REST handlers for user groups. post builds a UserGroup by reflection from an alias or class
 * name, registers it with ACLManager, then adds users and grants roles. put edits the basic fields
 * and applies grant, revoke, add and remove lists. delete removes the group, and reads come from
 * the ACL inspector.
 */
package com.velvora.are.security.acl.manage.service;

import com.velvora.are.ARE;
import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.are.security.acl.ACLManager;
import com.velvora.are.security.acl.Scope;
import com.velvora.are.security.acl.UserGroup;
import com.velvora.are.security.acl.manage.RestService;
import com.velvora.are.security.acl.manage.WebQuery;

import java.lang.reflect.Constructor;
import java.util.function.Predicate;

public class UserGroupService extends RestService {

	@Override
	public HttpResponse<Object> get(String id) {
		HttpResponse<Object> resp = new HttpResponse<>();
		resp.setContent(ACLManager.getInspector().getUserGroup(id));
		return resp;
	}

	@Override
	public HttpResponse<Object> list(WebQuery param) {
		HttpResponse<Object> resp = new HttpResponse<>();
		// Filters may use only id, name, type and description.
		Predicate<UserGroup> filter = param.createObjectFilter(UserGroup.class,"id","name","type","description");
		resp.setContent(ACLManager.getInspector().listUserGroup(filter));
		return resp;
	}

	@Override
	public HttpResponse<Object> post(Json param) {
		HttpResponse<Object> resp = validateParam(param, "id","type");
		if(resp.getResponseCode() != 200)
			return resp;

		String type = param.getString("type");
		// The aliases simple, sql, jbo and lifetime map to built-in classes. Anything else must be
		// a fully qualified UserGroup subclass with a public constructor taking the id string.
		if(type.equalsIgnoreCase("simple")){
			type = "com.velvora.are.security.acl.usergroup.SimpleUserGroup";
		}else if(type.equalsIgnoreCase("sql")){
			type = "com.velvora.are.security.acl.usergroup.SqlQueryUserGroup";
		}else if(type.equalsIgnoreCase("jbo")){
			type = "com.velvora.are.security.acl.usergroup.JboQueryUserGroup";
		}else if(type.equalsIgnoreCase("lifetime")){
			type = "com.velvora.are.security.acl.usergroup.SimpleUserGroupWithLifetime";
		}

		try{
			// The class is loaded without initialization; a class that is not a UserGroup makes
			// asSubclass throw, which is reported as 500.
			Class<? extends UserGroup> groupClass = Class.forName(StringX.trimAll(type), false, UserGroupService.class.getClassLoader()).asSubclass(UserGroup.class);
			Constructor<? extends UserGroup> ctor = groupClass.getConstructor(String.class);
			UserGroup group = ctor.newInstance(param.getString("id"));

			Json json  = null;
			String text = null;

			if(!StringX.isEmpty(text = param.getString("name"))){
				group.setName(text);
			}

			if(!StringX.isEmpty(text = param.getString("description"))){
				group.setDescription(text);
			}

			if((json = param.getJson("attributes")) != null){
				ObjectX.setProperties(group, json.elementList());
			}
			// The group is registered before users and roles are attached. An exception after this
			// point leaves it registered, while the response reports 500.
			ACLManager.addUserGroup(group);

			String[] users = null;
			users = getVaueArray(param.getElement("users"));
			if(users != null && users.length > 0){
				// Users are added on the group object directly, while roles go through ACLManager
				// by the group's id.
				group.addUser(users);
			}

			String[] roles = null;
			roles = getVaueArray(param.getElement("roles"));
			if(roles != null && roles.length > 0){
				ACLManager.grantRoleToUserGroup(group.getId(), roles);
			}
		}catch(Exception e){
			ARE.getLog().debug(e);
			resp.setResponseCode(500);
			resp.setResponseMessage("Create usergroup error!");
		}
		return resp;
	}

	@Override
	public HttpResponse<Object> put(String id, Json param) {
		HttpResponse<Object> resp = new HttpResponse<>();
		String name = param.getString("name");
		String desc = param.getString("description");
		String scope = param.getString("scope");
		Json attributes = param.getJson("attributes");

		// An unknown id gives 404 before any change is made.
		UserGroup g = ACLManager.getUserGroup(id);
		if(g == null)
			return error(404, "User Group ["+id+"] not exists!");

		// modifyUserGroup is called only when at least one basic field is present; the absent ones
		// are passed as null.
		if(name != null || desc != null || scope != null || attributes != null){
			ACLManager.modifyUserGroup(id,name,desc,scope == null?null:Scope.scope(scope),attributes == null?null:attributes.elementList().toArray(new Element[attributes.size()]));
		}

		// Role changes apply grant then revoke, and user changes apply add then remove. Each empty
		// or absent list is skipped.
		String[] roles = null;
		roles = getVaueArray(param.getElement("roles-to-grant"));
		if(roles != null && roles.length > 0){
			ACLManager.grantRoleToUserGroup(id, roles);
		}
		roles = getVaueArray(param.getElement("roles-to-revoke"));
		if(roles != null && roles.length > 0){
			ACLManager.revokeRoleFromUserGroup(id, roles);
		}

		String[] users = null;
		users = getVaueArray(param.getElement("users-to-add"));
		if(users != null && users.length > 0){
			ACLManager.addUserToUserGroup(id, users);
		}
		users = getVaueArray(param.getElement("users-to-remove"));
		if(users != null && users.length > 0){
			ACLManager.removeUserFromUserGroup(id, users);
		}
		
		return resp;
	}

	/**
	 * A string gives a one-element array and a Json array gives its values, while a missing or
	 * JSON null element gives null.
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
	
	@Override
	public HttpResponse<Object> delete(String id) {
		HttpResponse<Object> resp = new HttpResponse<>();
		// Removes the group without checking that it exists, and always returns the default
		// response.
		ACLManager.removeUserGroup(id);
		return resp;
	}

}
