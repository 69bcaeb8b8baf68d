/*
 * Serves a browser console for issuing commands and runs each posted command through a lazily
 * created CommandExecutor. GET returns a fixed HTML page. The page's script POSTs each typed line
 * as JSON to the relative path "command", which lands in doPost. doPost pulls the command text
 * from a JSON body or from a request parameter, hands it to doCommand, and writes the resulting
 * ServiceMessage back as JSON.
 */
package com.velvora.are.security.acl.manage;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.lang.json.JsonEncoder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于控制命令执行
 *
 */
public class CommandServlet extends BaseServlet {
    private static final long serialVersionUID = 1L;
    /**
     * Stays null until the first doCommand call builds it; every later command reuses the same
     * instance.
     */
    private CommandExecutor commandExecutor = null;

    /**
     * Ignores the request entirely and always writes the same static page held in COMMAND_PAGE.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/html; charset=utf-8");
        try (PrintWriter out = resp.getWriter()) {
            out.print(COMMAND_PAGE);
            out.flush();
        }
    }

    /**
     * Looks for the command in this order: top-level "command" in a JSON body, then
     * "body.command", then the "command" request parameter. Non-JSON content types skip straight
     * to the parameter.
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // 获取命令
        String ct = req.getContentType();
        String encoding = req.getCharacterEncoding();
        String command = null;
        if (ct != null && ct.toLowerCase().indexOf("application/json") >= 0) {
            // A JSON request that declares no charset is decoded as UTF-8.
            if(StringX.isEmpty(encoding)) encoding = "UTF-8";
            Reader r = new InputStreamReader(req.getInputStream(), encoding);
            char[] cbuf = new char[1024];
            StringBuffer buff = new StringBuffer();
            int n = -1;
            // Reads the whole body in chunks of 1024 chars; read returns -1 only at end of stream,
            // so a 0-length read keeps looping.
            while ((n = r.read(cbuf)) >= 0) {
                buff.append(cbuf, 0, n);
            }
            try {
                Json request = JsonDecoder.decode(buff);
                command = request.getString("command");
                if(command == null) {
                    Json body = request.getJson("body");
                    if(body!=null) {
                        command = body.getString("command");
                    }
                }
            } catch (AREException e) {
                // An undecodable body is only logged at debug level; command stays null, so the
                // parameter fallback below still gets a chance.
                ARE.getLog(this.getClass()).debug("Decode input error!", e);
            }
            if(command == null) {
                command = req.getParameter("command");
            }
        } else {
            command = req.getParameter("command");
        }

        ServiceMessage<?> response = null;
        // A blank command is answered with a failure message here, so the "help" default inside
        // doCommand is reached only when doCommand is called directly.
        if (StringX.isEmpty(command)) {
            response = ServiceMessage.getFailedMessage("No command input!");
        } else {
            response = doCommand(command);
        }
        // 返回结果
        resp.setContentType("application/json; charset=utf-8");
        try (PrintWriter out = resp.getWriter()) {
            // The reply is always JSON, including the failure for a missing command.
            JsonEncoder.encode(response, out);
            out.flush();
        }
    }

    /**
     * 执行命令
     */
    public ServiceMessage<?> doCommand(String command) {
        // A null or empty command becomes "help".
        if (StringX.isEmpty(command)) {
            command = "help";
        }
        if (commandExecutor == null) {
            commandExecutor = new CommandExecutor();
        }
        ServiceMessage<?> output = commandExecutor.executeCommand(command);
        return output;
    }

    @Override
    protected boolean allowPublicAccess() {
        return false;
    } // end method allowPublicAccess

    /**
     * The page handles "clear" in the browser without a request. For other input it shows the
     * reply's sysHead response code and message in the history box, and renders the reply body as
     * indented JSON with every '<' in string values replaced by "&lt;".
     */
    private static String COMMAND_PAGE = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<head>\n" +
            "<meta charset=\"UTF-8\">\n" +
            "<title>ACL CLI</title>\n" +
            "<script type=\"text/javascript\">\n" +
            "function keyup(){\n" +
            "\tvar e = event ? event:window.event;\n" +
            "\tif(e.keyCode != 13) return;\n" +
            "\texecute();\n" +
            "};\n" +
            "function execute(){\n" +
            "\tvar cmd = document.getElementById('command').value;\n" +
            "\tdocument.getElementById('command').value='';\n" +
            "\tif(cmd){\n" +
            "\t\tvar h = document.getElementById('history').value;\n" +
            "\t\tdocument.getElementById('history').value=h+'\\nACL> '+cmd;\n" +
            "\t\tif(cmd=='clear'){\n" +
            "\t\t\tdocument.getElementById('history').value='';\n" +
            "\t\t\treturn;\n" +
            "\t\t}\n" +
            "\t\tvar arg={command:cmd};\n" +
            "\t\tfetch('command', {\n" +
            "\t\t\t  credentials: 'same-origin',\n" +
            "\t\t\t  method: 'POST',\n" +
            "\t\t\t  body: JSON.stringify(arg),\n" +
            "\t\t\t  headers: new Headers({\n" +
            "\t\t\t    'Content-Type': 'application/json'\n" +
            "\t\t\t  })\n" +
            "\t\t\t})\n" +
            "\t\t\t.then(response=>{return response.json();})\n" +
            "\t\t\t.then(mess=>{\n" +
            "\t\t\t\tvar t = document.getElementById('history').value;\n" +
            "\t\t\t\tdocument.getElementById('history').value=t+'\\n'+mess.sysHead.responseCode+' '+mess.sysHead.responseMessage;\n" +
            "\t\t\t\tvar re = JSON.stringify(mess.body,(k,v)=>{return typeof v=='string'?v.replace(/\\</g,'&lt;'):v;},4);\n" +
            "\t\t\t\tdocument.getElementById('out').innerHTML='<pre>'+re+'</pre>';\n" +
            "\t\t\t});\n" +
            "\t}\n" +
            "};\n" +
            "function cmdFocus(){\n" +
            "\tdocument.getElementById('command').focus();\n" +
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

}//end class
