/*
 * Holds the in-memory access-control model as static maps and answers permission questions against
 * it. Privileges are registered by id, roles map to privilege arrays, users and user groups map to
 * role-id arrays, and group membership is asked of each UserGroup. A check first applies the
 * default verdict for unregistered privileges or unmatched resources, then tries the user's own
 * roles, then the roles of each group that has the user as a member. The package-private mutators
 * replace whole arrays rather than editing them in place. Through these methods a role can be
 * granted to users or groups only while it holds at least one privilege.
 */
package com.velvora.are.security.acl;

import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.StringX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ACL 服务
 * <p>
 * 用于访问权限管理和检查，包括：<ol>
 * <li>特权：授权对象的类型、范围以及操作权限</li>
 * <li>用户组：用户的逻辑分组</li>
 * <li>角色：用户或用户组的功能或职能定义</li>
 * </ol>
 * </p>
 */

public class ACL
{
    /**
     * 允许
     */
    public static final int ALLOW = 1;

    /**
     * 拒绝
     */
    public static final int DENY = 0;

    /**
     * Registered privileges by id; insertion order is kept, so sequential scans see them in
     * registration order.
     */
    static Map<String, Privilege> privileges = new LinkedHashMap<>();

    /**
     * Role id to the privileges it grants; the methods here store a new array on each change
     * instead of editing the old one.
     */
    static Map<String, Privilege[]> rolePrivilege = new HashMap<>();

    /**
     * User id to the role ids granted to that user directly.
     */
    static Map<String, String[]> userRole = new HashMap<>();

    /**
     * Groups by id, in insertion order; membership lives in each UserGroup and is tested during
     * checks.
     */
    static Map<String, UserGroup> userGroups = new LinkedHashMap<>();

    /**
     * Group id to the role ids granted to that group.
     */
    static Map<String, String[]> userGroupRole = new HashMap<>();

    /**
     * Default verdict for checks that match no registered privilege; it starts as DENY.
     */
    private static int unlistedPrivlege = 0;

    /**
     * 对未注册的特权行为以及匹配项做默认处理（默认是拒绝）
     * <p>
     * #说明<br>
     * 此处决定对特权没有匹配记录的授权请求做默认裁决，可选的值：<br>
     * allow:允许；<br>
     * deny :拒绝
     * </P>
     * 
     * @param allow_1_or_deny_0
     *            {@link ACL#ALLOW} or {@link ACL#DENY}
     */
    static void setUnlistedPrivilege(int allow_1_or_deny_0)
    {
        // Any value other than DENY counts as ALLOW, e.g. passing 5 stores 1.
        unlistedPrivlege = allow_1_or_deny_0 == DENY ? DENY : ALLOW;
    }

    /**
     * 获取对未注册特权行为的默认裁决结果
     * 
     * @return {@link ACL#ALLOW} or {@link ACL#DENY}
     * @see ACL#setUnlistedPrivilege(int)
     */
    public static int getUnlistedPrivilege()
    {
        return unlistedPrivlege;
    }

    /**
     * 判断用户是否有使用某个特权的权限
     * 
     * @param userId
     *            用户id
     * @param privilegeId
     *            特权id
     * @return
     *         是否有权限
     */
    public static boolean hasPrivilege(final String userId, final String privilegeId)
    {
        // An empty privilege id is refused even when the default verdict is ALLOW.
        if (StringX.isEmpty(privilegeId))
            return false;
        // The default verdict is applied before the user is looked at, so with ALLOW an
        // unregistered id passes even for an empty user id.
        if (getUnlistedPrivilege() == ALLOW && !privileges.containsKey(privilegeId))
            return true;
        if (StringX.isEmpty(userId))
            return false;
        // Direct roles are tried first; group roles are tried only when they grant nothing.
        if (userHasPrivilege(userId, privilegeId))
            return true;
        boolean priv = false;
        // The assignment inside the condition stores each group's result, so the loop stops at the
        // first member group that grants the privilege, and priv stays false when none does.
        for (UserGroup g : userGroups.values())
            if (g.hasMember(userId) && (priv = groupHasPrivilege(g.getId(), privilegeId)))
                break;
        return priv;
    }

