/*
 * Describes a named set of user ids used in access control, provides a built-in group ALL, and
 * builds groups from JSON or writes them back. createUserGroup loads the class named by "type"
 * through its constructor that takes the id, applies name, description, scope and attributes, then
 * adds members from "xusers". convertToJson writes the same keys and takes the members from
 * iterator(). The default setters ignore their argument, and the default size and iterator report
 * no members, so a group that stores users must override them.
 */
package com.velvora.are.security.acl;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonConverter;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Iterator;

/**
 * <p>用户组对象，将相同权限的用户缩略，减少权限管理的复杂度，提高系统的可维护性。</p>
 * <p>除了便于用户权限管理，增加用户权限定义的灵活性，用户组还具有以下特点：</p>
 * <ul>
 * <li>需要唯一标识以区分系统中所有的用户组对象</li>
 * <li>除了权限，用户组不存在类似用户密码、E-Mail地址、用户头像等其他个人属性</li>
 * <li>用户组成员间不具有继承属性</li>
 * <li>当代码无法直接获取用户变量情况下，可使用用户组X调用hasMember方法对Query表达式进行处理，以达到间接处理用户权限情况下的本地化查询。</li>
 * </ul>
 */
public interface UserGroup {

    /**
     * Matches every non-blank user id without storing any; addUser and removeUser report success
     * and change nothing, and its inherited iterator is empty, so convertToJson gets no members
     * for it.
     */
    public static final UserGroup ALL = new UserGroup() {

        @Override
        public String getId() {
            return "all";
        }

        @Override
        public String getName() {
            return "All Users";
        }

        @Override
        public boolean hasMember(String userId) {
            // e.g. "u1" counts as a member, while a blank id does not.
            return !StringX.isSpace(userId);
        }

        @Override
        public boolean addUser(String... users) {
            return true;
        }

        @Override
        public boolean removeUser(String... users) {
            return true;
        }
    };

    /**
     * 用户组标识
     *
     * @return 返回用户组唯一标识
     */
    public String getId();

    public default String getName() {
        return this.getId();
    }

    public default void setName(String name) {

    }

    public default String getType() {
        return this.getClass().getName();
    }

    public default String getDescription() {
        return "USERGROUP-" + this.getClass() + "-" + this.getId();
    }

    public default void setDescription(String string) {
    }

    public default Scope getScope() {
        // GLOBAL here, unlike Privilege, whose default is SERVICE.
        return Scope.GLOBAL;
    }

    public default void setScope(Scope scope) {

    }

    /**
     * 发现用户组是否存在某个用户
     *
     * @param userId 用户标识
     * @return 如果存在，返回true
     */
    public boolean hasMember(String userId);

    /**
     * 向用户组中添加用户
     *
     * @param users 加入的用户（可以多个）
     * @return 如果成功增加返回true
     */
    public boolean addUser(String... users);

    /**
     * 从用户组中删除用户
     *
     * @param users 离开用户组的用户（可以多个）
     * @return 如果成功移除所有用户返回true
     */
    public boolean removeUser(String... users);

    /**
     * Removes members one by one through the iterator, so the iterator must support remove().
     * Returns size() afterwards, which is 0 once all members are gone, and returns 0 when
     * iterator() gives null; with the defaults nothing is removed and the result is 0.
     */
    public default int removeAllUser() {
        Iterator<String> it = this.iterator();
        if (it == null) {
            return 0;
        }
        while (it.hasNext()) {
            it.next();
            it.remove();
        }
        return this.size();
    }

    public default int size() {
        return 0;
    }

    public default Iterator<String> iterator() {
        return Collections.emptyIterator();
    }

    public static UserGroup createUserGroup(Json jsonUserGroup) throws AREException {
        UserGroup g = null;
        if (jsonUserGroup == null) {
            AREException.error("user group json data is empty!");
        }

        /*============检验type有效性============*/
        String t = jsonUserGroup.getString("type");
        if (StringX.isSpace(t)) {
            AREException.error("user group type is empty!");
        }

        /*============检验id有效性============*/
        String id = jsonUserGroup.getString("id");
        if (StringX.isSpace(id)) {
            AREException.error("privilege id is empty!");
        }

        try {
            // The class is named in full, with its spaces trimmed, and needs a public constructor
            // whose one parameter is the String id.
            Class<UserGroup> pc = (Class<UserGroup>) Class.forName(StringX.trimAll(t));
            Constructor<UserGroup> newer = pc.getConstructor(String.class);
            g = newer.newInstance(id);
            Json ja = null;
            String sa = null;
            if (!StringX.isEmpty(sa = jsonUserGroup.getString("name"))) {
                g.setName(sa);
            }

            if (!StringX.isEmpty(sa = jsonUserGroup.getString("description"))) {
                g.setDescription(sa);
            }

            if (!StringX.isEmpty(sa = jsonUserGroup.getString("scope"))) {
                g.setScope(Scope.scope(sa));
            }

            if ((ja = jsonUserGroup.getJson("attributes")) != null) {
                // Attributes are set as properties by name before any members are added.
                ObjectX.setProperties(g, ja.elementList());
            }

            if ((ja = jsonUserGroup.getJson("xusers")) != null) {
                // Members are added last, after the group is configured; each entry of "xusers" is
                // read as a String id.
                g.addUser(ja.valueArray(new String[ja.size()]));
            }
        } catch (Exception e) {
            // A failure in loading, constructing or filling the group is logged at debug and
            // reported with the exception's message.
            ARE.getLog().debug(e);
            AREException.error("Add user group error: " + e.getMessage());
        }

        return g;
    }

    static Json convertToJson(UserGroup userGroup) {
        // The converter output holds all bean properties; the fixed keys go to a fresh object, the
        // rest go under "attributes", and members are listed under "xusers" so that
        // createUserGroup can read them back.
        Json ag = JsonConverter.convertToJson(userGroup);
        Json ug = Json.createObject();
        ug.putElement(ag.getElement("id"));
        ug.putElement(ag.getElement("type"));
        ug.putElement(ag.getElement("name"));
        ug.putElement(ag.getElement("description"));
        ug.putElement(ag.getElement("scope"));

        ag.removeElement("id");
        ag.removeElement("type");
        ag.removeElement("name");
        ag.removeElement("description");
        ug.putElement("attributes", ag);
        Iterator<String> it = userGroup.iterator();
        // Skipped when an implementation returns null from iterator(), so no "xusers" key is
        // written.
        if (it != null) {
            ug.putElement("xusers", JsonConverter.convertToJson(it));
        }
        return ug;
    }

}
