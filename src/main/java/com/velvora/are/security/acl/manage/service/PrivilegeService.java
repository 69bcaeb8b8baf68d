/*
 * REST handlers for privileges, each turning one call into an ACLManager action. Reads go through
 * the inspector. post builds a Privilege by reflection from a type alias or class name and
 * registers it, put changes fields of an existing one, and delete removes it. Responses start as
 * the default HttpResponse, and only errors change the code and message.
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
import com.velvora.are.security.acl.manage.RestService;
import com.velvora.are.security.acl.manage.WebQuery;

import java.lang.reflect.Constructor;
import java.util.function.Predicate;

public class PrivilegeService extends RestService {

	@Override
	public HttpResponse<Object> get(String id) {
		HttpResponse<Object> resp = new HttpResponse<>();
		resp.setContent(ACLManager.getInspector().getPrivilege(id));
		return resp;
	}

	@Override
	public HttpResponse<Object> list(WebQuery param) {
		HttpResponse<Object> resp = new HttpResponse<>();
		// Query conditions may filter only on id, name, type and description.
		Predicate<Privilege> filter = param.createObjectFilter(Privilege.class,"id","name","type","description");
		resp.setContent(ACLManager.getInspector().listPrivilege(filter));
		return resp;
	}

	@Override
	public HttpResponse<Object> post(Json param) {
		// When id or type is absent, validateParam returns a non-200 response, which is sent back
		// unchanged.
		HttpResponse<Object> resp = validateParam(param, "id","type");
		if(resp.getResponseCode() != 200)
			return resp;

		String type = param.getString("type");
		// The aliases url, HttpRequest and HttpModule map to built-in classes. Any other value is
		// taken as a fully qualified class name, which must extend Privilege and have a public
		// constructor taking the id string.
		if(type.equalsIgnoreCase("url") || type.equalsIgnoreCase("HttpRequest")){
			type = "com.velvora.are.security.acl.privilege.HttpRequestPrivilege";
		}else if(type.equalsIgnoreCase("HttpModule")){
			type = "com.velvora.are.security.acl.privilege.HttpModulePrivilege";
		}
		
		try{
			// The class is loaded without initialization through this class's loader. asSubclass
			// throws for a class that is not a Privilege, and the catch below reports that as 500.
			Class<? extends Privilege> privilegeClass = Class.forName(StringX.trimAll(type), false, PrivilegeService.class.getClassLoader()).asSubclass(Privilege.class);
			Constructor<? extends Privilege> ctor = privilegeClass.getConstructor(String.class);
			Privilege privilege = ctor.newInstance(param.getString("id"));

			Json json  = null;
			String text = null;

			if((json = param.getJson("actions")) != null){
				privilege.setActions(json.valueArray(new String[0]));
			}

			// An empty name or description leaves whatever the constructor set.
			if(!StringX.isEmpty(text = param.getString("name"))){
				privilege.setName(text);
			}

			if(!StringX.isEmpty(text = param.getString("description"))){
				privilege.setDescription(text);
			}

			// Each attribute element is applied to the new privilege as a property through
			// ObjectX.setProperties.
			if((json = param.getJson("attributes")) != null){
				ObjectX.setProperties(privilege, json.elementList());
			}
			ACLManager.addPrivilege(privilege);
		}catch(Exception e){
			ARE.getLog().debug(e);
			resp.setResponseCode(500);
			resp.setResponseMessage("Create privilege error!");
		}
		return resp;
	}

	@Override
	public HttpResponse<Object> put(String id, Json param) {
		HttpResponse<Object> resp = new HttpResponse<>();
		// Existence is checked first, so an unknown id yields 404 before modifyPrivilege is
		// reached.
		Json privilege = ACLManager.getInspector().getPrivilege(id);
		if(privilege == null){
			resp.setResponseCode(404);
			resp.setResponseMessage("Privilege not exists!");
			return resp;
		}

		try{
			Json actions = param.getJson("actions");
			Json attributes = param.getJson("attributes");
			// Fields absent from the request are passed as null, and scope is parsed only when it
			// is given.
			ACLManager.modifyPrivilege(id, 
					param.getString("name"), 
					param.getString("description"), 
					(param.getString("scope") == null?null:Scope.scope(param.getString("scope"))),
					(actions == null?null:actions.valueArray(new String[actions.size()])),
					(attributes == null?null:attributes.elementList().toArray(new Element[attributes.size()])));
		}catch(Exception e){
			ARE.getLog().debug(e);
			resp.setResponseCode(500);
			resp.setResponseMessage("Create privilege error!");
		}
		return resp;
	}
	
	@Override
	public HttpResponse<Object> delete(String id) {
		HttpResponse<Object> resp = new HttpResponse<>();
		ACLManager.removePrivilege(id);
		return resp;
	}

}
