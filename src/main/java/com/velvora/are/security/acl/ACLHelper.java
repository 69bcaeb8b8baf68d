/*
 * Answers reverse lookups over the package-visible ACL maps and returns plain arrays of user ids,
 * never null. One method scans every user's direct role grants for a role; the other copies a
 * group's member ids.
 */
package com.velvora.are.security.acl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ACLHelper
{

    /**
     * 获取使用此角色的用户们
     * 
     * @param roleId
     *            角色id
     * @return
     *         返回空数组或用户id数组
     */
    public static String[] usersOfRole(String roleId)
    {
        String[] owner = null;
        // A role with no rolePrivilege entry yields an empty array even if users still list it;
        // otherwise every userRole entry is scanned, and only direct user grants count, not grants
        // through groups.
        if (ACL.rolePrivilege.get(roleId) != null)
        {
            List<String> ru = new ArrayList<>();
            for (Map.Entry<String, String[]> e : ACL.userRole.entrySet())
            {
                String[] r = e.getValue();
                int i = -1, l = r.length;
                while (++i < l && !roleId.equals(r[i]))
                    ;
                if (i < l)
                    ru.add(e.getKey());
            }
            owner = ru.toArray(new String[ru.size()]);
        }
        else
        {
            owner = new String[0];
        }
        return owner;
    }

    /**
     * 获取用户组内的用户
     * 
     * @param groupId
     *            用户组id
     * @return
     *         返回空数组或用户id数组
     */
    public static String[] usersOfUserGroup(String groupId)
    {
        String[] user = null;
        UserGroup g = ACL.userGroups.get(groupId);
        if (g != null)
        {
            List<String> mem = new ArrayList<>();
            // A group may give no iterator (see ACLInspector); it then lists no users.
            Iterator<String> it = g.iterator();
            if (it != null)
                it.forEachRemaining(u -> mem.add(u));
            user = mem.toArray(new String[mem.size()]);
        }
        else
        {
            user = new String[0];
        }
        return user;
    }
}
