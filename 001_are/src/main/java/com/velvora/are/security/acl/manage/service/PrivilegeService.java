/*
 * REST handler for privileges, turning get, list, create, modify and remove into one HttpResponse
 * each. Reads go through ACLManager's inspector, and writes go through ACLManager's static
 * methods. post builds a new privilege by reflection from a type name, fills it from the JSON body
 * and then registers it. put modifies an existing privilege only after finding it through the
 * inspector.
 */
package com.velvora.are.security.acl.manage.service;

import com.velvora.are.ARE;
import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.security.acl.ACLManager;
import com.velvora.are.security.acl.Privilege;
import com.velvora.are.security.acl.Scope;
import com.velvora.are.security.acl.manage.WebQuery;
import com.velvora.are.ws.rest.RestService;

import java.lang.reflect.Constructor;
import java.util.function.Predicate;

public class PrivilegeService extends RestService {

    @Override
    public HttpResponse<Object> get(String id) {
        HttpResponse<Object> resp = new HttpResponse<Object>();
        resp.setContent(ACLManager.getInspector().getPrivilege(id));
        return resp;
    }

    @Override
    public HttpResponse<Object> list(WebQuery param) {
        HttpResponse<Object> resp = new HttpResponse<Object>();
        // The query is matched against the id, name, type and description fields of each
        // privilege.
        Predicate<Privilege> filter = param.createObjectFilter(Privilege.class, "id", "name", "type", "description");
        resp.setContent(ACLManager.getInspector().listPrivilege(filter));
        return resp;
    }

    @Override
    public HttpResponse<Object> post(Json param) {
        // Both "id" and "type" are required; any non-200 result from validateParam is returned
        // unchanged.
        HttpResponse<Object> resp = validateParam(param, "id", "type");
        if(resp.getResponseCode()!=200)return resp;
        String t = param.getString("type");
        // "url" and "HttpRequest" are aliases for the HttpRequestPrivilege class and "HttpModule"
        // for HttpModulePrivilege. Any other value is taken as a fully qualified class name.
        if(t.equalsIgnoreCase("url") || t.equalsIgnoreCase("HttpRequest")) {
            t = "com.velvora.erp.acl.privilege.HttpRequestPrivilege";
        }else if(t.equalsIgnoreCase("HttpModule")) {
            t = "com.velvora.erp.acl.privilege.HttpModulePrivilege";
        }
        try {
			// The class is loaded without initialisation through this class's loader. asSubclass
			// rejects a class that is not a Privilege, and getConstructor needs a public
			// constructor taking the id string. Either failure lands in the catch and yields a
			// 500.
			Class<? extends Privilege> pc = Class.forName(StringX.trimAll(t), false, PrivilegeService.class.getClassLoader()).asSubclass(Privilege.class);
			Constructor<? extends Privilege> newer = pc.getConstructor(String.class);
			Privilege p = newer.newInstance(param.getString("id"));
			
			//initialize privilege
			Json ja = null;
			String sa = null;
			//actions
			if((ja=param.getJson("actions"))!=null) {
			    p.setActions(ja.valueArray(new String[0]));
			}
	
			if(!StringX.isEmpty(sa=param.getString("name"))) {
			    p.setName(sa);
			}
			
			if(!StringX.isEmpty(sa=param.getString("description"))) {
			    p.setDescription(sa);
			}
			
			//attributes - json object
			if((ja=param.getJson("attributes"))!=null) {
			    // Each element of the attributes object is applied as a property of the new
			    // privilege.
			    ObjectX.setProperties(p, ja.elementList());
			}
				
			// The privilege is registered only after every field is set, so a failure in any
			// earlier step adds nothing.
			ACLManager.addPrivilege(p);
		} catch (Exception e) {
			// The exception detail goes only to the debug log; the caller sees a generic 500.
			ARE.getLog().debug(e);
			resp.setResponseCode(500);
			resp.setResponseMessage("Create privilege error!");
		}
        return resp;
    }

    @Override
    public HttpResponse<Object> put(String id, Json param) {
        HttpResponse<Object> resp = new HttpResponse<Object>();
        Json privilege = ACLManager.getInspector().getPrivilege(id);
        if(privilege==null) {
            resp.setResponseCode(404);
            resp.setResponseMessage("Privilege not exists!");
            return resp;
        }
        try {
            Json actions = param.getJson("actions");
            Json attributes = param.getJson("attributes");
            // Each field missing from the body is passed as null. scope is converted through
            // Scope.scope, actions are converted to a string array, and attributes to an Element
            // array.
            ACLManager.modifyPrivilege(
                    id, 
                    param.getString("name"), 
                    param.getString("description"), 
                    param.getString("scope")==null? null:Scope.scope(param.getString("scope")), 
                    actions==null? null: actions.valueArray(new String[actions.size()]), 
                    attributes==null?null:attributes.elementList().toArray(new Element[attributes.size()])
            );
        }catch (Exception e) {
            ARE.getLog().debug(e);
            resp.setResponseCode(500);
            resp.setResponseMessage("Create privilege error!");
        }
        return resp;
    }

    @Override
    public HttpResponse<Object> delete(String id) {
        HttpResponse<Object> resp = new HttpResponse<Object>();
        // There is no existence check; the reply is the default response built here.
        ACLManager.removePrivilege(id);
        return resp;
    }

}
