/*
 * REST handler for whole-store tasks chosen by the type field: reload the ACL data, save it, or
 * run a command script file through CommandExecutor. Load, save and a successful script each reply
 * with the inspector's summary. An unrecognised type returns the validated response with no
 * content.
 */
package com.velvora.are.security.acl.manage.service;

import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.security.acl.ACLManager;
import com.velvora.are.security.acl.manage.CommandExecutor;
import com.velvora.are.ws.rest.RestService;

import java.io.File;

public class TaskService extends RestService {

    @Override
    public HttpResponse<Object> post(Json param) {
        HttpResponse<Object> resp = validateParam(param, "type");
        if(resp.getResponseCode()!=200)return resp;
        
        String r = param.getString("type");
        if(r.equalsIgnoreCase("load")) {
    	    ACLManager.load();
    	    resp.setContent(ACLManager.getInspector().summary());
        }else if(r.equalsIgnoreCase("save")) {
    	ACLManager.save();
    	resp.setContent(ACLManager.getInspector().summary());
        }else if(r.equalsIgnoreCase("script")) {
    	String f = param.getString("filename");
    	// A missing or nonexistent file is answered with a 500 before any command runs.
    	if(StringX.isEmpty(f) || !new File(f).exists()) {
    	    resp.setResponseCode(500);
    	    resp.setResponseMessage("File not exists!");
    	}else {
    	    CommandExecutor exec = new CommandExecutor();
    	    // The script runs as the command "SC " followed by the path, the same text form the
    	    // command console passes to CommandExecutor.
    	    ServiceMessage result = exec.executeCommand("SC "+f);
    	    // Success is judged from the response code string by isOk; on failure the executor's
    	    // message is passed through with a 500.
    	    if(!isOk(result.getSysHead().getResponseCode())) {
    		resp.setResponseCode(500);
    		resp.setResponseMessage(result.getSysHead().getResponseMessage());
    	    }else {
    		resp.setContent(ACLManager.getInspector().summary());
    	    }
    	}
        }
        return resp;
    }
    
    //success when the code is empty, only zeros and spaces, or ends (ignoring trailing zeros and spaces) with a non-digit
    private boolean isOk(String code) {
	if(code==null || code.length()==0)return true;
	int i = code.length();
	char ch = '0';
	while(--i>=0) {
	    ch = code.charAt(i);
	    if(ch!='0' && ch!=' ')break;
	}
	// Examples: "000" skips every character and leaves i at -1, so the result is true; "OK" stops
	// at 'K', a non-digit, so true; "1000" skips the trailing zeros and stops at '1', so false.
	return i<0 || !Character.isDigit(ch);
    }

}
