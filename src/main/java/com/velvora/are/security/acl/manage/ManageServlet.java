/*
 * Maps the last segment of the servlet path to one of the ACL resource services that RestServlet
 * dispatches HTTP methods to. Any extension is stripped first, and names not in the switch yield
 * null.
 */
package com.velvora.are.security.acl.manage;

import com.velvora.are.security.acl.manage.service.PrivilegeService;
import com.velvora.are.security.acl.manage.service.RoleOwnerService;
import com.velvora.are.security.acl.manage.service.RoleService;
import com.velvora.are.security.acl.manage.service.TaskService;
import com.velvora.are.security.acl.manage.service.UserGroupService;
import com.velvora.are.security.acl.manage.service.UserService;

import javax.servlet.http.HttpServletRequest;

/**
 * 用于ACL管理
 *
 */
public class ManageServlet extends RestServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected RestService getService(String servletPath, HttpServletRequest req) {
        // Keeps only the text after the last '/', and the next step cuts from the last '.'. For
        // example, "/acl/manage/role.json" becomes "role".
        String resource = servletPath.substring(servletPath.lastIndexOf('/')+1);
        // 去掉扩展名
        int idx = resource.lastIndexOf('.');
        if(idx>=0)
            resource=resource.substring(0,idx);

        RestService rs = null;
        // Each call builds a fresh service; RestServlet's cache stores the result per full path,
        // so this normally runs once per path.
        switch (resource) {
            case "privilege":
                rs = new PrivilegeService();
                break;
            case "role":
                rs = new RoleService();
                break;
            case "user":
                rs = new UserService();
                break;
            case "usergroup":
                rs = new UserGroupService();
                break;
            case "roleowner":
                rs = new RoleOwnerService();
                break;
            case "task":
                rs = new TaskService();
                break;
            // An unknown resource returns null; RestServlet then answers 503 "Invalid resource".
            default:
                break;
        }

        return rs;
    }

    @Override
    protected boolean allowPublicAccess() {
        return false;
    } // end method allowPublicAccess
}//end class
