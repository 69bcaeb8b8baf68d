/*
 * Loads and stores access-control data through JBO business object managers: privileges, user
 * groups, and the links from roles to privileges, users to roles, and user groups to roles.
 * Privileges and groups are read only for the current service, its application prefix or global
 * scope. Each row is rebuilt by reflection from the class name stored with it. The three link
 * tables are folded into id-to-array maps. Save and grant methods insert or update rows, and
 * revoke methods delete by composite key or by owner id. Every manager comes from getManager,
 * which picks one data source on first use and shares it through jbo_db.
 */
package com.velvora.are.security.acl.persistence;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.WebContext;
import com.velvora.are.jbo.AbstractBizObjectManager;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectKey;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.jbo.impl.BizObjectTableMapper;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonConverter;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.are.security.acl.ACLPersistence;
import com.velvora.are.security.acl.Privilege;
import com.velvora.are.security.acl.Scope;
import com.velvora.are.security.acl.UserGroup;
import com.velvora.are.sql.Connection;

import java.lang.reflect.Constructor;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

/**
 * The five JBO class names below each select the manager for one ACL table; they default to names
 * under JBO_PACKAGE, and init can replace them before use.
 */
public class DefaultJboPersistence implements ACLPersistence{
	//ACL数据访问包路径
	private static final String JBO_PACKAGE = "com.velvora.are.security.acl";
	
	/*ACL数据实体类*/
	private String
	jboPrivilege = JBO_PACKAGE + ".Privilege",//权限
	jboUserGroup = JBO_PACKAGE + ".UserGroup",//用户组
	jboRolePrivilege = JBO_PACKAGE + ".RolePrivilege",//角色权限
	jboUserRole = JBO_PACKAGE + ".UserRole",//用户角色
	jboUserGroupRole = JBO_PACKAGE + ".UserGroupRole";//用户组角色

	/**
	 * The fields are read on every call, so overrides apply to all later calls. A null Properties
	 * keeps every default, and each key replaces its default only when present, so a partial
	 * configuration mixes custom and default classes.
	 */
	@Override
	public void init(Properties properties) {
		if(properties==null)return;
		String jbo = null;
		if((jbo = properties.getProperty("privilegeClass"))!=null)
			jboPrivilege = jbo;
		if((jbo = properties.getProperty("userGroupClass"))!=null)
			jboUserGroup = jbo;
		if((jbo = properties.getProperty("rolePrivilegeClass"))!=null)
			jboRolePrivilege = jbo;
		if((jbo = properties.getProperty("userRoleClass"))!=null)
			jboUserRole = jbo;
		if((jbo = properties.getProperty("userGroupRoleClass"))!=null)
			jboUserGroupRole = jbo;
	}