    /**
     * 判断用户是否可以对特定资源做操作
     * 
     * @param userId
     *            用户id
     * @param resource
     *            资源对象
     * @param actions
     *            资源操作
     * @return
     *         是否有权限
     */
    public static boolean hasPrivilege(final String userId, final Object resource, final String... actions)
    {
        // A null resource or empty user is refused before any context lookup; when there is no
        // context, null is passed on as ctx and reaches the privileges' context matching.
        if (resource == null || StringX.isEmpty(userId))
            return false;
        return hasPrivilege(OperationContext.getContext().orElse(null), userId, resource, actions);
    }

    /**
     * 判断用户在当前操作环境上下文中（指当前会话用户id），是否有使用某个特权的权限
     * 
     * @param privilegeId
     *            特权id
     * @return 是否有权限
     * @see ACL#hasPrivilege(String, String)
     */
    public static boolean hasPrivilege(final String privilegeId)
    {
        // Without an operation context the answer is false; with one, its user id goes to
        // hasPrivilege(String, String), which can still allow an unregistered privilege when that
        // id is empty.
        OperationContext ctx = null;
        if ((ctx = OperationContext.getContext().orElse(null)) == null)
            return false;
        return hasPrivilege(ctx.getUserId(), privilegeId);
    }

    /**
     * 判断用户在当前操作者环境上下文中（指当前会话用户id），是否可以对特定资源做操作
     * 
     * @param resource
     *            资源对象
     * @param actions
     *            资源操作
     * @return
     *         是否有权限
     * @see ACL#hasPrivilege(String, Object, String...)
     */
    @SuppressWarnings("unchecked")
    public static boolean hasPrivilege(final Object resource, final String... actions)
    {
        if (resource == null)
            return false;
        OperationContext ctx = null;
        String uid = null;
        // Both a context and a non-null user id are required here, unlike the privilege-id form.
        if ((ctx = OperationContext.getContext().orElse(null)) == null || (uid = ctx.getUserId()) == null)
            return false;
        return hasPrivilege(ctx, uid, resource, actions);
    }

    /**
     * 检查用户是否有指定特权，如果没有则抛出异常，异常消息包括无权限消息
     * 
     * @param userId
     *            需要检查的用户id
     * @param privilegeId
     *            特权id
     * @throws SecurityException
     */
    public static void checkPrivilege(final String userId, final String privilegeId)
            throws SecurityException
    {
        // se always throws, so the privilege check runs only for non-empty arguments and the two
        // failures carry different messages.
        if (StringX.isEmpty(userId) || StringX.isEmpty(privilegeId))
            se("Object is empty!");
        if (!hasPrivilege(userId, privilegeId))
            se("No privilege for user " + userId + "!");
    }

    /**
     * 检查用户是否可以对特定资源做操作，如果没有则抛出异常，异常消息包括无权限消息
     * 
     * @param userId
     *            需要检查的用户id
     * @param resource
     *            资源对象
     * @param actions
     *            资源操作
     * @throws SecurityException
     */
    public static void checkPrivilege(final String userId, final Object resource, final String... actions)
            throws SecurityException
    {
        if (StringX.isEmpty(userId) || resource == null)
            se("Object is empty!");
        if (!hasPrivilege(userId, resource, actions))
            se("No privilege for user " + userId + "!");
    }

    /**
     * 判断资源是否不被任何已注册的特权匹配
     * 
     * @param resource
     *            资源对象
     * @return 没有特权匹配此资源时返回true
     */
    public static boolean isUnlistedResource(Object resource)
    {
        // A resource counts as listed when some privilege both accepts its class and matches the
        // object itself; r stays true when none does.
        boolean r = true;
        Class c = resource.getClass();
        final int maxStream;
        // Up to 100 privileges are scanned in order with early exit; above that a parallel stream
        // is used, e.g. 150 privileges go through noneMatch in parallel, so Privilege matching is
        // then called from several threads.
        if (privileges.size() <= (maxStream = 100))
        {
            for (Privilege p : privileges.values())
                if (p.typeMatch(c) && p.match(resource))
                {
                    r = false;
                    break;
                }
        }
        else
            r = privileges.values().parallelStream().noneMatch(p -> p.typeMatch(c) && p.match(resource));
        return r;
    }

