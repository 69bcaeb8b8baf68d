/*
 * Serves a browser command console for access-control management and runs the commands posted to
 * it. A GET returns the embedded HTML page. The page's script posts each typed command back to
 * this servlet as a JSON object with a command field. doPost takes the command from the JSON body
 * or from the request parameter, passes it through doCommand to a CommandExecutor, and writes the
 * resulting ServiceMessage back as JSON. The page then appends the response code and message to
 * its history box and shows the pretty-printed body below it.
 */
package com.velvora.are.security.acl.manage;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.are.security.acl.manage.BaseServlet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommandServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;
	
	private CommandExecutor commandExecutor = null;
	
	@Override
	protected boolean allowPublicAccess() {
		return false;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The page is a fixed string, so a GET ignores everything in the request.
		resp.setContentType("text/html; charset=utf-8");
		try(PrintWriter out = resp.getWriter()){
			out.print(COMMAND_PAGE);
			out.flush();
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String ct = req.getContentType();
		String encoding = req.getCharacterEncoding();
		String command = null;
		// This is a case-insensitive substring match, so a type such as "application/json;
		// charset=utf-8" also takes the JSON branch. Any other content type reads only the form or
		// query parameter.
		if(ct!=null && ct.toLowerCase().indexOf("application/json")>=0){
			//请求内容是 JSON 格式
			if(StringX.isEmpty(encoding))encoding = "UTF-8";
			// The whole body is read into memory in chunks of up to 1024 characters before
			// decoding. read returns -1 at end of stream, which ends the loop.
			Reader r = new InputStreamReader(req.getInputStream(), encoding);
			char[] cbuf = new char[1024];
			StringBuffer buff = new StringBuffer();
			int p = -1;
			while((p=r.read(cbuf))>=0){
				buff.append(cbuf,0,p);
			}
			//解析JSON
			try {
				Json rm = JsonDecoder.decode(buff);
				//从 command 或是 body.command 中获取
				command = rm.getString("command");
				// The nested body.command is consulted only when the top-level field is absent, so
				// a top-level value wins when both are present.
				if(command==null){
					Json body = rm.getJson("body");
					if(body!=null){
						command = body.getString("command");
					}
				}
			}catch(AREException e){
				// A body that cannot be decoded is only logged at debug level. command stays null
				// and falls back to the request parameter, and if that is empty too the caller
				// gets the "No command input!" failure rather than an exception.
				ARE.getLog(this.getClass()).debug("Decode input error!", e);
			}
			if(command==null){
				command = req.getParameter("command");
			}
		}else{
			command = req.getParameter("command");
		}
		ServiceMessage<?> response = null;
		// Empty or missing commands are answered here, so doCommand's "help" default is reached
		// only by callers that invoke it directly.
		if(StringX.isEmpty(command)){
			response = ServiceMessage.getFailedMessage("No command input!");
		}else{
			response = doCommand(command);
		}
		// Every reply, failures included, is JSON with a sysHead; the page's script reads
		// sysHead.responseCode and responseMessage from it.
		resp.setContentType("application/json; charset=utf-8");
		try(PrintWriter out = resp.getWriter()){
			JsonEncoder.encode(response, out);
			out.flush();
		}
	}
	
	/**
	 * Runs one command and returns the executor's message. The executor is created on the first
	 * call and reused by later calls on the same servlet instance.
	 */
	public ServiceMessage<?> doCommand(String command){
		if(StringX.isEmpty(command))command = "help";
		if(commandExecutor==null){
			commandExecutor = new CommandExecutor();
		}
		ServiceMessage<?> output = commandExecutor.executeCommand(command);
		return output;
		
	}
	
	/**
	 * In the page script, Enter triggers execute. A typed "clear" only empties the history locally
	 * and is never sent. Every other command is posted with same-origin credentials, and string
	 * values in the reply body have "<" replaced with "&lt;" before being placed inside a pre
	 * element.
	 */
	private static String COMMAND_PAGE = "<!DOCTYPE html>\n<html>\n<head>\n" + 
			"<meta charset=\"UTF-8\">\n" + 
			"<title>ACL CLI</title>\n" + 
			"<script type=\"text/javascript\">\n" + 
			"function keyup(){\n" + 
			"	var e = event ? event:window.event;\n" + 
			"	if(e.keyCode != 13) return;\n" + 
			"	execute();\n" + 
			"};\n" + 
			"function execute(){\n" + 
			"	var cmd = document.getElementById('command').value;\n" + 
			"	document.getElementById('command').value='';\n" + 
			"	if(cmd){\n" + 
			"		var h = document.getElementById('history').value;\n" + 
			"		document.getElementById('history').value=h+'\\nACL> '+cmd;\n" + 
			"		if(cmd=='clear'){\n" + 
			"			document.getElementById('history').value='';\n" + 
			"			return;\n" + 
			"		}\n" + 
			"		var arg={command:cmd};\n" + 
			"		fetch('command', {\n" + 
			"			  credentials: 'same-origin',\n" + 
			"			  method: 'POST',\n" + 
			"			  body: JSON.stringify(arg),\n" + 
			"			  headers: new Headers({\n" + 
			"			    'Content-Type': 'application/json'\n" + 
			"			  })\n" + 
			"			})\n" + 
			"			.then(response=>{return response.json();})\n" + 
			"			.then(mess=>{\n" + 
			"				var t = document.getElementById('history').value;\n" + 
			"				document.getElementById('history').value=t+'\\n'+mess.sysHead.responseCode+' '+mess.sysHead.responseMessage;\n" + 
			"				var re = JSON.stringify(mess.body,(k,v)=>{return typeof v=='string'?v.replace(/\\</g,'&lt;'):v;},4);\n" + 
			"				document.getElementById('out').innerHTML='<pre>'+re+'</pre>';\n" + 
			"			});\n" + 
			"	}\n" + 
			"};\n" + 
			"function cmdFocus(){\n" + 
			"	document.getElementById('command').focus();\n" + 
			"}\n" + 
			"</script>\n" + 
			"</head>\n" + 
			"<body onkeydown='cmdFocus()'>\n" + 
			"<div>\n" + 
			"    <textarea id=\"history\" name=\"history\" rows=\"10\" style='width:98%;border-width:1px;padding:5px 5px' readonly>Welcome to ACL CLI tool, type help to get command list.</textarea><br>\n" + 
			"    <input type=\"text\" id=\"command\" name=\"command\" style='width:90%;height:20px;border-width:1px;padding:5px 5px' onkeyup='keyup()' autocomplete=\"off\" autofocus/><button onclick='execute()'>执行</button>\n" + 
			"    <p>\n" + 
			"</div>\n" + 
			"<div id=\"out\"></div>\n" + 
			"</body>\n" + 
			"</html>";
	
}