	/**
	 * Each row becomes an instance of the class named in its type column, built through that
	 * class's public (String id) constructor. A row that fails anywhere is logged and skipped, so
	 * one bad row does not stop the rest. A JBO failure of the query or iteration is logged, and
	 * the list built so far is returned.
	 */
	@Override
	public Collection<Privilege> loadPrivilege() {
		ArrayList<Privilege> list = new ArrayList<Privilege>();
		// One constructor is cached per class name for this call only, so rows sharing a type run
		// Class.forName and getConstructor once.
		Map<String,Constructor<Privilege>> privilegeConstructors = new HashMap<String,Constructor<Privilege>>();
		Privilege p = null;
		BizObject bo;
		try {
			QueryResult result = query(jboPrivilege, // 查找实体类
					// 查询字段
					"select id, type, name, actions, description, scope, attributes from o",
					"order by type,id");
			Iterator<BizObject> it = result.iterator();
			while (it.hasNext()){
				bo = it.next();
				p = null;
				try {
					DataElement idElement = bo.getAttribute("id");
					DataElement type = bo.getAttribute("type");
					// Both columns are required: id feeds the constructor and type names the class
					// to load.
					if (StringX.isEmpty(idElement) || StringX.isEmpty(type))
						AREException.error("Privilege id and type must not null!");
					String id = idElement.getString();
					String cls = StringX.trimAll(type.getString());//去除类名所有空格
					Constructor<Privilege> constructor = privilegeConstructors
							.get(cls);
					if (constructor == null) {
						Class<Privilege> clazz = (Class<Privilege>) Class
								.forName(cls);
						Constructor<Privilege> newConstructor = clazz
								.getConstructor(String.class);
						privilegeConstructors.put(cls, newConstructor);
						constructor = newConstructor;
					}
					if (constructor != null) {
						p = constructor.newInstance(id);
						// Each optional column is applied only when non-empty; otherwise the
						// privilege keeps what its constructor set. Actions is stored as a JSON
						// array and becomes a String[].
						DataElement attribute = null;

						// 初始化privilege属性
						if (!StringX.isEmpty(attribute = bo
								.getAttribute("actions")))
							p.setActions(attribute.getJson().valueArray(
									new String[0]));
						if (!StringX.isEmpty(attribute = bo.getAttribute("name")))
							p.setName(attribute.getString());
						if (!StringX.isEmpty(attribute = bo
								.getAttribute("description")))
							p.setDescription(attribute.getString());
						// Example: 'GLOBAL' in any case gives GLOBAL, 'crm-svc' gives SERVICE,
						// 'crm' gives APPLICATION. A value starting with '-' has index 0, which is
						// not above 0, so it also becomes APPLICATION.
						if (StringX.isEmpty(attribute = bo.getAttribute("scope"))) {
							p.setScope(Scope.GLOBAL);
						} else {//当前从属服务包含'-'号，则定义为服务级权限，否则为应用级权限
							String scope = attribute.getString();
							if (scope.equalsIgnoreCase("GLOBAL"))
								p.setScope(Scope.GLOBAL);
							else if (scope.indexOf('-')>0)
								p.setScope(Scope.SERVICE);
							else
								p.setScope(Scope.APPLICATION);
						}

						// The attributes column holds the extra properties that savePrivilege
						// split off, and ObjectX.setProperties applies its elements to the new
						// privilege.
						if (!StringX.isEmpty(attribute = bo
								.getAttribute("attributes"))) {
							Json attributes = attribute.getJson();
							if (attributes != null)
								ObjectX.setProperties(p,
										attributes.elementList());
						}

						if (p != null)
							list.add(p);
						p = null;
					} else
						ARE.getLog().warn(
								"Load privilege error, no constructor(String id) defined!");
				} catch (Exception e) {
					// Catches reflection, parsing and validation failures for this row only, so
					// loading continues with the next row.
					ARE.getLog().warn("Load privilege error!", e);
				}
			}
		} catch (JBOException ex) {
			ARE.getLog().error("Load privilege error, jbo error!", ex);
		}
		return list;
	}
	/**
	 * Follows loadPrivilege for user groups: the same scope-filtered query, per-call constructor
	 * cache and per-row error handling. Name and description are read as plain strings, and the
	 * group's members come from the xusers JSON column.
	 */
	@Override
	public Collection<UserGroup> loadUserGroup() {
		ArrayList<UserGroup> list = new ArrayList<UserGroup>();
		Map<String,Constructor<UserGroup>> groupConstructors = new HashMap<String,Constructor<UserGroup>>();
		UserGroup g = null;
		BizObject bo;
		try {
			QueryResult result = query(jboUserGroup, "select id, type, name, description, scope, xusers, attributes from o",
					"order by type,id");
			Iterator<BizObject> it = result.iterator();
			while(it.hasNext()) {
				bo = it.next();
				g = null;
				try {
					DataElement idElement = bo.getAttribute("id");
					DataElement type = bo.getAttribute("type");
					if(StringX.isEmpty(idElement)||StringX.isEmpty(type))
						AREException.error("Usergroup id and type must not null!");
					String id = idElement.getString();
					String cls = StringX.trimAll(type.getString());
					Constructor<UserGroup> constructor = groupConstructors.get(cls);
					if(constructor==null) {
						@SuppressWarnings("unchecked") Class<UserGroup> clazz = (Class<UserGroup>) Class.forName(cls);
						Constructor<UserGroup> newConstructor = clazz.getConstructor(String.class);
						groupConstructors.put(cls, newConstructor);
						constructor = newConstructor;
					}
					if(constructor!=null) {
						g = constructor.newInstance(id);
						
						// 初始化用户组属性
						g.setName(bo.getString("name"));
						g.setDescription(bo.getString("description"));
						String scope = bo.getString("scope");
						// The check against Scope.GLOBAL's string form ignores case; an empty
						// scope also falls to GLOBAL. For example, 'crm-svc' gives SERVICE and
						// 'crm' gives APPLICATION.
						if(!StringX.isEmpty(scope) && !scope.equalsIgnoreCase(Scope.GLOBAL.toString())) {
							if(scope.indexOf('-')>0)//包含-号固定为服务级权限，否则，调整为应用级权限
								g.setScope(Scope.SERVICE);
							else
								g.setScope(Scope.APPLICATION);
						}else
							g.setScope(Scope.GLOBAL);

						// attrs is reused twice: first for the attributes object applied as
						// properties, then for the xusers array whose values are added as members.
						// Each step runs only when getJson returns non-null.
						Json attrs = null;
						if((attrs=bo.getJson("attributes"))!=null)
							ObjectX.setProperties(g, attrs.elementList());
						//查找xusers（saveUserGroup 写入的成员列）
						if((attrs=bo.getJson("xusers"))!=null)
							g.addUser(attrs.valueArray(new String[attrs.size()]));

						if(g!=null) list.add(g);
						g=null;
					}else ARE.getLog().warn("Load privilege error, no constructor(String id) defined!");
				}catch (Exception e) {
					ARE.getLog().warn("Load UserGroup error!", e);
				}
			}
		}catch (JBOException ex) {
			ARE.getLog().error("Load UserGroup error, jbo error!", ex);
		}
		return list;
	}