    /**
     * Resource form of the check: with default ALLOW, a resource no privilege matches passes at
     * once; otherwise the user's roles and then each member group's roles are tried, stopping at
     * the first grant.
     */
    private static boolean hasPrivilege(OperationContext ctx, String userId, Object resource, String... actions)
    {
        if (resource == null || StringX.isEmpty(userId))
            return false;
        if (getUnlistedPrivilege() == ALLOW && isUnlistedResource(resource))
            return true;
        if (userHasPrivilege(ctx, userId, resource, actions))
            return true;
        else
        {
            for (UserGroup g : userGroups.values())
            {
                if (g.hasMember(userId) && groupHasPrivilege(ctx, g.getId(), resource, actions))
                    return true;
            }
            return false;
        }
    }

    /**
     * Looks through each of the user's roles for a privilege whose id equals privilegeId; only ids
     * are compared, so no type or context matching happens.
     */
    private static boolean userHasPrivilege(String userId, String privilegeId)
    {
        String[] roles = userRole.get(userId);
        // A user with no role entry gets false here, which leaves the decision to group roles.
        if (roles == null || roles.length == 0)
            return false;
        boolean priv = false;
        for (int i = 0; i < roles.length; i++)
        {
            Privilege[] rp = rolePrivilege.get(roles[i]);
            // A role whose privileges were all revoked has no entry and is skipped.
            if (rp == null || rp.length == 0)
                continue;
            int p;
            // The empty-bodied loop leaves p at the first matching privilege or at rp.length when
            // none matches, so p < rp.length means found.
            for (p = 0; p < rp.length && !rp[p].getId().equals(privilegeId); p++)
                ;
            if (p < rp.length)
            {
                priv = true;
                break;
            }
        }
        return priv;
    }

    /**
     * Same role walk as the id form, but a privilege grants only when its type, context and object
     * checks all pass for this resource and these actions.
     */
    @SuppressWarnings("unchecked")
    private static boolean userHasPrivilege(OperationContext ctx, String userId, Object resource, String... actions)
    {
        String[] roles = userRole.get(userId);
        if (roles == null || roles.length == 0)
            return false;
        // The class is read once and reused for typeMatch on every candidate; resource is non-null
        // here because the only caller checks it first.
        Class c = resource.getClass();
        boolean priv = false;
        for (int i = 0; i < roles.length; i++)
        {
            Privilege[] rp = rolePrivilege.get(roles[i]);
            if (rp == null || rp.length == 0)
                continue;
            // Because && short-circuits, contextMatch and match run only for privileges whose type
            // fits, e.g. a privilege for another class never has its match called.
            int p;
            // 1.首先匹配类型
            // 2.然后匹配上下文
            // 3.最后再根据具体对象做面向resource的对象匹配
            for (p = 0; p < rp.length && !(rp[p].typeMatch(c) && rp[p].contextMatch(ctx, resource)
                    && rp[p].match(resource, actions)); p++)
                ;
            if (p < rp.length)
            {
                priv = true;
                break;
            }
        }
        return priv;
    }

    /**
     * Same id scan as the user form, but over the roles granted to the group id in userGroupRole.
     */
    private static boolean groupHasPrivilege(String groupId, String privilegeId)
    {
        String[] roles = userGroupRole.get(groupId);
        if (roles == null || roles.length == 0)
            return false;
        boolean priv = false;
        for (int i = 0; i < roles.length; i++)
        {
            Privilege[] rp = rolePrivilege.get(roles[i]);
            if (rp == null || rp.length == 0)
                continue;
            int p;
            for (p = 0; p < rp.length && !rp[p].getId().equals(privilegeId); p++)
                ;
            if (p < rp.length)
            {
                priv = true;
                break;
            }
        }
        return priv;
    }

