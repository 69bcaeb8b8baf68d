/*
 * Persists access-control data in five SQL tables and rebuilds it into objects: privileges, user
 * groups, and the role links held by roles, users and groups. SQL text comes from the DaoSql
 * templates, with the table names that init set spliced in, so init must run before any load or
 * save that relies on non-default names. Privilege and group rows name a class in their type
 * column, which is instantiated by reflection and then filled from plain columns and a JSON
 * attributes column; saving reverses this. The three link tables are folded into maps from one id
 * to an array of ids. Scope values on both sides come from the current service name, taken from
 * the web context or the operation context, and SQL failures are logged, not thrown.
 */
package com.velvora.are.security.acl.persistence;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.WebContext;
import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.DataElementSet;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonConverter;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.are.lang.json.JsonEncoder;
import com.velvora.are.security.acl.ACLPersistence;
import com.velvora.are.security.acl.Privilege;
import com.velvora.are.security.acl.Scope;
import com.velvora.are.security.acl.UserGroup;
import com.velvora.are.sql.tools.SqlResult;
import com.velvora.are.sql.tools.SqlUtil;
import com.velvora.are.util.ParamBuilder;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

public class DefaultSqlPersistence implements ACLPersistence {
	/**
	 * Database name handed to SqlUtil on every call; init may replace it along with the five table
	 * names below, which are substituted for the ${} placeholder in each DaoSql template.
	 */
	private String database = "default";
	private String privilegeTable = "ACL_PRIVILEGE";
	private String userGroupTable = "ACL_USERGROUP";
	private String rolePrivilegeTable = "ACL_ROLEPRIVILEGE";
	private String userRoleTable = "ACL_USERROLE";
	private String userGroupRoleTable = "ACL_USERGROUPROLE";
	
	/**
	 * Holds four statement templates per table: load, exists, update and insert, with ${} standing
	 * for the configured table name and :name markers bound from DataElement or ParamBuilder
	 * values of the same name.
	 */
	private enum DaoSql {
		/**
		 * The load query keeps rows whose scope is null, global in either case shown, or equal to
		 * the :service or :app parameter, which the load methods fill from getCurrentService.
		 */
		PRIVILEGE("select id, type, name, actions, description, scope, attributes from ${} o "
				+ "where (o.scope is null or o.scope='global' or o.scope='GLOBAL' or o.scope=:service or o.scope=:app) order by type,id",
				"select 1 from ${} where id=:id",
				"update ${} set type=:type, name=:name, "
					+ "actions=:actions, description=:description, scope=:scope, attributes=:attributes where id=:id",
				"insert into ${}(id, type, name, actions, description, scope, attributes) "
					+ "values(:id, :type, :name, :actions, :description, :scope, :attributes)"),
		USERGROUP("select id, type, name, description, scope, xusers, attributes from ${} o "
				+ "where (o.scope is null or o.scope='global' or o.scope='GLOBAL' or o.scope=:service or o.scope=:app) order by type,id",
				"select 1 from ${} where id=:id",
				"update ${} set type=:type, name=:name, "
					+ "description=:description, scope=:scope, xusers=:xusers, attributes=:attributes where id=:id",
				"insert into ${}(id, type, name, description, scope, xusers, attributes) "
					+ "values(:id, :type, :name, :description, :scope, :xusers, :attributes)"),
		/**
		 * Link tables hold only their two key columns, so they have no update statement; getUpdate
		 * returns null for them and the save methods only insert pairs that are missing.
		 */
		ROLEPRIVILEGE("select roleId, privilegeId from ${} order by roleId,privilegeId",
				"select 1 from ${} where roleId=:roleId and privilegeId=:privilegeId",
				null,
				"insert into ${}(roleId, privilegeId) values(:roleId, :privilegeId)"),
		USERROLE("select userId, roleId from ${} order by userId, roleId",
				"select 1 from ${} where userId=:userId and roleId=:roleId",
				null,
				"insert into ${}(userId, roleId) values(:userId, :roleId )"),
		USERGROUPROLE("select userGroupId, roleId from ${} order by userGroupId, roleId",
				"select 1 from ${} where userGroupId=:userGroupId and roleId=:roleId",
				null,
				"insert into ${}(userGroupId, roleId) values(:userGroupId, :roleId )")
		;
		