	/**
	 * Builds a map from roleId to privilege ids without any scope filter. The query sorts by
	 * roleId, so each role's rows are consecutive. The loop collects ids while roleId repeats, and
	 * when it changes it stores the finished group and starts a new one. Example: rows
	 * (r1,p1),(r1,p2),(r2,p3) give r1→[p1,p2], then r2→[p3].
	 */
	@Override
	public Map<String, String[]> loadRolePrivilege() {
		Map<String,String[]> m = new HashMap<String,String[]>();
		String roleId = null;
		List<String> privilegeId = new ArrayList<String>();
		try{
			QueryResult r = queryNoScope(jboRolePrivilege,"select roleId, privilegeId from o", "order by roleId,privilegeId");
			Iterator<BizObject> it = r.iterator();
			while(it.hasNext()) {
				BizObject bo = it.next();
				String rid = bo.getString("roleId"), pid = bo.getString("privilegeId");
				if(ObjectX.equals(rid, roleId)) {
					privilegeId.add(pid);
				}else {
					if(roleId!=null) {
						// toArray copies the list into a new array, so clearing the list for the
						// next role leaves the stored array intact.
						m.put(roleId, privilegeId.toArray(new String[privilegeId.size()]));
					}
					roleId = rid;
					privilegeId.clear();
					privilegeId.add(pid);
				}
			}
			// The last group is never closed inside the loop, so it is stored here. With no rows,
			// roleId stays null and the map is empty.
			if(!StringX.isEmpty(roleId)&&!privilegeId.isEmpty())
				m.put(roleId, privilegeId.toArray(new String[privilegeId.size()]));
		}catch (JBOException ex) {
			ARE.getLog().error("Load role privilege error, jbo error!", ex);
		}
		return m;
	}

	/**
	 * Uses the same grouping of consecutive rows as loadRolePrivilege, keyed by userId, with role
	 * ids as the values.
	 */
	@Override
	public Map<String, String[]> loadUserRole() {
		Map<String, String[]> m = new HashMap<String,String[]>();
		String userId = null;
		List<String> roleId = new ArrayList<String>();
		try{
			QueryResult r = queryNoScope(jboUserRole, "select userId, roleId from o", "order by userId, roleId");
			Iterator<BizObject> it = r.iterator();
			while(it.hasNext()) {
				BizObject bo = it.next();
				String uid=bo.getString("userId"),rid=bo.getString("roleId");
				if(ObjectX.equals(uid, userId)){
					roleId.add(rid);
				}else {
					if(userId!=null) {
						m.put(userId, roleId.toArray(new String[roleId.size()]));
					}
					userId = uid;
					roleId.clear();
					roleId.add(rid);
				}
			}
			if(!StringX.isEmpty(userId)&&!roleId.isEmpty())
				m.put(userId, roleId.toArray(new String[roleId.size()]));
		}catch (JBOException ex) {
			ARE.getLog().error("Load user role error, jbo error!", ex);
		}
		return m;
	}