    /**
     * Group counterpart of the resource check, reading roles from userGroupRole; ctx may be null
     * when the call came without an operation context.
     */
    @SuppressWarnings("unchecked")
    private static boolean groupHasPrivilege(OperationContext ctx, String groupId, Object resource, String... actions)
    {
        String[] roles = userGroupRole.get(groupId);
        if (roles == null || roles.length == 0)
            return false;
        Class c = resource.getClass();
        boolean priv = false;
        for (int i = 0; i < roles.length; i++)
        {
            Privilege[] rp = rolePrivilege.get(roles[i]);
            if (rp == null || rp.length == 0)
                continue;
            int p;
            for (p = 0; p < rp.length && !(rp[p].typeMatch(c) && rp[p].contextMatch(ctx, resource)
                    && rp[p].match(resource, actions)); p++)
                ;
            if (p < rp.length)
            {
                priv = true;
                break;
            }
        }
        return priv;
    }

    /**
     * 检查当前操作者是否有指定特权，如果没有则抛出异常，异常消息包括无权限消息
     * 
     * @param privilegeId
     *            特权id
     * @throws SecurityException
     * @see {@link ACL#checkPrivilege(String, String)}
     */
    public static void checkPrivilege(final String privilegeId)
            throws SecurityException
    {
        // Unlike hasPrivilege(String), a missing context throws instead of returning false.
        OperationContext ctx = null;
        if ((ctx = OperationContext.getContext().orElse(null)) == null)
            se("No privilege context !");
        else
            checkPrivilege(ctx.getUserId(), privilegeId);
    }

    /**
     * 检查当前操作者是否可以对特定资源做操作，如果没有则抛出异常，异常消息包括无权限消息
     * 
     * @param resource
     *            资源对象
     * @param actions
     *            资源操作
     * @throws SecurityException
     * @see {@link ACL#checkPrivilege(String, Object, String...)}
     */
    public static void checkPrivilege(final Object resource, final String... actions)
            throws SecurityException
    {
        OperationContext ctx = null;
        if ((ctx = OperationContext.getContext().orElse(null)) == null)
            se("No privilege context !");
        else
            checkPrivilege(ctx.getUserId(), resource, actions);
    }

    /**
     * Declared void but always throws SecurityException, so each if that calls it acts as a guard.
     */
    private static void se(String message)
            throws SecurityException
    {
        throw new SecurityException(message);
    }

    /**
     * 添加特权，已存在同id的特权时不做处理
     * 
     * @param privilege
     *            特权对象
     */
    static void addPrivilege(Privilege privilege)
    {
        // The first registration of an id wins; a later privilege with the same id is ignored
        // rather than replacing it.
        if (privilege != null && !privileges.containsKey(privilege.getId()))
            privileges.put(privilege.getId(), privilege);
    }

    /**
     * 移除特权
     * 
     * @param privilegeId
     *            特权id
     */
    static void removePrivilege(final String privilegeId)
    {
        // The role keys are copied first because revokePrivilegeFromRole can remove entries from
        // rolePrivilege during the loop, which would upset iteration over the live key set. Roles
        // left without privileges lose their entry and can no longer be granted.
        if (privilegeId != null && privileges.remove(privilegeId) != null)
            for (String roleid : new ArrayList<>(rolePrivilege.keySet()))
                revokePrivilegeFromRole(roleid, privilegeId);
    }

    /**
     * 添加/更新用户组
     * 
     * @param userGroup
     *            用户组
     */
    static void addUserGroup(UserGroup userGroup)
    {
        // Replaces any group stored under the same id; the LinkedHashMap keeps the position of the
        // first insert.
        if (userGroup != null)
            userGroups.put(userGroup.getId(), userGroup);
    }

    /**
     * 移除用户组
     * 
     * @param userGroupId
     *            用户组id
     */
    static void removeUserGroup(final String userGroupId)
    {
        if (userGroupId != null)
            userGroups.remove(userGroupId);
    }

    /**
     * 添加用户到用户组
     * 
     * @param groupId
     *            用户组id
     * @param userId
     *            用户id
     */
    static void addUserToUserGroup(final String groupId, final String... userId)
    {
        // Unknown group ids are ignored, so a group must be added before members are put into it.
        final UserGroup g = userGroups.get(groupId);
        if (g != null)
            g.addUser(userId);
    }