		private String load;
		private String exists;
		private String update;
		private String insert;
		
		private DaoSql(String load, String exists, String update, String insert) {
			this.load = load;
			this.exists = exists;
			this.update = update;
			this.insert = insert;
		}
		
		public String getLoad(String t) {
			return load.replace("${}", t);
		}
		
		public String getExists(String t) {
			return exists.replace("${}", t);
		}
		
		public String getUpdate(String t) {
			return update == null ? null : update.replace("${}", t);
		}
		
		public String getInsert(String t) {
			return insert.replace("${}", t);
		}
		
		/**
		 * Reuses the exists statement's table and key conditions with select 1 swapped for delete;
		 * with the default privilege table this yields delete from ACL_PRIVILEGE where id=:id.
		 */
		public String getDelete(String t) {
			return getExists(t).replace("select 1", "delete");
		}
	}

	@Override
	public void init(Properties properties) {
		// A null argument keeps every default; otherwise each key that is present overrides only
		// its own field.
		if(properties == null) return;
		
		String prop = null;
		if((prop = properties.getProperty("database")) != null) {
			database = prop;
		}
		if((prop = properties.getProperty("privilegeTable")) != null) {
			privilegeTable = prop;
		}
		if((prop = properties.getProperty("userGroupTable")) != null) {
			userGroupTable = prop;
		}
		if((prop = properties.getProperty("rolePrivilegeTable")) != null) {
			rolePrivilegeTable = prop;
		}
		if((prop = properties.getProperty("userRoleTable")) != null) {
			userRoleTable = prop;
		}
		if((prop = properties.getProperty("userGroupRoleTable")) != null) {
			userGroupRoleTable = prop;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<Privilege> loadPrivilege() {
		ArrayList<Privilege> l = new ArrayList<>();
		
		Map<String, Constructor<Privilege>> pc = new HashMap<>();
		
		// The service name and the part of it before the first hyphen become :service and :app, so
		// only rows scoped globally or to this service or its application are returned.
		String service = getCurrentService();

		String app = StringX.firstPart(service, '-');
		
		try {
			SqlResult r = SqlUtil.getResult(database, DaoSql.PRIVILEGE.getLoad(privilegeTable), 
					DataElement.valueOf("service", service), 
					DataElement.valueOf("app", app));
			for(DataElementSet bo : r.getResultList()) {
				Privilege p = null;
				// Each row has its own try block, so a row with a bad class name, a missing
				// constructor or malformed JSON is logged and skipped while the remaining rows
				// still load.
				try {
					DataElement ide = bo.getElement("id");
					DataElement type = bo.getElement("type");
					// A row missing id or type is reported through AREException.error; any
					// exception raised while handling the row lands in the per-row catch below.
					if(StringX.isEmpty(ide) || StringX.isEmpty(type)) {
						AREException.error("Privilege id and type must not null!");
					}
	
					String id = ide.getString();
					String cls = StringX.trimAll(type.getString());//去除空格
					
					// Constructors are cached by class name for this call only, so rows sharing a
					// type resolve the class and its (String id) constructor once.
					Constructor<Privilege> cc = pc.get(cls);
					if(cc == null) {
						Class<Privilege> c = (Class<Privilege>) Class.forName(cls);
						Constructor<Privilege> cx = c.getConstructor(String.class);
						pc.put(cls, cx);
						cc = cx;
					}
					if(cc != null) {
						p = cc.newInstance(id);
					} 
					else {
						ARE.getLog().warn("Load privilege error, no constructor(String id) defined!");
						continue;
					}
					
					DataElement a = null;
					// The actions column holds a JSON array, read into a String array;
					// savePrivilege writes it from the privilege's own actions property.
					if(!StringX.isEmpty(a =  bo.getElement("actions"))) {
						p.setActions(a.getJson().valueArray(new String[0]));
					}
					if(!StringX.isEmpty(a = bo.getElement("name"))) {
						p.setName(a.getString());
					}
					if(!StringX.isEmpty(a = bo.getElement("description"))) {
						p.setDescription(a.getString());
					}
					//scope
					if(StringX.isEmpty(a = bo.getElement("scope"))) {
						p.setScope(Scope.GLOBAL);
					}
					else {
						// A value with a hyphen after its first character is read as a service
						// scope and any other non-global value as an application scope, so crm-api
						// gives SERVICE and crm gives APPLICATION, mirroring getScopeValue.
						String s = a.getString();
						if(s.equalsIgnoreCase("GLOBAL")) {
							p.setScope(Scope.GLOBAL);
						}
						else if(s.indexOf('-') > 0) {
							p.setScope(Scope.SERVICE);
						}
						else {
							p.setScope(Scope.APPLICATION);
						}
					}

					//附加属性完善
					if(!StringX.isEmpty(a = bo.getElement("attributes"))) {
						// Attributes hold the extra bean properties that savePrivilege stored
						// after filtering out the standard columns; each JSON element is applied
						// back as a property of the new privilege.
						Json attributes = a.getJson();
						if(attributes != null) {
							ObjectX.setProperties(p, attributes.elementList());
						}
					}
					
					if(p != null) {
						l.add(p);
					}
				}
				catch (Exception e) {
					ARE.getLog().warn("Load privilege error!", e);
				}
			}
		} catch (Exception e) {
			// A failed query is logged and the list built so far is returned, which is empty when
			// the query itself fails.
			ARE.getLog().error("Load privilege error, jbo error!", e);
		}
		
		return l;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<UserGroup> loadUserGroup() {
		ArrayList<UserGroup> l = new ArrayList<>();
		
		Map<String, Constructor<UserGroup>> gc = new HashMap<>();
		
		// Same service and app resolution as loadPrivilege, binding the scope filter of the user
		// group query.
		String service = getCurrentService();
		
		String app = StringX.firstPart(service, '-');
		
		try {
			SqlResult r = SqlUtil.getResult(database, DaoSql.USERGROUP.getLoad(userGroupTable), 
					DataElement.valueOf("service", service), 
					DataElement.valueOf("app", app));
			for(DataElementSet bo : r.getResultList()) {
				UserGroup g = null;
				try {
					DataElement ide = bo.getElement("id");
					DataElement type = bo.getElement("type");
					if(StringX.isEmpty(ide) || StringX.isEmpty(type)) {
						AREException.error("Usergroup id and type must not null!");
					}
	
					String id = ide.getString();
					String cls = StringX.trimAll(type.getString());//去除空格
					
					Constructor<UserGroup> cc = gc.get(cls);
					if(cc == null) {
						Class<UserGroup> c = (Class<UserGroup>) Class.forName(cls);
						Constructor<UserGroup> cx = c.getConstructor(String.class);
						gc.put(cls, cx);
						cc = cx;
					}
					if(cc != null) {
						g = cc.newInstance(id);
					}
					else {
						ARE.getLog().warn("Load privilege error, no constructor(String id) defined!");
						continue;
					}
					
					// Name and description are set from the row even when empty, unlike
					// loadPrivilege, which skips empty columns.
					g.setName(bo.getString("name"));
					g.setDescription(bo.getString("description"));
					
					String s = bo.getString("scope");
					// An empty scope or one equal to GLOBAL's string form, ignoring case, is
					// global; otherwise the hyphen test from loadPrivilege picks SERVICE or
					// APPLICATION.
					if(StringX.isEmpty(s) || s.equalsIgnoreCase(Scope.GLOBAL.toString())) {
						g.setScope(Scope.GLOBAL);
					}
					else {
						if(s.indexOf('-') > 0) {
							g.setScope(Scope.SERVICE);
						}
						else {
							g.setScope(Scope.APPLICATION);
						}
					}
					
					Json a = null;
					if((a = bo.getJson("attributes")) != null) {
						ObjectX.setProperties(g, a.elementList());
					}
					
					//该用户组加入用户
					if((a = bo.getJson("xusers")) != null) {
						// The xusers column is a JSON array of user ids, written by saveUserGroup
						// from the group's iterator, and each id is added to the group.
						g.addUser(a.valueArray(new String[a.size()]));
					}
					
					if(g != null) {
						l.add(g);
					}
				}
				catch(Exception e) {
					ARE.getLog().warn("Load UserGroup error!", e);
				}
			}
		} catch (Exception e) {
			ARE.getLog().error("Load UserGroup error, jbo error!",e);
		}
		
		return l;
	}
	
	@Override
	public Map<String, String[]> loadRolePrivilege() {
		// Folds the rows, sorted by roleId, into one array per role; for rows (r1,p1), (r1,p2),
		// (r2,p3) the result is r1 to [p1,p2] and r2 to [p3].
		Map<String, String[]> m = new HashMap<>();
		
		String roleId = null;
		List<String> privilegeId = new ArrayList<>();
		try { 
			SqlResult r = SqlUtil.getResult(database, DaoSql.ROLEPRIVILEGE.getLoad(rolePrivilegeTable));
			for(DataElementSet bo : r.getResultList()) {
				String rid = bo.getString("roleId");
				String pid = bo.getString("privilegeId");
				// Rows of one role are contiguous only because the load query orders by roleId;
				// when the id changes, the previous role's list is stored and the list is
				// restarted.
				if(!ObjectX.equals(rid, roleId)) {
					if(roleId != null) {
						// toArray copies into a new array, so clearing the list afterwards leaves
						// the stored entry intact.
						m.put(roleId, privilegeId.toArray(new String[privilegeId.size()]));
					}
					roleId = rid;
					privilegeId.clear();
				}
				privilegeId.add(pid);
			}
			// The last role is never followed by an id change, so it is stored here; with no rows
			// roleId stays null and nothing is added.
			if(!StringX.isEmpty(roleId) && !privilegeId.isEmpty()) {
				m.put(roleId, privilegeId.toArray(new String[privilegeId.size()]));
			}
			
		} catch (Exception e) {
			ARE.getLog().error("Load role privilege error, jbo error!", e);
		}
		
		return m;
	}

	@Override
	public Map<String, String[]> loadUserRole() {
		// Same grouping as loadRolePrivilege, keyed by user id and relying on the ordering by
		// userId.
		Map<String, String[]> m = new HashMap<>();
		
		String userId = null;
		List<String> roleId = new ArrayList<>();
		try { 
			SqlResult r = SqlUtil.getResult(database, DaoSql.USERROLE.getLoad(userRoleTable));
			for(DataElementSet bo : r.getResultList()) {
				String uid = bo.getString("userId");
				String rid = bo.getString("roleId");
				if(!ObjectX.equals(uid, userId)) {
					if(userId != null) {
						m.put(userId, roleId.toArray(new String[roleId.size()]));
					}
					userId = uid;
					roleId.clear();
				}
				roleId.add(rid);
			}
			if(!StringX.isEmpty(userId) && !roleId.isEmpty()) {
				m.put(userId, roleId.toArray(new String[roleId.size()]));
			}
			
		} catch (Exception e) {
			ARE.getLog().error("Load user role error, jbo error!", e);
		}
		
		return m;
	}

	@Override
	public Map<String, String[]> loadUserGroupRole() {
		// Same grouping as loadRolePrivilege, keyed by user group id.
		Map<String, String[]> m = new HashMap<>();
		
		String userGroupId = null;
		List<String> roleId = new ArrayList<>();
		try {
			SqlResult r = SqlUtil.getResult(database, DaoSql.USERGROUPROLE.getLoad(userGroupRoleTable));
			for(DataElementSet bo : r.getResultList()) {
				String gid = bo.getString("userGroupId");
				String rid = bo.getString("roleId");
				if(!ObjectX.equals(gid, userGroupId)) {
					if(userGroupId != null) {
						m.put(userGroupId, roleId.toArray(new String[roleId.size()]));
					}
					userGroupId = gid;
					roleId.clear();
				}
				roleId.add(rid);
			}
			if(!StringX.isEmpty(userGroupId) && !roleId.isEmpty()) {
				m.put(userGroupId, roleId.toArray(new String[roleId.size()]));
			}
		} catch (Exception e) {
			ARE.getLog().error("Load usergroup role error, jbo error!", e);
		}
		
		return m;
	}
	
	@Override
	public void save(Collection<Privilege> privileges, Collection<UserGroup> userGroups,
			Map<String, String[]> rolePrivilege, Map<String, String[]> userRoles, Map<String, String[]> userGroupRoles) {
		// Collections are saved in this order inside one try block, so an exception in an earlier
		// step skips every later step; it is logged and not rethrown, and null or empty arguments
		// are passed over.
		try {
			if(!ObjectX.empty(privileges)) {
				savePrivilege(privileges);
			}
			if(!ObjectX.empty(userGroups)) {
				saveUserGroup(userGroups);
			}
			if(!ObjectX.empty(rolePrivilege)) {
				saveRolePrivilege(rolePrivilege);
			}
			if(!ObjectX.empty(userRoles)) {
				saveUserRole(userRoles);
			}
			if(!ObjectX.empty(userGroupRoles)) {
				saveUserGroupRole(userGroupRoles);
			}
		} catch (Exception e) {
			ARE.getLog().error("Save acl error!", e);
		}
	}
	
	/**
	 * Upserts each privilege: it builds parameters from the standard getters, checks the id with
	 * the exists query, then inserts or updates the row.
	 */
	private void savePrivilege(Collection<Privilege> privileges) throws SQLException {
		//定义过滤器，过滤标准属性
		Predicate<JsonElement> filter = e -> {
			String name = null;
			// Drops the properties stored in their own columns so that only the remaining bean
			// properties go into the attributes JSON.
			return !"id".equalsIgnoreCase(name = e.getName()) 
				&& !"name".equalsIgnoreCase(name)
				&& !"description".equalsIgnoreCase(name)
				&& !"actions".equalsIgnoreCase(name)
				&& !"scope".equalsIgnoreCase(name)
				;
		};
			
		ParamBuilder param;
		for(Privilege p: privileges) {
			param = new ParamBuilder()
					.add("id", p.getId())
					.add("type", p.getClass().getName())
					.add("name", p.getName())
					.add("description", p.getDescription())
					.add("scope", getScopeValue(p.getScope()));
			// The privilege is converted to JSON once, supplying both the actions array and the
			// filtered attributes object.
			Json jo = JsonConverter.convertToJson(p);
			param.add("actions",jo.getJson("actions"));
			param.add("attributes", JsonEncoder.encode(jo.subobject(filter)));
			
			// Only the id is bound for the existence check; an empty result means a new row, so
			// saving the same id twice updates rather than duplicates it.
			SqlResult bo = SqlUtil.getResult(database, DaoSql.PRIVILEGE.getExists(privilegeTable), param.getElement("id"));
			if(bo.size() == 0) {
				SqlUtil.executeUpdate(database, DaoSql.PRIVILEGE.getInsert(privilegeTable), param);
			}
			else {
				SqlUtil.executeUpdate(database, DaoSql.PRIVILEGE.getUpdate(privilegeTable), param);
			}
		}
	}
	
	/**
	 * Upserts groups the same way as savePrivilege, additionally storing the members as the xusers
	 * JSON array.
	 */
	private void saveUserGroup(Collection<UserGroup> userGrpups) throws SQLException {
		Predicate<JsonElement> filter = e -> {
			String name = null;
			return !"id".equalsIgnoreCase(name = e.getName())
				&& !"name".equalsIgnoreCase(name)
				&& !"description".equalsIgnoreCase(name)
				&& !"scope".equalsIgnoreCase(name)
				;
		};
		ParamBuilder param;
		for(UserGroup g: userGrpups) {
			param = new ParamBuilder()
					.add("id", g.getId())
					.add("type", g.getClass().getName())
					.add("name", g.getName())
					.add("description", g.getDescription())
					.add("scope", getScopeValue(g.getScope()));
			// A null iterator stores a null xusers column, which loadUserGroup treats as a group
			// with no users.
			Iterator it = g.iterator();
			param.add("xusers", it == null ? null : JsonEncoder.encode(it));

			Json jo = JsonConverter.convertToJson(g);
			param.add("attributes", JsonEncoder.encode(jo.subobject(filter)));
			
			SqlResult bo = SqlUtil.getResult(database, DaoSql.USERGROUP.getExists(userGroupTable), param.getElement("id"));
			if(bo.size() == 0) {
				SqlUtil.executeUpdate(database, DaoSql.USERGROUP.getInsert(userGroupTable), param);
			}
			else {
				SqlUtil.executeUpdate(database, DaoSql.USERGROUP.getUpdate(userGroupTable), param);
			}
		}
	}
		
	/**
	 * Adds each role and privilege pair that is not yet stored; it never deletes pairs absent from
	 * the map, and entries with a null or empty array are skipped.
	 */
	private void saveRolePrivilege(Map<String, String[]> rolePrivilege) throws SQLException {
		for(Map.Entry<String, String[]> e : rolePrivilege.entrySet()) {
			String id = e.getKey();
			String[] v = e.getValue();
			if(v == null || v.length == 0) {
				continue;
			}
			DataElement roleId = DataElement.valueOf("roleId", id);
			// One privilegeId element is reused, with its value reset for each array entry before
			// binding.
			DataElement privilegeId = new DataElement("privilegeId", BaseType.STRING);
			for(String a : v) {
				privilegeId.setValue(a);
				SqlResult bo = SqlUtil.getResult(database, DaoSql.ROLEPRIVILEGE.getExists(rolePrivilegeTable), roleId, privilegeId);
				// Inserting only after an empty exists result skips pairs already in the table and
				// repeated ids within one array.
				if(bo.size() == 0) {
					SqlUtil.executeUpdate(database, DaoSql.ROLEPRIVILEGE.getInsert(rolePrivilegeTable), roleId, privilegeId);
				}
			}
		}
	}
	
	/**
	 * Same additive check-then-insert as saveRolePrivilege, for user and role pairs.
	 */
	private void saveUserRole(Map<String, String[]> userRole) throws SQLException {
		for(Map.Entry<String, String[]> e : userRole.entrySet()) {
			String id = e.getKey();
			String[] v = e.getValue();
			if(v == null || v.length == 0) {
				continue;
			}
			DataElement userId = DataElement.valueOf("userId", id);
			DataElement roleId = new DataElement("roleId", BaseType.STRING);
			for(String a : v) {
				roleId.setValue(a);
				SqlResult bo = SqlUtil.getResult(database, DaoSql.USERROLE.getExists(userRoleTable), userId, roleId);
				if(bo.size() == 0) {
					SqlUtil.executeUpdate(database, DaoSql.USERROLE.getInsert(userRoleTable), userId, roleId);
				}
			}
		}
	}
	
	/**
	 * Same additive check-then-insert as saveRolePrivilege, for user group and role pairs.
	 */
	private void saveUserGroupRole(Map<String, String[]> userGroupRole) throws SQLException {
		for(Map.Entry<String, String[]> e : userGroupRole.entrySet()) {
			String id = e.getKey();
			String[] v = e.getValue();
			if(v == null || v.length == 0) {
				continue;
			}
			DataElement userGroupId = DataElement.valueOf("userGroupId", id);
			DataElement roleId = new DataElement("roleId", BaseType.STRING);
			for(String a : v) {
				roleId.setValue(a);
				SqlResult bo = SqlUtil.getResult(database, DaoSql.USERGROUPROLE.getExists(userGroupRoleTable), userGroupId, roleId);
				if(bo.size() == 0) {
					SqlUtil.executeUpdate(database, DaoSql.USERGROUPROLE.getInsert(userGroupRoleTable), userGroupId, roleId);
				}
			}
		}
	}
	
	@Override
	public void addPrivilege(Privilege privilege) {
		// Wraps the single privilege in a list so savePrivilege's insert-or-update handles it.
		ArrayList<Privilege> l = new ArrayList<>(1);
		l.add(privilege);
		try {
			savePrivilege(l);
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void removePrivilege(String privilegeId) {
		try {
			// Deletes the privilege row by id only.
			SqlUtil.executeUpdate(database, DaoSql.PRIVILEGE.getDelete(privilegeTable), DataElement.valueOf("id", privilegeId));
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void modifyPrivilege(Privilege privilege) {
		// savePrivilege already updates an existing id, so modifying is the same call as adding.
		addPrivilege(privilege);
	}

	@Override
	public void addUserGroup(UserGroup userGroup) {
		// Wraps the single group in a list so saveUserGroup's insert-or-update handles it.
		ArrayList<UserGroup> l = new ArrayList<>(1);
		l.add(userGroup);
		try {
			saveUserGroup(l);
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void removeUserGroup(String userGroupId) {
		try {
			SqlUtil.executeUpdate(database, DaoSql.USERGROUP.getDelete(userGroupTable),DataElement.valueOf("id", userGroupId));
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void modifyUserGroup(UserGroup userGroup) {
		// saveUserGroup already updates an existing id, so modifying is the same call as adding.
		addUserGroup(userGroup);
	}

	@Override
	public void grantPrivilegeToRole(String roleId, String... privilegeId) {
		Map<String, String[]> m = new HashMap<>();
		// The varargs array becomes the map value; an empty array makes saveRolePrivilege skip the
		// role entirely.
		m.put(roleId, privilegeId);
		try {
			saveRolePrivilege(m);
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void revokePrivilegeFromRole(String roleID, String... privilegeID) {
		try {
			DataElement roleId = DataElement.valueOf("roleId", roleID);
			DataElement privilegeId = new DataElement("privilegeId", BaseType.STRING);
			// One delete per privilege id; an SQLException stops the loop, leaving later ids in
			// place.
			for(String a : privilegeID) {
				privilegeId.setValue(a);
				SqlUtil.executeUpdate(database, DaoSql.ROLEPRIVILEGE.getDelete(rolePrivilegeTable), roleId, privilegeId);
			}
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void revokeAllPrivilegeOfRole(String roleID) {
		try {
			DataElement roleId = DataElement.valueOf("roleId", roleID);
			// Cutting the delete statement at its and keeps only the roleId condition, removing
			// every privilege link of that role.
			SqlUtil.executeUpdate(database, StringX.firstPart(DaoSql.ROLEPRIVILEGE.getDelete(rolePrivilegeTable), " and "), roleId);
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void grantRoleToUser(String userId, String... roleId) {
		Map<String, String[]> m = new HashMap<>();
		// Delegates to saveUserRole, which inserts only the missing user and role pairs.
		m.put(userId, roleId);
		try {
			saveUserRole(m);
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void revokeRoleFromUser(String userID, String... roleID) {
		try {
			DataElement userId = DataElement.valueOf("userId", userID);
			DataElement roleId = new DataElement("roleId", BaseType.STRING);
			for(String a : roleID) {
				roleId.setValue(a);
				// One delete per role id; an SQLException stops the remaining deletes.
				SqlUtil.executeUpdate(database, DaoSql.USERROLE.getDelete(userRoleTable), userId, roleId);
			}
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void revokeAllRoleOfUser(String userID) {
		try {
			DataElement userId = DataElement.valueOf("userId", userID);
			// Same truncation as revokeAllPrivilegeOfRole, leaving a delete filtered on userId
			// alone.
			SqlUtil.executeUpdate(database, StringX.firstPart(DaoSql.USERROLE.getDelete(userRoleTable), " and "), userId);
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void grantRoleToUserGroup(String groupId, String... roleId) {
		Map<String, String[]> m = new HashMap<>();
		// Delegates to saveUserGroupRole, which inserts only the missing group and role pairs.
		m.put(groupId, roleId);
		try {
			saveUserGroupRole(m);
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void revokeRoleFromUserGroup(String groupID, String... roleID) {
		try {
			DataElement groupId = DataElement.valueOf("userGroupId", groupID);
			DataElement roleId = new DataElement("roleId", BaseType.STRING);
			for(String a : roleID) {
				roleId.setValue(a);
				// One delete per role id for this group; an SQLException stops the remaining
				// deletes.
				SqlUtil.executeUpdate(database, DaoSql.USERGROUPROLE.getDelete(userGroupRoleTable), groupId, roleId);
			}
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}

	@Override
	public void revokeAllRoleOfUserGroup(String groupID) {
		try {
			DataElement groupId = DataElement.valueOf("userGroupId", groupID);
			// Same truncation as revokeAllPrivilegeOfRole, leaving a delete filtered on
			// userGroupId alone.
			SqlUtil.executeUpdate(database, StringX.firstPart(DaoSql.USERGROUPROLE.getDelete(userGroupRoleTable), " and "), groupId);
		} catch (SQLException e) {
			ARE.getLog().error(e);
		}
	}
	
	/**
	 * Returns the web context name when it is non-empty; otherwise it takes the first path segment
	 * of the operation context's application path, and falls back to global.
	 */
	private String getCurrentService() {
		WebContext wc = ARE.getWebContext();
		String service = wc == null ? null : wc.getContextName();
		if(StringX.isEmpty(service)) {
			String[] app = new String[1];
			// A lambda can only capture effectively final locals, so a one-element array carries
			// the path out of ifPresent.
			OperationContext.getContext().ifPresent(ctx -> {
				app[0] = ctx.getApplicationPath(); 
			});
			if(StringX.isEmpty(app[0])) {
				service = "global";
			}
			else {
				// p marks the slash before the service segment: 0 for a path starting with a
				// slash, and -1 for any other form, which yields global.
				int p = -1;
				if(app[0].startsWith("http")) {
					// Starting the search at index 10 passes the two slashes after the scheme, so
					// p lands on the slash that ends the host.
					p = app[0].indexOf('/', 10);
				}
				else if(app[0].startsWith("/")){
					p = 0;
				}
				if(p >= 0) {
					int q = app[0].indexOf('/', p+1);
					
					// For /crm-api/rest, p is 0 and q is 8, giving crm-api; with no later slash, q
					// is -1 and the rest of the string is used.
					service = app[0].substring(p+1, q < 0 ? app[0].length() : q);
				}
				else {
					service = "global";
				}
			}
		}
		return service;
	}
	
	/**
	 * Turns a scope into the stored column value: null or GLOBAL gives GLOBAL's string form; other
	 * scopes are bound to the current service, resolved as in getCurrentService.
	 */
	private String getScopeValue(Scope scope) {
		String v = null;
		if(scope == null || scope == Scope.GLOBAL) {
			v = Scope.GLOBAL.toString();
		}
		else {
			WebContext wc = ARE.getWebContext();
			String service = wc == null ? null : wc.getContextName();
			if(StringX.isEmpty(service)) {
				String[] app = new String[1];
				OperationContext.getContext().ifPresent(ctx -> {
					app[0] = ctx.getApplicationPath(); 
				});
				if(StringX.isEmpty(app[0])) {
					service = "global";
				}
				else {
					int p = -1;
					if(app[0].startsWith("http")) {
						p = app[0].indexOf('/', 10);
					}
					else if(app[0].startsWith("/")){
						p = 0;
					}
					if(p >= 0) {
						int q = app[0].indexOf('/', p+1);
						
						service = app[0].substring(p+1, q < 0 ? app[0].length() : q);
					}
					else {
						service = "global";
					}
				}
			}
			// Without a service context the scope cannot be narrowed, so any scope is stored as
			// global.
			if(service.equals("global")) {
				v = Scope.GLOBAL.toString();
			}
			else {
				if(scope == Scope.APPLICATION) {
					// APPLICATION keeps the text before the first hyphen, so crm-api becomes crm,
					// while SERVICE and any other scope store the full name crm-api.
					int p = service.indexOf('-');
					v = p < 0 ? service : service.substring(0, p);
				}
				else {
					v = service;
				}
			}
		}
		return v;
	}
}
