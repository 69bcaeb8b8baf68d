/*
 * Manages one process-wide access control list: it reads the configuration, checks callers before
 * most changes, and copies changes into a pluggable persistence store. initACL reads
 * acl.properties, or takes its settings as arguments, and sets three things: the default mode, the
 * bootstrap users for role #0 and the store. It then calls loadAcl, which rebuilds ACL's static
 * maps from the store and adds the two built-in management privileges again. Most public mutators
 * first require the current context user to hold role #0, then update ACL in memory, then send the
 * same change to the store. initACL must run before load, because loadAcl reads the #0 user list
 * it sets.
 */
package com.velvora.are.security.acl;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.lang.Element;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonConverter;
import com.velvora.are.security.acl.privilege.HttpRequestPrivilege;
import com.velvora.are.util.conf.ConfigurationSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ACLManager {

	/**
	 * Created on the first getInspector call and shared after that.
	 */
	private static ACLInspector inspector = null;
	
	/**
	 * Set by initACL. While it is null, getPersistence installs an in-memory no-op store, so later
	 * callers get an object back.
	 */
	private static ACLPersistence persistence = null;
	
	/**
	 * 系统内置角色 #0：ACL管理角色
	 */
	public final static String ROLE_0 = "#0";
	/**
	 * 系统内置角色 #1：ACL查询角色
	 */
	public final static String ROLE_1 = "#1";
	
	/**
	 * Bootstrap users who are granted #0 on every loadAcl. initACL sets this array, and loadAcl
	 * iterates it.
	 */
	private static String[] ROLE_0_USER = null;
	
	/**
	 * Each row is id, URL pattern, display name and description. loadAcl turns every row into an
	 * HttpRequestPrivilege and grants all of them to both #0 and #1.
	 */
	private static String[][] MANAGE_URL = {
		{ "#acl-command", "/sysadmin/acl/command", "ACL管理COMMAND接口", "命令行风格API，并提供一个极简的WEB CLI界面" },
		{ "#acl-api", "/sysadmin/acl/api/*", "ACL管理REST API", "标准RESTful风格的 API，并提供一个极简的WEB CLI界面" }
	};
	
	/**
	 * 从conf目录下读取 acl.properties，初始化ACL
	 */
	public synchronized static void initACL(){
		// An ARE property can override the file location. If no source is found, the else branch
		// starts in deny mode with the in-memory store.
		ConfigurationSource acl = ConfigurationSource.findConfigurationSource(ARE.getProperty("com.velvora.are.security.acl.ACL.configFile", "${CONFDIR}/acl.properties"));
		if(acl!=null){
			Properties p = new Properties();
			try {
				try (InputStream in = acl.getInputStream()) {
					p.load(in);
				}
				// 0 means deny by default. Only allow (in any case) or 1 switch it to 1, so a
				// value such as yes stays 0.
				int up = 0;
				String s = StringX.trimAll(p.getProperty("unlistedPrivilege"));
				if(s!=null && (s.equalsIgnoreCase("allow") || s.equalsIgnoreCase("1"))){
					up = 1;
				}
				// The names are split on commas but not trimmed here. loadAcl trims each one, so
				// "aclmanager, sysmanager" still grants #0 to sysmanager.
				String r0u = StringX.trimAll(p.getProperty("role_0_user", "aclmanager,sysmanager"));
				String[] us = r0u.split(",");
				ACLPersistence ap = null;
				String pc = StringX.trimAll(p.getProperty("persistence.class"));
				// The store class is created reflectively with no arguments and receives the whole
				// property set, so its own keys go in the same file.
				if(pc!=null){
					ap = (ACLPersistence) ObjectX.createObject(pc, new Element[0]);
					ap.init(p);
				}
				initACL(up, ap, us);
			} catch (IOException | AREException e1) {
				ARE.getLog().error("Read acl properties error!",e1);
				initACL(0,null);
			}
		}
		else{
			initACL(0,null);
		}
	}
	
	/**
	 * 初始化ACL引擎
	 * 从持久化存储设备中读入ACL配置
	 * 默认ACL管理角色 #0 。在加载ACL配置后，系统会默认加载一组ACL角色 和 用户-角色 关系，其中：
	 * <pre> 
	 * ... 
	 * #acl-command=/sysadmin/acl/command
	 * #acl-api=/sysadmin/acl/api/*
	 * ...
	 * #acl-command=#0和#1
	 * #acl-api=#0和#1
	 * ...
	 * #0=ROLE(aclmanager,sysmanager)
	 * ...
	 * </pre> 
	 * 如果需要把ACL管理功能开放给其他角色，则需要通过ACL.grantPrivilegeToRole方法，把 #acl-command 和 #acl-api 这两个权限授予给其他角色
	 * 
	 * @param unlistedPrivilegeMode 系统默认访问权限是否允许。1允许/0拒绝
	 * @param persist ACL配置持久化引擎。如果为null则使用默认，即：ACL配置存放在内存中
	 * @param role_0_user 角色 #0 的拥有用户列表。用来定义系统初始ACL管理员
	 */
	public synchronized static void initACL(int unlistedPrivilegeMode, ACLPersistence persist, String... role_0_user){
		
		ARE.getLog(ACLManager.class).info("[ACL] Initialize ACL...");
		
		// Any value other than 1 becomes 0, so a mode of 2 means deny.
		if(unlistedPrivilegeMode == 1){
			ACL.setUnlistedPrivilege(unlistedPrivilegeMode);
		}
		else{
			ACL.setUnlistedPrivilege(0);
		}
		
		if(ObjectX.empty(role_0_user)){
			role_0_user = new String[]{ "aclmanager","sysmanager" };
		}
		// Both fields must be set before loadAcl runs, since it grants #0 to these users and reads
		// from this store.
		ROLE_0_USER = role_0_user;
		
		persistence = persist;
		
		ARE.getLog().info("[ACL] Set default privilege to "+ (ACL.getUnlistedPrivilege()==0?"deny":"allow"));
		// When persist is null, this call installs the no-op store, so the log names a real class.
		ARE.getLog().info("[ACL] Set persistence to "+getPersistence().getClass());
		
		loadAcl();
		
		// These counts are taken after loading, so they include the built-in management entries.
		StringBuffer sb = new StringBuffer();
		sb.append("privilegeCount="+ACL.privileges.size());
		sb.append(", userGroupCount="+ACL.userGroups.size());
		sb.append(", rolePrivilegeCount="+ACL.rolePrivilege.size());
		sb.append(", userRoleCount="+ACL.userRole.size());
		sb.append(", userGroupRoleCount="+ACL.userGroupRole.size());
		
		ARE.getLog().info("[ACL] Load acl OK, Object loaded: "+sb);
	}
	
	/**
	 * 改变未列权限。当没有匹配的特定规则时采用的默认权限模式
	 * @param allow_1_or_deny_0
	 */
	public static void changeUnlistedPrivilege(int allow_1_or_deny_0){
		
		// Unlike initACL, this passes the value through unchanged.
		checkManagePrivilege();
		
		ACL.setUnlistedPrivilege(allow_1_or_deny_0);
	}
	
	private static ACLPersistence getPersistence() {
		if(persistence == null){
			// Every load returns null and every write does nothing. loadAcl then keeps only the
			// built-in management entries, and changes live only in memory.
			persistence = new ACLPersistence() {
				@Override
				public Collection<Privilege> loadPrivilege() {return null;}
				@Override
				public Collection<UserGroup> loadUserGroup() {return null;}
				@Override
				public Map<String, String[]> loadRolePrivilege() {return null;}
				@Override
				public Map<String, String[]> loadUserRole() {return null;}
				@Override
				public Map<String, String[]> loadUserGroupRole() {return null;}
				@Override
				public void save(Collection<Privilege> privileges, Collection<UserGroup> userGroups,
						Map<String, String[]> rolePrivilege, Map<String, String[]> userRoles,
						Map<String, String[]> userGroupRoles) {}
				@Override
				public void addPrivilege(Privilege privilege) {}
				@Override
				public void removePrivilege(String privilegeId) {}
				@Override
				public void modifyPrivilege(Privilege privilege) {}
				@Override
				public void addUserGroup(UserGroup userGroup) {}
				@Override
				public void removeUserGroup(String userGroupId) {}
				@Override
				public void modifyUserGroup(UserGroup userGroup) {}
				@Override
				public void grantPrivilegeToRole(String roleId, String... privilegeId) {}
				@Override
				public void revokePrivilegeFromRole(String roleId, String... privilegeId) {}
				@Override
				public void grantRoleToUser(String userId, String... roleId) {}
				@Override
				public void revokeRoleFromUser(String userId, String... roleId) {}
				@Override
				public void grantRoleToUserGroup(String groupId, String... roleId) {}
				@Override
				public void revokeRoleFromUserGroup(String groupId, String... roleId) {}
				@Override
				public void init(Properties properties) {}
				@Override
				public void revokeAllRoleOfUserGroup(String groupId) {}
				@Override
				public void revokeAllRoleOfUser(String userId) {}
				@Override
				public void revokeAllPrivilegeOfRole(String roleId) {}	
			};
		}
		return persistence;	
	}
	
	/**
	 * 添加权限
	 * @param privilege
	 */
	public static void addPrivilege(Privilege privilege){
		// All mutators follow the same order: check role #0, change the in-memory ACL, then send
		// the same change to the store. A null argument is ignored after the check.
		checkManagePrivilege();
		if(privilege!=null){
			ACL.addPrivilege(privilege);
		
			ACLPersistence p = getPersistence();
			if(p!=null){
				p.addPrivilege(privilege);
			}
		}
	}
	
	/**
	 * 删除权限
	 * @param privilege
	 */
	public static void removePrivilege(Privilege privilege){
		checkManagePrivilege();
		if(privilege!=null){
			removePrivilege(privilege.getId());
		}
	}
	
	/**
	 * 删除权限
	 * @param privilegeId
	 */
	public static void removePrivilege(String privilegeId){
		checkManagePrivilege();
		if(privilegeId!=null){
			ACL.removePrivilege(privilegeId);
			ACLPersistence p = getPersistence();
			if(p!=null){
				p.removePrivilege(privilegeId);
			}
		}
	}
	
	/**
	 * 修改权限，参数为null的项保持不变
	 * @param privilegeId
	 * @param name
	 * @param description
	 * @param scope
	 * @param actions
	 * @param attributes
	 */
	public static void modifyPrivilege(String privilegeId,String name,String description,Scope scope,String[] actions,Element... attributes){
		checkManagePrivilege();
		Privilege<?> p = null;
		// A null or unknown id does nothing and never reaches the store. Otherwise only non-null
		// arguments overwrite fields, and then the whole updated object goes to the store.
		if(privilegeId!=null && (p = ACL.privileges.get(privilegeId))!=null){
			
			if(name!=null){
				p.setName(name);
			}
			if(description!=null){
				p.setDescription(description);
			}
			if(scope!=null){
				p.setScope(scope);
			}
			if(actions!=null){
				p.setActions(actions);
			}
			
			if(attributes!=null){
				ObjectX.setProperties(p, attributes);
			}
			
			ACLPersistence ps = getPersistence();
			if(ps!=null){
				ps.modifyPrivilege(p);
			}
		}
	}
	
	/**
	 * 添加用户组
	 * @param userGroup
	 */
	public static void addUserGroup(UserGroup userGroup){
		checkManagePrivilege();
		if(userGroup!=null){
			ACL.addUserGroup(userGroup);
		
			ACLPersistence p = getPersistence();
			if(p!=null){
				p.addUserGroup(userGroup);
			}
		}
	}
	
	/**
	 * 删除用户组
	 * @param userGroup
	 */
	public static void removeUserGroup(UserGroup userGroup){
		// The #0 check runs in the String overload, so a null group returns without any check.
		if(userGroup!=null){
			removeUserGroup(userGroup.getId());
		}
	}
	
	/**
	 * 删除用户组
	 * @param userGroupId
	 */
	public static void removeUserGroup(String userGroupId){
		checkManagePrivilege();
		if(userGroupId!=null){
			ACL.removeUserGroup(userGroupId);
			ACLPersistence p = getPersistence();
			if(p!=null){
				p.removeUserGroup(userGroupId);
			}
		}
	}

	/**
	 * 修改用户组，参数为null的项保持不变
	 * @param userGroupId
	 * @param name
	 * @param description
	 * @param scope
	 * @param attributes
	 */
	public static void modifyUserGroup(String userGroupId,String name,String description,Scope scope,Element... attributes){
		checkManagePrivilege();
		UserGroup g = null;
		// Same rule as modifyPrivilege: an unknown id is ignored, and null arguments keep the
		// current values.
		if(userGroupId!=null && (g = ACL.userGroups.get(userGroupId))!=null){
			
			if(name!=null){
				g.setName(name);
			}
			if(description!=null){
				g.setDescription(description);
			}
			if(scope!=null){
				g.setScope(scope);
			}
			
			if(attributes!=null){
				ObjectX.setProperties(g, attributes);
			}
			
			ACLPersistence ps = getPersistence();
			if(ps!=null){
				ps.modifyUserGroup(g);
			}
		}
	}
	
	/**
	 * 获取用户组对象
	 * @param groupId
	 */
	public static UserGroup getUserGroup(String groupId){
		checkManagePrivilege();
		return ACL.getUserGroup(groupId);
	}
	
	/**
	 * 给组 groupId 添加用户 userId，将属于 user group 的用户添加到group的users中
	 * @param groupId
	 * @param userId 
	 */
	public static void addUserToUserGroup(String groupId,String... userId){
		checkManagePrivilege();
		// This changes only the in-memory group; no store method is called here.
		if(groupId!=null && !ObjectX.empty(userId)){
			ACL.addUserToUserGroup(groupId, userId);
		}
	}
	
	/**
	 * 从组 groupId 中删除用户 userId，将已属于 user group 的用户从group的users中删除
	 * @param groupId
	 * @param userId 
	 */
	public static void removeUserFromUserGroup(String groupId,String... userId){
		checkManagePrivilege();
		if(groupId!=null && !ObjectX.empty(userId)){
			ACL.removeUserFromUserGroup(groupId, userId);
		}
	}
	
	/**
	 * 删除组 groupId 中所有用户
	 * @param groupId
	 * @return
	 */
	public static int removeAllUserOfUserGroup(String groupId){
		checkManagePrivilege();
		int r = 0;
		if(groupId!=null){
			UserGroup ug = ACL.getUserGroup(groupId);
			if(ug!=null){
				// Returns the count the group reports, or 0 when the id is null or unknown.
				r = ug.removeAllUser();
			}
		}
		return r;
	}
	
	/**
	 * 为角色 roleId 授予权限 privilegeId
	 * @param roleId
	 * @param privilegeId
	 */
	public static void grantPrivilegeToRole(String roleId,String... privilegeId){
		checkManagePrivilege();
		// An empty id list returns before memory or the store is touched.
		if(privilegeId==null || privilegeId.length==0){
			return;
		}
		ACL.grantPrivilegeToRole(roleId, privilegeId);
		ACLPersistence p = getPersistence();
		if(p!=null){
			p.grantPrivilegeToRole(roleId, privilegeId);
		}
	}
	
	/**
	 * 从角色 roleId 撤销权限 privilegeId
	 * @param roleId
	 * @param privilegeId
	 */
	public static void revokePrivilegeFromRole(String roleId,String... privilegeId){
		checkManagePrivilege();
		if(privilegeId==null || privilegeId.length==0){
			return;
		}
		ACL.revokePrivilegeFromRole(roleId, privilegeId);
		ACLPersistence p = getPersistence();
		if(p!=null){
			p.revokePrivilegeFromRole(roleId, privilegeId);
		}
	}
	
	/**
	 * 从角色 roleId 撤销所有权限
	 * @param roleId
	 */
	public static void revokeAllPrivilegeOfRole(String roleId){
		checkManagePrivilege();
		ACL.revokeAllPrivilegeOfRole(roleId);
		ACLPersistence p = getPersistence();
		if(p!=null){
			p.revokeAllPrivilegeOfRole(roleId);
		}
	}
	
	/**
	 * 给用户 userId 授予 角色 roleId
	 * @param userId
	 * @param roleId
	 */
	public static void grantRoleToUser(String userId,String... roleId){
		checkManagePrivilege();
		// A null user or an empty role list returns quietly after the privilege check.
		if(userId==null || roleId==null || roleId.length==0){
			return;
		}
		ACL.grantRoleToUser(userId, roleId);
		ACLPersistence p = getPersistence();
		if(p!=null){
			p.grantRoleToUser(userId, roleId);
		}
	}
	
	/**
	 * 从用户 userId 撤销角色 roleId
	 * @param userId
	 * @param roleId
	 */
	public static void revokeRoleFromUser(String userId,String... roleId){
		checkManagePrivilege();
		if(userId==null || roleId==null || roleId.length==0){
			return;
		}
		ACL.revokeRoleFromUser(userId, roleId);
		ACLPersistence p = getPersistence();
		if(p!=null){
			p.revokeRoleFromUser(userId, roleId);
		}
	}
	
	/**
	 * 从用户 userId 撤销所有角色
	 * @param userId
	 */
	public static void revokeAllRoleOfUser(String userId){
		checkManagePrivilege();
		if(userId==null){
			return;
		}
		ACL.revokeAllRoleOfUser(userId);
		ACLPersistence p = getPersistence();
		if(p!=null){
			p.revokeAllRoleOfUser(userId);
		}
	}
	
	/**
	 * 给用户组 groupId 授予角色 roleId
	 * @param groupId
	 * @param roleId
	 */
	public static void grantRoleToUserGroup(String groupId,String... roleId){
		checkManagePrivilege();
		if(groupId==null || roleId==null || roleId.length==0){
			return;
		}
		ACL.grantRoleToUserGroup(groupId, roleId);
		ACLPersistence p = getPersistence();
		if(p!=null){
			p.grantRoleToUserGroup(groupId, roleId);
		}
	}
	
	/**
	 * 给用户组 groupId 撤销角色 roleId
	 * @param groupId
	 * @param roleId
	 */
	public static void revokeRoleFromUserGroup(String groupId,String... roleId){
		checkManagePrivilege();
		if(groupId==null || roleId==null || roleId.length==0){
			return;
		}
		ACL.revokeRoleFromUserGroup(groupId, roleId);
		ACLPersistence p = getPersistence();
		if(p!=null){
			p.revokeRoleFromUserGroup(groupId, roleId);
		}
	}
	
	/**
	 * 给用户组groupId 撤销所有角色
	 * @param groupId
	 */
	public static void revokeAllRoleOfUserGroup(String groupId){
		checkManagePrivilege();
		if(groupId==null){
			return;
		}
		ACL.revokeAllRoleOfUserGroup(groupId);
		ACLPersistence p = getPersistence();
		if(p!=null){
			p.revokeAllRoleOfUserGroup(groupId);
		}
	}
	
	/**
	 * 获取ACL检查工具
	 * @return
	 */
	public static ACLInspector getInspector(){
		// Both #0 and #1 may get the inspector. It is created once and then shared.
		checkInspectorPrivilege();
		if(inspector==null){
			inspector = new ACLInspector();
		}
		return inspector;
	}
	
	/**
	 * 从持久化存储设备加载ACL
	 */
	public static void load(){
		checkManagePrivilege();
		// Throws away the in-memory state and rebuilds it from the store, adding the built-in
		// entries again.
		loadAcl();
	}
	
	/**
	 * 保存ACL到存储设备
	 */
	public static void save(){
		checkManagePrivilege();
		saveAcl();
	}
	
	/**
	 * 获取持久化配置项
	 */
	public static Json getPersistenceOptions(){
		checkManagePrivilege();
		Json o = null;
		ACLPersistence p = getPersistence();
		if(p!=null){
			// The store's bean properties become the JSON body, and @class names its
			// implementation.
			o = JsonConverter.convertToJson(p);
			o.putElement("@class", p.getClass().getName());
		}
		else{
			o = Json.createObject().putElement("@class", (String)null);
		}
		return o;
	}
	
	/**
	 * 设置持久化配置项
	 * @param opt
	 */
	public static void setPersistenceOptions(Element... opt){
		checkManagePrivilege();
		if(opt==null || opt.length<0){
			return;
		}
		ACLPersistence p = getPersistence();
		if(p!=null){
			// Writes the options straight onto the current store object; nothing is reloaded.
			ObjectX.setProperties(p, opt);
		}
	}
	
	public synchronized static void clear(){
		// Empties privileges and the three relation maps; userGroups keeps its entries.
		ACL.privileges.clear();
		ACL.rolePrivilege.clear();
		ACL.userRole.clear();
		ACL.userGroupRole.clear();
	}
	
	private synchronized static void loadAcl(){
		
		// Cleared first so that relations no longer in the store do not survive a reload.
		clear();
		
		ACLPersistence p = getPersistence();
		if(p!=null){
			// Privileges load before role mappings, because role entries are resolved against
			// ACL.privileges.
			Collection<Privilege> pr = p.loadPrivilege();
			if(pr!=null){
				for(Privilege v:pr){
					ACL.privileges.put(v.getId(), v);
				}
			}
			
			Collection<UserGroup> ug = p.loadUserGroup();
			if(ug!=null){
				for(UserGroup g: ug){
					ACL.userGroups.put(g.getId(), g);
				}
			}
			
			Map<String,String[]> rp = p.loadRolePrivilege();
			if(rp!=null){
				for(Map.Entry<String, String[]> e:rp.entrySet()){
					String[] v = e.getValue(); 
					if(v.length>0){
						// Ids with no loaded privilege are dropped. For example, role r with [p1,
						// px], where only p1 was loaded, maps to [p1]. Roles with an empty list
						// are skipped.
						ACL.rolePrivilege.put(e.getKey(), Arrays.stream(v).
								filter(s->(ACL.privileges.containsKey(s))).
								map(s->ACL.privileges.get(s)).toArray(Privilege[]::new));
						
					}
				}
			}
			
			Map<String,String[]> ur = p.loadUserRole();
			if(ur!=null){
				ACL.userRole.putAll(ur);
			}
			
			Map<String,String[]> gr = p.loadUserGroupRole();
			if(gr!=null){
				ACL.userGroupRole.putAll(gr);
			}
		}
		
		// Added after the store data, so the management URLs exist whatever the store returned.
		for(String[] mu: MANAGE_URL){
			HttpRequestPrivilege mp = new HttpRequestPrivilege(mu[0],mu[1]);
			mp.setName(mu[2]);
			mp.setDescription(mu[3]);
			ACL.addPrivilege(mp);
		}
		
		String[] pid = Arrays.stream(MANAGE_URL).map(u->(u[0])).toArray(String[]::new);
		ACL.grantPrivilegeToRole(ROLE_0, pid);
		ACL.grantPrivilegeToRole(ROLE_1, pid);
		
		// Each name is trimmed before #0 is granted to it.
		for(String s: ROLE_0_USER){
			ACL.grantRoleToUser(StringX.trimAll(s), ROLE_0);
		}
	}
	
	private static void saveAcl(){
		ACLPersistence p = getPersistence();
		if(p!=null){
			Map<String,String[]> m = new HashMap<>();
			// Privilege objects are turned back into id arrays, so r→[P1, P2] is saved as
			// r→["p1","p2"] using their ids. Roles with no privileges are left out.
			for(Map.Entry<String, Privilege[]> e:ACL.rolePrivilege.entrySet()){
				Privilege[] v = e.getValue(); 
				if(v.length>0){
					m.put(e.getKey(), Arrays.stream(v).map(s->(s.getId())).toArray(String[]::new));
				}
			}
			// The whole state is written in one call, unlike the per-change calls the mutators
			// make.
			p.save(ACL.privileges.values(), ACL.userGroups.values(), m, ACL.userRole, ACL.userGroupRole);
		}
	}
	
	//检查不通过时抛出SecurityException
	private static void checkManagePrivilege() throws SecurityException {
		checkPrivilege(false);
	}
	private static void checkInspectorPrivilege() throws SecurityException {
		checkPrivilege(true);
	}
	
	private static void checkPrivilege(boolean inspect) throws SecurityException {
		try {
			// Only direct user-to-role entries are consulted; roles a user gets through a user
			// group are not checked here.
			String userId = OperationContext.currentContext().getUserId();
			if(StringX.isEmpty(userId)){
				throw new SecurityException("Contex userId is null!");
			}
			
			String[] roles = ACL.userRole.get(userId);
			if(roles==null){
				throw new SecurityException(userId+" no acl manage privilege!");
			}
			for(String r:roles){
				// #0 always passes. #1 passes only when inspect is true.
				if(r.equals(ROLE_0) || (inspect && r.equals(ROLE_1))){
					return;
				}
			}
			throw new SecurityException(userId+" no acl manage privilege!");
			
		} catch (AREException e) {
			e.printStackTrace();
			throw new SecurityException(e);
		}
	}
}