    /**
     * 将用户从用户组中移除
     * 
     * @param groupId
     *            用户组id
     * @param userId
     *            用户id
     */
    static void removeUserFromUserGroup(final String groupId, final String... userId)
    {
        final UserGroup g = userGroups.get(groupId);
        if (g != null)
            g.removeUser(userId);
    }

    /**
     * 获取用户组
     * 
     * @param groupId
     *            用户组id
     * @return 如果没有找到，返回null
     */
    static UserGroup getUserGroup(String groupId)
    {
        return userGroups.get(groupId);
    }

    /**
     * 授权特权给角色
     * 
     * @param roleId
     *            角色id
     * @param privilegeId
     *            特权id
     */
    static void grantPrivilegeToRole(final String roleId, final String... privilegeId)
    {
        // Ids not registered in privileges are skipped, and a privilege already held is not added
        // twice; e.g. a role holding [A] that is granted A, B and an unknown X becomes [A, B].
        if (privilegeId == null || privilegeId.length == 0)
            return;
        Privilege[] pr = rolePrivilege.get(roleId);
        ArrayList<Privilege> pl = new ArrayList<>();
        if (pr == null || pr.length == 0)
            for (int i = 0; i < privilegeId.length; i++)
            {
                Privilege pv = privileges.get(privilegeId[i]);
                if (pv != null)
                    pl.add(pv);
            }
        else
        {
            pl.addAll(Arrays.asList(pr));
            for (int i = 0; i < privilegeId.length; i++)
            {
                Privilege pv = privileges.get(privilegeId[i]);
                if (pv != null && !pl.contains(pv))
                    pl.add(pv);
            }
        }
        // The map is written only when the list grew, so granting only unknown ids never creates a
        // role entry.
        if (pl.size() > (pr == null ? 0 : pr.length))
            rolePrivilege.put(roleId, pl.toArray(new Privilege[pl.size()]));
    }

    /**
     * 取消角色的特权
     * 
     * @param roleId
     *            角色id
     * @param privilegeId
     *            特权id
     */
    static void revokePrivilegeFromRole(String roleId, final String... privilegeId)
    {
        // Keeps each held privilege whose id is not being revoked; e.g. [A, B] revoking A leaves
        // [B], and revoking B afterwards removes the role entry.
        if (privilegeId == null || privilegeId.length == 0)
            return;
        Privilege[] pr = rolePrivilege.get(roleId);
        // A role with no entry or an empty one is cleared and nothing more is done.
        if (pr == null || pr.length == 0)
        {
            rolePrivilege.remove(roleId);
            return;
        }
        ArrayList<Privilege> pl = new ArrayList<>();
        for (Privilege pv : pr)
        {
            String pid = pv.getId();
            int p;
            // p reaches privilegeId.length only when pid matched none of the revoked ids.
            for (p = 0; p < privilegeId.length && !pid.equals(privilegeId[p]); p++)
                ;
            if (p == privilegeId.length)
                pl.add(pv);
        }
        // An emptied role is removed rather than stored empty, which makes addRoles treat it as
        // invalid; users and groups that already hold the id keep it.
        if (pl.size() == 0)
            rolePrivilege.remove(roleId);
        else if (pl.size() < pr.length)
            rolePrivilege.put(roleId, pl.toArray(new Privilege[pl.size()]));
    }

    /**
     * 取消角色的所有特权
     * 
     * @param roleId
     *            角色id
     */
    static void revokeAllPrivilegeOfRole(final String roleId)
    {
        // Only the role's privilege entry goes; role ids held by users and groups stay in userRole
        // and userGroupRole.
        if (rolePrivilege.containsKey(roleId))
            rolePrivilege.remove(roleId);
    }

    /**
     * 授权角色用户
     * 
     * @param userId
     *            用户id
     * @param roleId
     *            角色id
     */
    static void grantRoleToUser(final String userId, final String... roleId)
    {
        // Role ids with no rolePrivilege entry are dropped by addRoles, which also overwrites them
        // with null in the array passed here.
        if (userId == null || roleId == null || roleId.length == 0)
            return;
        addRoles(userRole, userId, roleId);
    }