	/**
	 * Uses the same grouping again, keyed by userGroupId, with role ids as the values.
	 */
	@Override
	public Map<String, String[]> loadUserGroupRole() {
		Map<String, String[]> m = new HashMap<String,String[]>();
		String userGroupId = null;
		List<String> roleId = new ArrayList<String>();
		try{
			QueryResult r = queryNoScope(jboUserGroupRole, "select userGroupId, roleId from o", "order by userGroupId, roleId");
			Iterator<BizObject> it = r.iterator();
			while(it.hasNext()) {
				BizObject bo = it.next();
				String gid=bo.getString("userGroupId"),rid=bo.getString("roleId");
				if(ObjectX.equals(gid, userGroupId)){
					roleId.add(rid);
				}else {
					if(userGroupId!=null) {
						m.put(userGroupId, roleId.toArray(new String[roleId.size()]));
					}
					userGroupId = gid;
					roleId.clear();
					roleId.add(rid);
				}
			}
			if(!StringX.isEmpty(userGroupId)&&!roleId.isEmpty())
				m.put(userGroupId, roleId.toArray(new String[roleId.size()]));
		}catch (JBOException ex) {
			ARE.getLog().error("Load usergroup role error, jbo error!", ex);
		}
		return m;
	}

	/**
	 * Writes each non-empty argument through its private saver, in order: privileges, groups,
	 * role-privilege, user-role, group-role. The savers only insert or update, so stored data
	 * absent from the arguments remains. A JBO failure skips the remaining steps, is logged and is
	 * rethrown, unlike the single-item methods below, which only log.
	 */
	@Override
	public void save(Collection<Privilege> privileges,
			Collection<UserGroup> userGroups,
			Map<String, String[]> rolePrivilege, Map<String, String[]> userRoles,
			Map<String, String[]> userGroupRoles) {
		try {
			if (!ObjectX.empty(privileges))
				savePrivilege(privileges);
			if (!ObjectX.empty(userGroups))
				saveUserGroup(userGroups);
			if (!ObjectX.empty(rolePrivilege))
				saveRolePrivilege(rolePrivilege);
			if (!ObjectX.empty(userRoles))
				saveUserRole(userRoles);
			if (!ObjectX.empty(userGroupRoles))
				saveUserGroupRole(userGroupRoles);
		} catch (JBOException e) {
			ARE.getLog().error("Save acl error, jbo error!", e);
			throw e;
		}
	}
	/**
	 * Each privilege is upserted by id: an existing row is fetched and overwritten, otherwise a
	 * new row gets the id. The type column stores the runtime class name that loadPrivilege later
	 * loads by reflection. The privilege is converted to JSON once, and that JSON is split between
	 * the actions and attributes columns.
	 */
	private void savePrivilege(Collection<Privilege> privileges) throws JBOException {
		BizObjectManager manager = getManager(jboPrivilege);
		BizObject bo;
		// Keeps only JSON elements that lack their own column (id, name, description, actions,
		// scope), compared without case, so attributes holds just the extra properties.
		Predicate<JsonElement> filter = e->{
			String name = null;
			return !"id".equalsIgnoreCase((name=e.getName()))
					&& !"name".equalsIgnoreCase(name)
					&& !"description".equalsIgnoreCase(name)
					&& !"actions".equalsIgnoreCase(name)
					&& !"scope".equalsIgnoreCase(name);
		};
		for (Privilege p : privileges) {
			bo = manager.getObject(p.getId());
			if(bo==null) {
				bo = manager.newObject();
				bo.setAttributeValue("id", p.getId());
			}

			bo.setAttributeValue("type", p.getClass().getName());
			bo.setAttributeValue("name", p.getName());
			bo.setAttributeValue("description", p.getDescription());
			// Scope is stored as a resolved name rather than the enum name; getScopeValue produces
			// the strings that the load methods map back.
			bo.setAttributeValue("scope", getScopeValue(p.getScope()));

			Json jo = JsonConverter.convertToJson(p);
			bo.setAttributeValue("actions",jo.getJson("actions"));
			bo.setAttributeValue("attributes",jo.subobject(filter));
			
			manager.saveObject(bo);
		}
	}
	/**
	 * Upserts each group by id like savePrivilege. Besides the plain columns, it writes members to
	 * xusers and the remaining JSON properties to attributes.
	 */
	private void saveUserGroup(Collection<UserGroup> userGrpups) throws JBOException {
		BizObjectManager manager = getManager(jboUserGroup);
		BizObject bo;
		Predicate<JsonElement> filter = e->{
			String name = null;
			return !"id".equalsIgnoreCase((name=e.getName()))
					&& !"name".equalsIgnoreCase(name)
					&& !"description".equalsIgnoreCase(name)
					&& !"scope".equalsIgnoreCase(name);
		};
		for (UserGroup g : userGrpups) {
			bo = manager.getObject(g.getId());
			if(bo==null) {
				bo = manager.newObject();
				bo.setAttributeValue("id", g.getId());
			}

			bo.setAttributeValue("type", g.getClass().getName());
			bo.setAttributeValue("name", g.getName());
			bo.setAttributeValue("description", g.getDescription());
			bo.setAttributeValue("scope", getScopeValue(g.getScope()));
			
			//记录用户组成员
			if(bo.indexOfAttribute("xusers")>=0) {
				Iterator it = g.iterator(); 
				bo.setAttributeValue("xusers",it==null ? null :JsonConverter.convertToJson(it));
			}

			Json jo = JsonConverter.convertToJson(g);
			bo.setAttributeValue("attributes",jo.subobject(filter));

			manager.saveObject(bo);
		}
	}
	/**
	 * Adds each role-privilege pair that is not stored yet. Existing pairs are left untouched, and
	 * pairs missing from the map are not deleted. Roles whose array is null or empty are skipped.
	 * One key object is reused: roleId is set once per role, and privilegeId is replaced before
	 * each lookup.
	 */
	private void saveRolePrivilege(Map<String, String[]> rolePrivilege) throws JBOException {
		BizObjectManager manager = getManager(jboRolePrivilege);
		for (Map.Entry<String, String[]> e : rolePrivilege.entrySet()) {
			String id = e.getKey();
			String[] v = e.getValue();
			if(v==null || v.length==0)continue;
			BizObjectKey k = manager.getKey();
			k.setAttributeValue("roleId", id);
			for (String a : v) {
				k.setAttributeValue("privilegeId", a);
				BizObject bo = manager.getObject(k);
				if(bo==null) {
					bo=manager.newObject();
					bo.setAttributeValue("roleId",id);
					bo.setAttributeValue("privilegeId",a);
					manager.saveObject(bo);
				}
			}
		}
	}
	/**
	 * Uses the same insert-if-missing pattern for user-role pairs, keyed by userId and roleId.
	 */
	private void saveUserRole(Map<String, String[]> userRole) throws JBOException {
		BizObjectManager manager = getManager(jboUserRole);
		for (Map.Entry<String, String[]> e : userRole.entrySet()) {
			String id = e.getKey();
			String[] v = e.getValue();
			if(v==null || v.length==0)continue;
			BizObjectKey k = manager.getKey();
			k.setAttributeValue("userId", id);
			for (String a : v) {
				k.setAttributeValue("roleId", a);
				BizObject bo = manager.getObject(k);
				if(bo==null) {
					bo=manager.newObject();
					bo.setAttributeValue("userId",id);
					bo.setAttributeValue("roleId",a);
					manager.saveObject(bo);
				}
			}
		}
	}
	/**
	 * Uses the same insert-if-missing pattern for user-group-role pairs, keyed by userGroupId and
	 * roleId.
	 */
	private void saveUserGroupRole(Map<String, String[]> userGroupRole) throws JBOException {
		BizObjectManager manager = getManager(jboUserGroupRole);
		for (Map.Entry<String, String[]> e : userGroupRole.entrySet()) {
			String id = e.getKey();
			String[] v = e.getValue();
			if(v==null || v.length==0)continue;
			BizObjectKey k = manager.getKey();
			k.setAttributeValue("userGroupId", id);
			for (String a : v) {
				k.setAttributeValue("roleId", a);
				BizObject bo = manager.getObject(k);
				if(bo==null) {
					bo=manager.newObject();
					bo.setAttributeValue("userGroupId",id);
					bo.setAttributeValue("roleId",a);
					manager.saveObject(bo);
				}
			}
		}
	}

