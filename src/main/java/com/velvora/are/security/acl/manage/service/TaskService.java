/*
 * Runs an administrative task chosen by the type field. load and save call ACLManager and return
 * the inspector's summary. script runs a command file through CommandExecutor. An unknown type
 * returns the default response with no content.
 */
package com.velvora.are.security.acl.manage.service;

import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.security.acl.ACLManager;
import com.velvora.are.security.acl.manage.CommandExecutor;
import com.velvora.are.security.acl.manage.RestService;

import java.io.File;

public class TaskService extends RestService {

	@Override
	public HttpResponse<Object> post(Json param) {
		HttpResponse<Object> resp = validateParam(param, "type");
		if(resp.getResponseCode() != 200)
			return resp;
		String type = param.getString("type");
		if(type.equalsIgnoreCase("load")){
			ACLManager.load();
			resp.setContent(ACLManager.getInspector().summary());
		}else if(type.equalsIgnoreCase("save")){
			ACLManager.save();
			resp.setContent(ACLManager.getInspector().summary());
		}else if(type.equalsIgnoreCase("script")){
			String filename = param.getString("filename");
			// The file must exist on the server's file system; the executor receives it as "SC "
			// followed by the filename.
			if(StringX.isEmpty(filename) || !new File(filename).exists()){
				resp.setResponseCode(500);
				resp.setResponseMessage("File not exists!");
			}else{
				CommandExecutor exec = new CommandExecutor();
				ServiceMessage result = exec.executeCommand("SC "+filename);
				if(!isOk(result.getSysHead().getResponseCode())){
					resp.setResponseCode(500);
					resp.setResponseMessage(result.getSysHead().getResponseMessage());
				}else{
					resp.setContent(ACLManager.getInspector().summary());
				}
			}
		}
		return resp;
	}

	/**
	 * The code counts as success when it is null or empty, or when, scanning from the end, its
	 * first character that is not a zero or space is not a digit. For example, "000" and "E" pass,
	 * while "001" fails.
	 */
	private boolean isOk(String code){
		if(code == null || code.length() == 0) return true;
		int i = code.length();
		char ch = '0';
		while(--i>=0){
			ch = code.charAt(i);
			if(ch == '0' || ch==' ') continue;
			else break;
		}
		return i<0 || (!Character.isDigit(ch));
	}
}