    /**
     * 取消用户的角色
     * 
     * @param userId
     *            用户id
     * @param roleId
     *            角色id
     */
    static void revokeRoleFromUser(final String userId, final String... roleId)
    {
        if (userId == null || roleId == null || roleId.length == 0)
            return;
        removeRoles(userRole, userId, roleId);
    }

    /**
     * 取消用户的所有角色
     * 
     * @param userId
     *            用户id
     */
    static void revokeAllRoleOfUser(final String userId)
    {
        if (userRole.containsKey(userId))
            userRole.remove(userId);
    }

    /**
     * 授权角色用户组
     * 
     * @param groupId
     *            用户组id
     * @param roleId
     *            角色id
     */
    static void grantRoleToUserGroup(final String groupId, final String... roleId)
    {
        if (groupId == null || roleId == null || roleId.length == 0)
            return;
        addRoles(userGroupRole, groupId, roleId);
    }

    /**
     * 取消用户组的角色
     * 
     * @param groupId
     *            用户组id
     * @param roleId
     *            角色id
     */
    static void revokeRoleFromUserGroup(final String groupId, final String... roleId)
    {
        if (groupId == null || roleId == null || roleId.length == 0)
            return;
        removeRoles(userGroupRole, groupId, roleId);
    }

    /**
     * 取消用户组的所有角色
     * 
     * @param groupId
     *            用户组id
     */
    static void revokeAllRoleOfUserGroup(final String groupId)
    {
        if (userGroupRole.containsKey(groupId))
            userGroupRole.remove(groupId);
    }

    /**
     * Shared by user and group grants: roleMap is userRole or userGroupRole, and uid is the user
     * or group id.
     */
    private static void addRoles(Map<String, String[]> roleMap, final String uid, String[] roleId)
    {
        // Invalid ids are overwritten with null in the caller's array while r counts the valid
        // ones; e.g. [r1, x, r2] with x unknown gives r = 2.
        int r = 0;
        // 清除无效角色
        for (int i = 0; i < roleId.length; i++)
            if (rolePrivilege.containsKey(roleId[i]))
                r++;
            else
                roleId[i] = null;
        // 无有效角色需要授权
        if (r == 0)
            return;
        // A first grant copies the valid ids in order into an array of exactly r slots, e.g. [r1,
        // r2].
        String ur[] = roleMap.get(uid);
        if (ur == null || ur.length == 0)
        {
            ur = new String[r];
            for (int i = 0, j = 0; i < roleId.length && j < ur.length; i++)
                if (roleId[i] != null)
                {
                    ur[j] = roleId[i];
                    j++;
                }
            roleMap.put(uid, ur);
        }
        else
        {
            // Later grants append only ids not yet held and store a new array only when something
            // was added.
            ArrayList<String> rl = new ArrayList<>(ur.length + roleId.length);
            rl.addAll(Arrays.asList(ur));
            for (int i = 0; i < roleId.length; i++)
                if (roleId[i] != null && !rl.contains(roleId[i]))
                    rl.add(roleId[i]);
            if (rl.size() > ur.length)
                roleMap.put(uid, rl.toArray(new String[rl.size()]));
        }
    }

    /**
     * Keeps each held role not named in roleId; an emptied entry is removed, and the map is
     * rewritten only when at least one role went.
     */
    private static void removeRoles(Map<String, String[]> roleMap, final String uid, String[] roleId)
    {
        String ur[] = roleMap.get(uid);
        if (ur == null || ur.length == 0)
            return;
        ArrayList<String> rl = new ArrayList<>();
        for (int i = 0; i < ur.length; i++)
        {
            int r;
            for (r = 0; r < roleId.length && !ur[i].equals(roleId[r]); r++)
                ;
            if (r == roleId.length)// 此角色没有被选中
                rl.add(ur[i]);
        }
        if (rl.size() == 0)
            roleMap.remove(uid);
        else if (rl.size() < ur.length)
            roleMap.put(uid, rl.toArray(new String[rl.size()]));
    }
}
