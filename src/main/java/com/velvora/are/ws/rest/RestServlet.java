/*
 * Routes GET, POST, PUT and DELETE requests to a RestService resolved from the request's full
 * servlet path and cached per path. doService turns the request into Json and picks the service
 * method from the verb and whether a single object is wanted. It then commits or rolls back the
 * thread's transaction through RestService.finishTx and writes the result as a JSON body.
 */
package com.velvora.are.ws.rest;

import com.velvora.are.ARE;
import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.are.security.acl.manage.BaseServlet;
import com.velvora.are.security.acl.manage.WebQuery;
import com.velvora.are.security.acl.manage.WebTool;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RestServlet extends BaseServlet{

	private static final long serialVersionUID = 1L;

	/**
	 * Per-servlet cache keyed by full servlet path; filled lazily by getCachedService.
	 */
	private Map<String,RestService> SERVICES = new ConcurrentHashMap<String,RestService>(15);
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException{
		doService(req, resp);
	}
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException{
		doService(req, resp);
	}
	
	protected void doPut(HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException{
		doService(req, resp);
	}
	
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp)throws ServletException, IOException{
		doService(req, resp);
	}
	private HttpResponse<Object> createErrorResponse(int code,String mess){
		HttpResponse<Object> result = new HttpResponse<Object>();
		result.setResponseCode(code);
		if (mess != null) {
			result.setResponseMessage(mess);
		}
		return result;
	}
	
	protected void doService(HttpServletRequest req, HttpServletResponse resp)throws IOException{
		//获取处理结果response
		HttpResponse<Object> response = null;
		//获取rest请求资源路径
		String servletPath = WebTool.getFullServletPath(req);
		//获取rest服务
		RestService service = getCachedService(servletPath, req);
		if(service == null){
			//服务获取失败
			response = createErrorResponse(503, "Invalid resource: "+servletPath);
		}else{
			//解析请求参数
			Json param = WebTool.getRequestAsJson(req);
			// A nonzero errorcode from request parsing is passed straight through as the HTTP
			// status, with errormessage as its message.
			if(param.getInt("errorcode") == 0){
				String method = req.getMethod().toUpperCase();
				String id = param.getString("id");
				
				//判断请求资源为单一对象或对象数组
				String rt = param.getString("_rt");
				// With _rt "single" the request is single even without an id; with "multiple" it
				// is a list; otherwise it is single only when an id is present, e.g. no _rt and id
				// "7" gives single.
				boolean single = "single".equalsIgnoreCase(rt) || !"multiple".equalsIgnoreCase(rt) && !StringX.isEmpty(id);
				
				//校验参数
				if((method.equals("GET") && single || method.equals("PUT") || method.equals("DELETE")) 
						&& StringX.isEmpty(id)){
					// GET for a single object, PUT and DELETE all need an id, so GET with
					// _rt=single and no id lands here.
					response = createErrorResponse(400, "respource id missing!");
				}else{
					
					//根据具体请求方法做后续处理
					try{
						switch(method){
						
						case "GET":
							// 判断是获取单一对象还是对象数组
							response = single? service.get(id) : service.list(new WebQuery(req));
							break;
							
						case "POST":
							response = service.post(param);
							break;
							
						case "PUT":
							response = service.put(id,param);
							break;
							
						case "DELETE":
							response = service.delete(id);
							break;
							
						default:
							//POST,PUT,DELETE,GET以外的请求方法报错
							response = createErrorResponse(405, null);
							break;
						}
						// Commits only if the service opened a transaction via tx(). If the commit
						// fails, finishTx clears the thread's transaction and throws, so the catch
						// below answers 400 and its second finishTx call finds nothing to roll
						// back.
						RestService.finishTx(null);
					}catch(Exception ex){
						ARE.getLog(this.getClass()).debug(ex);
						// Every exception from a service method becomes the same 400, and the open
						// transaction is rolled back.
						response = createErrorResponse(400, "request parameter error!");
						RestService.finishTx(ex);
					}
				}
			}else{
				//参数errorcode 对应http code
				response = createErrorResponse(param.getInt("errorcode"), param.getString("errormessage"));
			}
		}
		int status = response.getResponseCode();
		resp.setContentType("application/json; charset=utf-8");
		resp.setStatus(status);
		Object result = response.getContent();
		// 无返回内容且状态码非200时，以错误信息作为返回内容
		if (result == null && status != 200 && response.getResponseMessage() != null) {
			result = Json.createObject().putElement("errormessage", response.getResponseMessage());
		}
		if (result != null) {
			PrintWriter out = resp.getWriter();
			JsonEncoder.encode(result, out);
			out.flush();
			out.close();
		}
	}
	/**
	 * 按请求路径缓存获取RestService
	 */
	protected RestService getCachedService(String servletPath,HttpServletRequest req){
		RestService s = SERVICES.get(servletPath);
		if(s == null){
			// Lock and re-check so concurrent first requests for one path do not each build a
			// service; a null from getService is not cached, so that path is retried on every
			// request.
			synchronized(SERVICES){
				if((s = SERVICES.get(servletPath)) == null){
					s = getService(servletPath,req);
					if(s != null)SERVICES.put(servletPath, s);
				}
			}
		}
		return s;
	}
	
    protected abstract RestService getService(String servletPath,HttpServletRequest req);

}
