/*
 * Receives GET, POST, PUT and DELETE in a single doService method and routes each to a RestService
 * chosen by the subclass from the full servlet path. Services are cached per path after first
 * lookup. doService parses the request into Json, decides between single-item and list GET, checks
 * that an id is present where one is needed, calls the service method, and writes the HttpResponse
 * as a JSON body with the response code as HTTP status.
 */
package com.velvora.are.security.acl.manage;

import com.velvora.are.ARE;
import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonEncoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于ACL管理
 *
 */
public abstract class RestServlet extends BaseServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Held per servlet instance and keyed by the full servlet path; only non-null services are
     * stored.
     */
    private Map<String, RestService> SERVICES = new ConcurrentHashMap<>(15);

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doService(req, resp);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doService(req, resp);
    }

    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doService(req, resp);
    }

    protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doService(req, resp);
    }

    private HttpResponse<Object> createErrorResponse(int code, String mess) {
        HttpResponse<Object> result = new HttpResponse<>();
        result.setResponseCode(code);
        if (mess != null) {
            result.setResponseMessage(mess);
        }
        return result;
    }

    protected void doService(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // 获取输入参数
        HttpResponse<Object> response = null;

        String servletPath = WebTool.getFullServletPath(req);
        RestService service = getCachedService(servletPath, req);
        if (service == null) {
            response = createErrorResponse(503, "Invalid resource: " + servletPath);
        } else {
            Json param = WebTool.getRequestAsJson(req);
            // A nonzero "errorcode" from request parsing skips the service and is returned as the
            // HTTP status, with "errormessage" as the text.
            if(param.getInt("errorcode")==0) {
                String method = req.getMethod().toUpperCase();
                String id = param.getString("id");
                String rt = param.getString("_rt");
                // "_rt" forces the mode: "single" means one item and "multiple" means a list.
                // Otherwise the mode follows whether an id is present. For example, GET with id=7
                // and no _rt calls get("7"), while GET with _rt=single and no id fails with 400.
                boolean single = "single".equalsIgnoreCase(rt) ||
                        (!"multiple".equalsIgnoreCase(rt) && !StringX.isEmpty(id));

                // 单个GET、PUT、DELETE需带ID参数
                if ((method.equals("GET") && single || method.equals("PUT") || method.equals("DELETE")) && StringX.isEmpty(id)) {
                    response = createErrorResponse(400, "respource id missing!");
                } else {
                    try {
                        switch (method) {
                            case "GET":
                                response = single ? service.get(id) : service.list(new WebQuery(req));
                                break;
                            case "POST":
                                response = service.post(param);
                                break;
                            case "PUT":
                                response = service.put(id, param);
                                break;
                            case "DELETE":
                                response = service.delete(id);
                                break;
                            default:
                                response = createErrorResponse(405, null);
                                break;
                        }
                    } catch (Exception ex) {
                        ARE.getLog(this.getClass()).debug(ex);
                        response = createErrorResponse(400, "request parameter error!");
                    }
                }
            } else {
                response = createErrorResponse(param.getInt("errorcode"), param.getString("errormessage"));
            }
        }
        int status = response.getResponseCode();
        resp.setContentType("application/json; charset=utf-8");
        resp.setStatus(status);
        Object result = response.getContent();
        // An error body is synthesized only when there is no content, the status is not 200, and a
        // message exists. For example, a plain 204 from ok() is sent with no body at all.
        if(result==null && status != 200 && response.getResponseMessage()!=null) {
            result = Json.createObject().putElement("errormessage", response.getResponseMessage());
        }
        if (result != null) {
            try (PrintWriter out = resp.getWriter();) {
                JsonEncoder.encode(result, out);
                out.flush();
            }
        }
    }

    /**
     * Checks the map twice, once unlocked and once under the lock, so concurrent first requests
     * for a path build at most one service. A null result is not cached, so unknown paths are
     * looked up again every time.
     */
    protected RestService getCachedService(String servletPath, HttpServletRequest req) {
        RestService service = SERVICES.get(servletPath);
        if (service == null) {
            synchronized (SERVICES) {
                if((service=SERVICES.get(servletPath))==null ) {
                    service = getService(servletPath, req);
                    if(service != null)
                        SERVICES.put(servletPath, service);
                }
            }
        }
        return service;
    }

    protected abstract RestService getService(String servletPath, HttpServletRequest req);
}//end class
