/*
 * Builds read-only Json views of the ACL model: single privileges, roles, users and groups, lists
 * of each, the owners of a role and a count summary. It reads the package-visible ACL maps
 * directly and trims privileges and groups to chosen attributes through the private convertToJson
 * helpers. Lists are sorted by id, except listRole, whose order follows the role map. The
 * package-private constructor means instances are created only within this package.
 */
package com.velvora.are.security.acl;

import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonArray;
import com.velvora.are.lang.json.JsonConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public class ACLInspector
{

    ACLInspector()
    {}

    /**
     * 获取权限
     * 
     * @param id
     * @return
     */
    public Json getPrivilege(String id)
    {
        return Privilege.convertToJson(ACL.privileges.get(id));
    }

    /**
     * 特权列表
     * 
     * @param privilegeFilter
     *            特权过滤器
     * @return 返回特权列表
     */
    public List<Json> listPrivilege(final Predicate<Privilege> privilegeFilter)
    {
        // A null filter accepts every privilege; each result keeps only five attributes, and the
        // list is ordered by the id string.
        final Predicate<Privilege> f = privilegeFilter != null ? privilegeFilter : p -> true;
        List<Json> l = ACL.privileges.values().stream().filter(f)
                .map(p -> convertToJson(p, "id", "name", "type", "description", "actions"))
                .sorted((p, q) -> p.getString("id").compareTo(q.getString("id"))).collect(Collectors.toList());
        return l;
    }

    /**
     * 角色内的所有权限
     * 
     * @param id
     * @return
     */
    public Json getRole(String id)
    {
        // null marks a role with no privilege entry; the role's privileges are sorted by id before
        // being attached.
        Privilege[] ps = ACL.rolePrivilege.get(id);
        if (ps == null)
            return null;
        final Json r = Json.createObject().putElement("id", id);
        List<Json> l = Arrays.stream(ps).map(p -> convertToJson(p, "id", "name", "type", "description", "actions"))
                .sorted((p, q) -> p.getString("id").compareTo(q.getString("id"))).collect(Collectors.toList());
        r.putElement("privileges", JsonConverter.convertToJson(l));
        return r;
    }

    /**
     * 角色列表
     * 
     * @param roleIdfilter
     *            角色id过滤器
     * @return 返回角色id和所含特权的列表
     */
    public List<Json> listRole(final Predicate<String> roleIdfilter)
    {
        // Roles keep the HashMap iteration order of rolePrivilege; their privileges are trimmed to
        // id, name and type and gathered with ToJsonArray.
        final Predicate<String> f = s -> roleIdfilter == null || roleIdfilter.test(s);
        List<Json> l = ACL.rolePrivilege.entrySet().stream().filter(e -> f.test(e.getKey()))
                .map(e -> Json.createObject().putElement("id", e.getKey())
                        .putElement("privileges", Arrays.stream(e.getValue())
                                .map(p -> convertToJson(p, "id", "name", "type")).collect(new ToJsonArray())))
                .collect(Collectors.toList());
        return l;
    }

    /**
     * 用户被授权的角色
     * 
     * @param userId
     *            用户id
     * @return
     *         用户被授权的角色列表
     */
    public Json getUser(String userId)
    {
        final Json user = Json.createObject();
        user.putElement("id", userId);
        final String[] r;
        final JsonArray roles;
        // An empty user id or a user with no roles gets an empty roles array; otherwise the role
        // ids are sorted and each one expanded through getRole, which gives null for a role with
        // no privilege entry.
        if (StringX.isEmpty(userId) || ObjectX.empty(r = ACL.userRole.get(userId)))
            roles = Json.createArray();
        else
            roles = Arrays.stream(r).sorted().map(this::getRole).collect(new ToJsonArray());
        return user.putElement("roles", roles);
    }

    /**
     * 服务器用户列表
     * 
     * @param userIdFilter
     *            用户id过滤器
     * @return 返回用户id和所含角色的列表
     */
    public List<Json> listUser(final Predicate<String> userIdFilter)
    {
        final Predicate<String> f = userIdFilter != null ? userIdFilter : p -> true;
        // Sorted by user id; roles are listed as bare ids, not expanded as in getUser.
        List<Json> l = ACL.userRole.entrySet().stream().filter(e -> f.test(e.getKey()))
                .sorted((e1, e2) -> e1.getKey().compareTo(e2.getKey()))
                .map(e -> Json.createObject().putElement("id", e.getKey())
                        .putElement("roles", JsonConverter.convertToJson(e.getValue())))
                .collect(Collectors.toList());
        return l;
    }

    /**
     * 用户组的成员和被授权的角色
     * 
     * @param groupId
     *            用户组id
     * @return
     *         用户组信息
     */
    public Json getUserGroup(String groupId)
    {
        Json group = null;
        // Stays null when the group is unknown.
        UserGroup g = ACL.getUserGroup(groupId);
        if (g != null)
        {
            group = convertToJson(g);
            final String[] r;
            final JsonArray roles;
            if (ObjectX.empty(r = ACL.userGroupRole.get(groupId)))
                roles = Json.createArray();
            else
                roles = Arrays.stream(r).sorted().map(this::getRole).collect(new ToJsonArray());
            group.putElement("roles", roles);
            // The users field is added only when the group gives an iterator, so a missing field
            // differs from an empty member list.
            Iterator<String> it = g.iterator();
            if (it != null)
            {
                final JsonArray users = Json.createArray();
                while (it.hasNext())
                    users.putElement(it.next());
                group.putElement("users", users);
            }
        }
        return group;
    }

    /**
     * 服务器用户组列表
     * 
     * @param userGroupFilter
     *            用户组过滤器
     * @return 以若干用户组信息封装的列表
     */
    public List<Json> listUserGroup(final Predicate<UserGroup> userGroupFilter)
    {
        final Predicate<UserGroup> f = userGroupFilter != null ? userGroupFilter : p -> true;
        // Groups are sorted by id, trimmed to four attributes, and carry their role ids from
        // userGroupRole without expansion.
        List<Json> l = ACL.userGroups.values().stream().filter(f).sorted((g1, g2) -> g1.getId().compareTo(g2.getId()))
                .map(g -> convertToJson(g, "id", "name", "type", "description")
                        .putElement("roles", JsonConverter.convertToJson(ACL.userGroupRole.get(g.getId()))))
                .collect(Collectors.toList());
        return l;
    }

    /**
     * 获取使用此角色的用户和用户组
     * 
     * @param roleId
     *            角色id
     * @return
     *         用户和用户组，不存在则json为null；存在但没有用户或用户组使用，则相应字段大小为0
     */
    public Json getRoleOwner(String roleId)
    {
        Json owner = null;
        // Uses the same scan as ACLHelper.usersOfRole for users and repeats it over userGroupRole
        // for groups; e.g. a role held by user u1 and group g1 gives users [u1] and userGroups
        // [g1].
        if (ACL.rolePrivilege.get(roleId) != null)
        {
            owner = Json.createObject().putElement("id", roleId);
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
            owner.putElement("users", JsonConverter.convertToJson(ru));
            List<String> rg = new ArrayList<>();
            for (Map.Entry<String, String[]> e : ACL.userGroupRole.entrySet())
            {
                String[] r = e.getValue();
                int i = -1, l = r.length;
                while (++i < l && !roleId.equals(r[i]))
                    ;
                if (i < l)
                    rg.add(e.getKey());
            }
            owner.putElement("userGroups", JsonConverter.convertToJson(rg));
        }
        return owner;
    }

    /**
     * 权限管理服务配置摘要
     * 
     * @return
     *         返回配置摘要，包含相关条数
     */
    public Json summary()
    {
        // Each count is a map size: rolePrivilegeCount counts roles with a privilege entry, and
        // userRoleCount counts users with a direct role entry.
        Json json = Json.createObject();
        json.putElement("privilegeCount", ACL.privileges.size());
        json.putElement("userGroupCount", ACL.userGroups.size());
        json.putElement("rolePrivilegeCount", ACL.rolePrivilege.size());
        json.putElement("userRoleCount", ACL.userRole.size());
        json.putElement("userGroupRoleCount", ACL.userGroupRole.size());
        return json;
    }

    /**
     * With no attributes the full privilege Json is returned; otherwise subobject keeps only the
     * named ones.
     */
    private Json convertToJson(Privilege<?> p, final String... attributes)
    {
        Json pj = Privilege.convertToJson(p);
        if (attributes != null && attributes.length > 0)
            pj = pj.subobject(attributes);
        return pj;
    }

    private Json convertToJson(UserGroup g, final String... attributes)
    {
        Json gj = UserGroup.convertToJson(g);
        if (attributes != null && attributes.length > 0)
            gj = gj.subobject(attributes);
        return gj;
    }

    /**
     * Collector that puts each stream element into a JsonArray, so streams of Json collect
     * straight into the array type that the views store.
     */
    static class ToJsonArray implements Collector<Object, JsonArray, JsonArray>
    {

        @Override
        public Supplier<JsonArray> supplier()
        {
            return Json::createArray;
        }

        @Override
        public BiConsumer<JsonArray, Object> accumulator()
        {
            // The JsonArray being filled is the receiver of putElement, and the stream element is
            // its argument.
            return Json::putElement;
        }

        @Override
        public BinaryOperator<JsonArray> combiner()
        {
            // Used only when a parallel stream merges partial arrays: the second array's elements
            // go into the first, and the first is returned.
            return (ja1, ja2) -> (JsonArray) ja1.putElements(ja2);
        }

        @Override
        public Function<JsonArray, JsonArray> finisher()
        {
            return Function.identity();
        }

        @Override
        public Set<Characteristics> characteristics()
        {
            // IDENTITY_FINISH lets the stream skip the finisher; without UNORDERED, element order
            // is kept.
            return Collections.unmodifiableSet(EnumSet.of(Characteristics.IDENTITY_FINISH));
        }

    }

}