	/**
	 * Wraps one privilege in a one-element list to reuse the upsert in savePrivilege. JBO errors
	 * are only logged, so the caller gets no sign of failure.
	 */
	@Override
	public void addPrivilege(Privilege privilege) {
		ArrayList<Privilege> l = new ArrayList<Privilege>(1);
		l.add(privilege);
		try {
			savePrivilege(l);
		} catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}

	/**
	 * Deletes only the privilege row with this id; role-privilege rows that name it stay in place.
	 */
	@Override
	public void removePrivilege(String privilegeId) {
		try{
			BizObjectManager manager = getManager(jboPrivilege);
			BizObjectKey k = manager.getKey();
			k.setAttributeValue("id",privilegeId);
			manager.deleteObject(k);
		}catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}

	/**
	 * Because savePrivilege updates an existing row with the same id, adding and modifying share
	 * one path.
	 */
	@Override
	public void modifyPrivilege(Privilege privilege) {
		this.addPrivilege(privilege);
	}

	@Override
	public void addUserGroup(UserGroup userGroup) {
		ArrayList<UserGroup> l = new ArrayList<UserGroup>(1);
		l.add(userGroup);
		try {
			saveUserGroup(l);
		} catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}

	/**
	 * Deletes only the group row with this id; user-group-role rows that name it stay in place.
	 */
	@Override
	public void removeUserGroup(String userGroupId) {
		try{
			BizObjectManager manager = getManager(jboUserGroup);
			BizObjectKey k = manager.getKey();
			k.setAttributeValue("id",userGroupId);
			manager.deleteObject(k);
		}catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void modifyUserGroup(UserGroup userGroup) {
		this.addUserGroup(userGroup);
	}

	/**
	 * Builds a one-entry map so the insert-if-missing rule of saveRolePrivilege applies. Pairs
	 * already stored are not duplicated, and an empty varargs array grants nothing.
	 */
	@Override
	public void grantPrivilegeToRole(String roleId, String... privilegeId) {
		Map<String,String[]> m = new HashMap<String,String[]>();
		m.put(roleId, privilegeId);
		try {
			saveRolePrivilege(m);
		} catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}

	/**
	 * Deletes each (roleId, privilegeId) pair by composite key, reusing one key whose privilegeId
	 * is replaced on each pass.
	 */
	@Override
	public void revokePrivilegeFromRole(String roleId, String... privilegeId) {
		try {
			BizObjectManager manager = getManager(jboRolePrivilege);
			BizObjectKey k = manager.getKey();
			k.setAttributeValue("roleId", roleId);
			for (String a : privilegeId) {
				k.setAttributeValue("privilegeId", a);
				manager.deleteObject(k);
			}
		} catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}

	/**
	 * Removes every row for the role with one bulk delete bound to the role id, without loading
	 * rows first.
	 */
	@Override
	public void revokeAllPrivilegeOfRole(String roleId) {
		try {
			BizObjectManager manager = getManager(jboRolePrivilege);
			BizObjectQuery q = manager.createQuery("delete from o where roleId=:rid");
			q.setParameter("rid", roleId);
			q.executeUpdate();
		} catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}

	/**
	 * Goes through saveUserRole, so role grants already stored are kept and not duplicated.
	 */
	@Override
	public void grantRoleToUser(String userId, String... roleId) {
		Map<String,String[]> m = new HashMap<String,String[]>();
		m.put(userId, roleId);
		try {
			saveUserRole(m);
		} catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}

	/**
	 * Deletes each (userId, roleId) pair by composite key, reusing one key object.
	 */
	@Override
	public void revokeRoleFromUser(String userId, String... roleId) {
		try {
			BizObjectManager manager = getManager(jboUserRole);
			BizObjectKey k = manager.getKey();
			k.setAttributeValue("userId", userId);
			for (String a : roleId) {
				k.setAttributeValue("roleId", a);
				manager.deleteObject(k);
			}
		} catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}

	/**
	 * Removes all of the user's role rows with one bulk delete query.
	 */
	@Override
	public void revokeAllRoleOfUser(String userId) {
		try {
			BizObjectManager manager = getManager(jboUserRole);
			BizObjectQuery q = manager.createQuery("delete from o where userId=:uid");
			q.setParameter("uid", userId);
			q.executeUpdate();
		} catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}

	/**
	 * Goes through saveUserGroupRole, so existing pairs are kept and not duplicated.
	 */
	@Override
	public void grantRoleToUserGroup(String groupId, String... roleId) {
		Map<String,String[]> m = new HashMap<String,String[]>();
		m.put(groupId, roleId);
		try {
			saveUserGroupRole(m);
		} catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}

	/**
	 * Deletes each (userGroupId, roleId) pair by composite key, reusing one key object.
	 */
	@Override
	public void revokeRoleFromUserGroup(String groupId, String... roleId) {
		try {
			BizObjectManager manager = getManager(jboUserGroupRole);
			BizObjectKey k = manager.getKey();
			k.setAttributeValue("userGroupId", groupId);
			for (String a : roleId) {
				k.setAttributeValue("roleId", a);
				manager.deleteObject(k);
			}
		} catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}

	/**
	 * Removes all role rows of the group with one bulk delete query.
	 */
	@Override
	public void revokeAllRoleOfUserGroup(String groupId) {
		try {
			BizObjectManager manager = getManager(jboUserGroupRole);
			BizObjectQuery q = manager.createQuery("delete from o where userGroupId=:gid");
			q.setParameter("gid",groupId);
			q.executeUpdate();
		} catch (JBOException e) {
			ARE.getLog().error(e);
		}
	}
	
	/**
	 * Runs the select with the order clause appended and no scope condition, using the same
	 * manager lookup and packed result limit as query.
	 */
	private QueryResult queryNoScope(String clz, String qery, String orderBy)
			throws JBOException {
		String l = qery + " " + orderBy;
		BizObjectManager manager = getManager(clz);
		BizObjectQuery q = manager.createQuery(l);
		q.setResultLimit(QueryResult.limit().packed(true));
		return q.getResultList(false);
	}

	/**
	 * Limits a select to rows whose scope is null, global in either case, the current service
	 * name, or that service's application prefix. The service is the web context name. Without
	 * one, it is the first path segment of the operation context's application path, and it falls
	 * back to 'global'.
	 */
	private QueryResult query(String clz, String qery, String orderBy)
			throws JBOException {
		// 查询服务级和全局的数据(全局权限在所有服务内有效)
		String l = qery
				+ " where (o.scope is null or o.scope='global' or o.scope='GLOBAL' or o.scope=:service or o.scope=:app) "
				+ orderBy;
		WebContext wc = ARE.getWebContext();
		String service = wc == null ? null : wc.getContextName();
		if (StringX.isEmpty(service)) {
			String[] app = new String[1];
			OperationContext.getContext().ifPresent(ctx -> app[0] = ctx.getApplicationPath());
			if(StringX.isEmpty(app[0]))
				service = "global";
			else {
				int p = -1;
				if(app[0].startsWith("http")) {
					p = app[0].indexOf('/', 10);
				}else if(app[0].startsWith("/")) {
					p = 0;
				}
				// The segment runs from just after p up to the next '/', or to the end of the
				// string. For example, '/crm-svc/page' has p=0 and q=8, which yields 'crm-svc'.
				// When p stays -1, no segment is taken and service becomes 'global'.
				if(p>=0) {
					int q = app[0].indexOf('/', p+1);
					service = app[0].substring(p+1, q<0?app[0].length():q);
				}else
					service = "global";
			}
		}
		// The app is the part before the first '-': 'crm-svc' gives 'crm', and a name without '-'
		// is its own app. With no context, both parameters are 'global'.
		String app = service == null ? null : service.split("-")[0];
		BizObjectManager manager = getManager(clz);
		BizObjectQuery q = manager.createQuery(l);
		q.setParameter("service", service).setParameter("app", app);
		q.setResultLimit(QueryResult.limit().packed(true));
		return q.getResultList(false);
	}
	
	// 获取业务对象管理器
	protected BizObjectManager getManager(String className)
			throws JBOException {
		// Probing uses the table of the first manager requested. If the manager is not a
		// BizObjectTableMapper, or neither probe finds its table, the manager's own database
		// becomes jbo_db. Only an AbstractBizObjectManager can be redirected; other managers keep
		// their configured database.
		BizObjectManager manager = JBOFactory.getBizObjectManager(className);
		String odb = manager.getDatabase();
		// 首次调用时确定ACL表所在数据源，之后所有管理器统一使用该数据源
		if(jbo_db==null) {
			if(manager instanceof BizObjectTableMapper)
				jbo_db = getDatabase(odb, ((BizObjectTableMapper)manager).getTable());
			if(jbo_db==null) jbo_db = odb;
		}
		if(!ObjectX.equals(odb, jbo_db) && manager instanceof AbstractBizObjectManager)
			((AbstractBizObjectManager)manager).setDatabase(jbo_db);

		return manager;
	}
	
	/**
	 * Shared by every manager that this instance hands out; it stays null until the first
	 * getManager call resolves it.
	 */
	private String jbo_db = null;
	//查找ACL表所在数据源
	private String getDatabase(String odb, String table) {
		// Looks for the table first in the manager's own data source, then in ds_global. It
		// returns the connection name of the first source whose metadata lists the table as a
		// TABLE, or null when neither does. SQL errors are logged at debug level and count as not
		// found. The lock with the jbo_db recheck returns a value already chosen instead of
		// probing again.
		String db = null;
		synchronized (this) {
			if(jbo_db!=null) return jbo_db;
			try (Connection conn=ARE.getDBConnection(odb)){
				DatabaseMetaData md = conn.getMetaData();
				// The table name is passed as a metadata name pattern, so it must match the case
				// in which the database reports table names.
				ResultSet rs = md.getTables(null,null,table,new String[] {"TABLE"});
				if(rs.next())
					db = conn.getName();
				rs.close();
			} catch (SQLException e) {
				ARE.getLog(getClass()).debug("Guess privielge database error!", e);
			}
			if(db==null) {
				try (Connection conn=ARE.getDBConnection("ds_global")){
					DatabaseMetaData md = conn.getMetaData();
					ResultSet rs = md.getTables(null,null,table,new String[] {"TABLE"});
					if(rs.next())
						db = conn.getName();
					rs.close();
				} catch (SQLException e) {
					ARE.getLog(getClass()).debug("Guess privielge database error!", e);
				}
			}
			return db;
		}
	}
	
	/**
	 * Turns a Scope into the string stored in the scope column, resolving the service the same way
	 * query does. GLOBAL, null, or a service that resolves to 'global' give Scope.GLOBAL's string.
	 * APPLICATION gives the service name up to its first '-', and SERVICE gives the full name.
	 * Example: service 'crm-svc' stores 'crm' and 'crm-svc', which loadPrivilege maps back to
	 * APPLICATION and SERVICE through its '-' test.
	 */
	private String getScopeValue(Scope scope) {
		String v = null;
		if(scope!=null && scope!=Scope.GLOBAL) {
			WebContext wc = ARE.getWebContext();
			String service = wc == null ? null : wc.getContextName();
			if (StringX.isEmpty(service)) {
				String[] app = new String[1];
				OperationContext.getContext().ifPresent(ctx -> app[0] = ctx.getApplicationPath());
				if(StringX.isEmpty(app[0]))
					service = "global";
				else {
					int p = -1;
					if(app[0].startsWith("http")) {
						p = app[0].indexOf('/', 10);
					}else if(app[0].startsWith("/")) {
						p = 0;
					}
					if(p>=0) {
						int q = app[0].indexOf('/', p+1);
						service = app[0].substring(p+1, q<0?app[0].length():q);
					}else
						service = "global";
				}
			}
			if(service.equals("global"))
				v = Scope.GLOBAL.toString();
			else if(scope==Scope.APPLICATION) {
				int p = service.indexOf('-');
				v = p<0 ? service : service.substring(0, p);
			}else
				v = service;
		}else
			v = Scope.GLOBAL.toString();
		return v;
	}
}
