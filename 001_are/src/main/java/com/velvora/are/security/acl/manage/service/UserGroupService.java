/*
 * REST handler for user groups: get, list, create, modify and remove. post builds a group by
 * reflection from a type alias or class name, fills it, registers it with ACLManager, and then
 * attaches users and grants roles. put first confirms the group exists, then applies field
 * changes, role grants and revokes, and user additions and removals, in that order. Every list
 * field accepts a single string or a JSON array through getVaueArray.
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
import com.velvora.are.security.acl.manage.WebQuery;
import com.velvora.are.ws.rest.RestService;

import java.lang.reflect.Constructor;
import java.util.function.Predicate;

public class UserGroupService extends RestService {

    @Override
    public HttpResponse<Object> get(String id) {
	HttpResponse<Object> resp = new HttpResponse<Object>();
	resp.setContent(ACLManager.getInspector().getUserGroup(id));
	return resp;
    }

    @Override
    public HttpResponse<Object> list(WebQuery param) {
	HttpResponse<Object> resp = new HttpResponse<Object>();
	// The query is matched against the id, name, type and description fields of each group.
	Predicate<UserGroup> filter = param.createObjectFilter(UserGroup.class, "id", "name", "type", "description");
	resp.setContent(ACLManager.getInspector().listUserGroup(filter));
	return resp;
    }

    @Override
    public HttpResponse<Object> post(Json param) {
	HttpResponse<Object> resp = validateParam(param, "id", "type");
	if(resp.getResponseCode()!=200)return resp;
	String t = param.getString("type");
	
	// "simple", "sql", "jbo" and "lifetime" are case-insensitive aliases for group classes. Any
	// other value is taken as a fully qualified class name.
	if(t.equalsIgnoreCase("simple")) {
	    t = "com.velvora.erp.acl.usergroup.SimpleUserGroup";
	} else if(t.equalsIgnoreCase("sql")) {
	    t = "com.velvora.erp.acl.usergroup.SqlQueryUserGroup";
	} else if(t.equalsIgnoreCase("jbo")) {
	    t = "com.velvora.erp.acl.usergroup.JboQueryUserGroup";
	} else if(t.equalsIgnoreCase("lifetime")) {
	    t = "com.velvora.erp.acl.usergroup.SimpleUserGroupWithLifetime";
	} 
	
        try {
            // The same reflection rules apply as for privileges: the class must be a UserGroup
            // with a public constructor taking the id string, otherwise the catch yields a 500.
            Class<? extends UserGroup> pc = Class.forName(StringX.trimAll(t), false, UserGroupService.class.getClassLoader()).asSubclass(UserGroup.class);
            Constructor<? extends UserGroup> newer = pc.getConstructor(String.class);
            UserGroup g = newer.newInstance(param.getString("id"));
            
            //initialize usergroup
            Json ja = null;
	        String sa = null;
	
	        if(!StringX.isEmpty(sa=param.getString("name"))) {
	            g.setName(sa);
	        }
	        if(!StringX.isEmpty(sa=param.getString("description"))) {
	            g.setDescription(sa);
	        }
	        //attributes - json object
	        if((ja=param.getJson("attributes"))!=null) {
	            ObjectX.setProperties(g, ja.elementList());
	        }
            // The group is registered before users and roles are attached. If a later step throws,
            // the reply is a 500 but the group stays registered with whatever was applied so far.
            ACLManager.addUserGroup(g);
            
            String[] users = null;
            users = getVaueArray(param.getElement("users"));
            if(users!=null && users.length>0) {
            	// Users are added directly on the new group object, while roles are granted
            	// through ACLManager using the id of the group just registered.
            	g.addUser(users);
            }
            
            String[] roles = null;
            roles = getVaueArray(param.getElement("roles"));
            if(roles!=null && roles.length>0) {
                ACLManager.grantRoleToUserGroup(g.getId(), roles);
            }
        } catch (Exception e) {
            // The exception detail goes only to the debug log; the caller sees a generic 500.
            ARE.getLog().debug(e);
            resp.setResponseCode(500);
            resp.setResponseMessage("Create usergroup error!");
        }
	
	return resp;
    }

    @Override
    public HttpResponse<Object> put(String id, Json param) {
        HttpResponse<Object> resp = new HttpResponse<Object>();
        String name = param.getString("name");
        String desc = param.getString("description");
        String scope = param.getString("scope");
        Json attributes = param.getJson("attributes");
	// Existence is checked through ACLManager.getUserGroup, not the inspector used by get. A
	// missing group gets a 404 that names the id.
	UserGroup g = ACLManager.getUserGroup(id);
	if(g==null) {
	    return error(404, "User Group ["+id+"] not exists!");
	}
	// modifyUserGroup is called only when at least one of name, description, scope or attributes
	// is present; the absent ones are passed as null.
	if(name!=null || desc!=null || scope!=null || attributes!=null) {
	    ACLManager.modifyUserGroup(
	            id, 
	            name, 
	            desc, 
	            scope==null? null: Scope.scope(scope), 
	            attributes==null? null: attributes.elementList().toArray(new Element[attributes.size()]));
	}
	
	String[] roles = null;
	// Grants run before revokes and additions before removals, so an entry in both lists ends up
	// revoked or removed. Unlike post, none of these calls is inside a try, so an exception from
	// ACLManager propagates out of put.
	roles = getVaueArray(param.getElement("roles-to-grant"));
	if(roles!=null && roles.length>0) {
	    ACLManager.grantRoleToUserGroup(id, roles);
	}
	roles = getVaueArray(param.getElement("roles-to-revoke"));
	if(roles!=null && roles.length>0) {
	    ACLManager.revokeRoleFromUserGroup(id, roles);
	}
	
	String[] users = null;
	users = getVaueArray(param.getElement("users-to-add"));
	if(users!=null && users.length>0) {
	    ACLManager.addUserToUserGroup(id, users);
	}
	users = getVaueArray(param.getElement("users-to-remove"));
	if(users!=null && users.length>0) {
	    ACLManager.removeUserFromUserGroup(id, users);
	}
	
	return resp;
    }

    /**
     * Returns null for a missing or JSON-null element, and wraps a single value in a one-element
     * array.
     */
    private String[] getVaueArray(JsonElement p) {
        String[] roles = null;
        if(p!=null && !p.isNull()) {
            //type 0: a single value, otherwise a json array
            if(p.getType()==0) {
            	roles = new String[] {p.getString()};
            }else {
                roles = p.getJson().valueArray(new String[0]);
            }
        }
        return roles;
    }
    
    @Override
    public HttpResponse<Object> delete(String id) {
        HttpResponse<Object> resp = new HttpResponse<Object>();
	// There is no existence check; the reply is the default response built here.
	ACLManager.removeUserGroup(id);
	return resp;
    }

}
