/*
 * Rejects unlisted resources, publishes per-request user and client details through
 * OperationContext, and wraps the normal HTTP dispatch in overridable hooks. Through
 * allowPublicAccess, subclasses decide whether the ACL listing check is skipped. They may override
 * beforeAll, preHandle, postHandle and afterAll, which run in that order around super.service. The
 * context is set before any hook runs and is cleared after afterAll, whether or not the request
 * failed.
 */
package com.velvora.are.security.acl.manage;

import com.velvora.are.ARE;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.log.Log;
import com.velvora.are.security.acl.ACL;
import com.velvora.are.util.ParamBuilder;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class BaseServlet extends HttpServlet
{

    private static final long serialVersionUID = 1L;

    /**
     * Named after the runtime subclass, so each servlet logs under its own class.
     */
    protected Log log = ARE.getLog(this.getClass());

    protected abstract boolean allowPublicAccess();

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // Public servlets skip this check; for the others an unlisted resource gets a 403 before
        // any context is set or any hook runs.
        if (!allowPublicAccess() && ACL.isUnlistedResource(req))
        {
            resp.sendError(403, "Unlisted resource!");
            return;
        }
        /*============用户环境初始化============*/
        ParamBuilder ctxInfo = new ParamBuilder().add("applicationPath", req.getRequestURL().toString()).add("clientAddress", WebTool.getRealAddress(req))
                .add("agent", req.getHeader("User-Agent")).add("userLocale", req.getLocale().toString()).add("authToken", req.getAttribute("authToken"));
        // The user is looked up in this order: request attribute USER.ID_AND_NAME, request USERID,
        // then the same two keys on an existing session. A bare USERID fills both id and name,
        // e.g. "u7" becomes {"u7", "u7"}.
        String[] u = (String[]) req.getAttribute("USER.ID_AND_NAME");
        if (u == null)
        {
            String uid = (String) req.getAttribute("USERID");
            if (uid != null)
            {
                u = new String[] { uid, uid };
            }
        }
        HttpSession session = null;
        // getSession(false) does not create a session for a request that has none.
        if (u == null && (session = req.getSession(false)) != null)
        {
            u = (String[]) session.getAttribute("USER.ID_AND_NAME");
            if (u == null)
            {
                String uid = (String) session.getAttribute("USERID");
                if (uid != null)
                {
                    u = new String[] { uid, uid };
                }
            }
        }
        if (u != null && u.length > 0)
        {
            if (u[0] != null)
            {
                ctxInfo.add("userId", u[0]);
            }
            // A one-element array gives a user id but no user name.
            if (u.length > 1)
            {
                ctxInfo.add("userName", u[1]);
            }

        }
        OperationContext.setContextInfo(ctxInfo.asArray());

        if (log.isTraceEnabled())
        {
            log.trace("[SERVL-START]{" + req.getMethod() + "}{" + req.getRequestURL() + "}{" + System.currentTimeMillis() + "}");
        }

        Exception exception = null;
        try
        {
            this.beforeAll(req);
            this.preHandle(req, resp);
            // Dispatches to doGet, doPost and the like; postHandle runs only if this returns
            // normally.
            super.service(req, resp);
            this.postHandle(req, resp);
        }
        catch (Exception ex)
        {
            exception = ex;
            // Every failure, including an IOException or ServletException from the handlers, is
            // rethrown wrapped in a new ServletException.
            throw new ServletException(ex);
        }
        finally
        {
            // afterAll receives the exception, or null, and runs before the context is cleared, so
            // it can still read that context.
            this.afterAll(req, exception);

            // 清理上下文环境
            OperationContext.clear();
            if (exception != null)
            {
                log.error("[SERV-END]{" + req.getMethod() + "}{" + req.getRequestURL() + "}{" + System.currentTimeMillis() + "}", exception);
            }
            else if (log.isTraceEnabled())
            {
                log.trace("[SERV-END]{" + req.getMethod() + "}{" + req.getRequestURL() + "}{" + System.currentTimeMillis() + "}");
            }
        }
    }

    /**
     * 在 service 方法之前进行拦截处理
     *
     * @param request
     * @throws Exception
     */
    protected void beforeAll(HttpServletRequest request) throws Exception
    {

    }

    /**
     * 在请求中执行方法调用之前的拦截公共处理
     *
     * @param request  请求
     * @param response 响应
     * @throws Exception
     */
    protected void preHandle(HttpServletRequest request, HttpServletResponse response) throws Exception
    {

    }

    /**
     * 在请求中执行方法调用之后的拦截公共处理
     *
     * @param request  请求
     * @param response 响应
     * @throws Exception
     */
    protected void postHandle(HttpServletRequest request, HttpServletResponse response) throws Exception
    {

    }

    /**
     * 在完成一个请求之后的请求内容清理，不能在类中记录请求相关的内容，以免在方法执行失败时期不能调用
     */
    protected void afterAll(HttpServletRequest request, Exception exeption)
    {

    }

}
