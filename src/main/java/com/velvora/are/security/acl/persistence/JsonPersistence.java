/*
 * Serves ACL data from one cached Json object whose keys are privilege, userGroup, rolePrivilege,
 * userRole and userGroupRole. Each load method fills the cache from loadAcl the first time it is
 * needed, then reads only its own key. save rebuilds the whole object from its arguments and hands
 * it to saveAcl. The add, remove, grant and revoke methods only drop the cache, so the next load
 * reads the store again. Subclasses decide where the JSON lives by implementing loadAcl and
 * saveAcl.
 */
package com.velvora.are.security.acl.persistence;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonArray;
import com.velvora.are.lang.json.JsonConverter;
import com.velvora.are.security.acl.ACLPersistence;
import com.velvora.are.security.acl.Privilege;
import com.velvora.are.security.acl.UserGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 以JSON为存储格式的权限信息持久化的基础实现。<br>
 * 子类通过实现 {@link #loadAcl()} 和 {@link #saveAcl(Json)} 以确定JSON格式的访问控制数据的存储来源。
 *
 */
public abstract class JsonPersistence implements ACLPersistence{
	//Json格式存放的权限定义
	private Json acl = null;
	
	/**
	 * 根据 {@link Properties} 配置该插件的参数
	 * @param properties
	 */
	@Override
	public void init(Properties properties){
		// With no properties, every setting keeps its default.
		if(properties == null){
			return;
		}
		// The properties are converted to Json and applied to this object through
		// ObjectX.setProperties, so subclass settings such as a file path can come from
		// configuration.
		ObjectX.setProperties(this, JsonConverter.convertToJson(properties));
	}
	
	/**
	 * 载入保存的权限信息
	 * @return
	 * @throws Exception
	 */
	protected abstract Json loadAcl() throws Exception;
	
	/**
	 * 保存权限信息
	 * @param acl
	 * @throws Exception
	 */
	protected abstract void saveAcl(Json acl) throws Exception;
	
	/**
	 * {@inheritDoc}<br>
	 * 提供默认的实现，会尝试从配置文件中加载权限数据。
	 * @see ACLPersistence#loadPrivilege()
	 * @see #loadAcl()
	 */
	@Override
	public Collection<Privilege> loadPrivilege() {
		//若acl为null，则从持久化源中获取权限信息
		if(acl == null){
			try{
				// A failed load is only logged. acl stays null, an empty list is returned, and the
				// next call tries loadAcl again.
				acl = loadAcl();
			}catch(Exception ex){
				ARE.getLog(this.getClass()).warn("Load acl error!",ex);
			}
		}
		List<Privilege> l = new ArrayList<>();
		if(acl != null){
			Json json = acl.getJson("privilege");
			List<Json> pl = json.valueList();
			// Each entry is converted on its own, so one malformed privilege is logged and skipped
			// without losing the rest; null results are skipped as well.
			for(Json p : pl){
				try{
					Privilege<?> pr = Privilege.createPrivilege(p);
					if(pr != null){
						l.add(pr);
					}
				}catch(AREException e){
					ARE.getLog(this.getClass()).warn("Load privilege error!",e);
				}
			}
		}
		return l;
	}

	/**
	 * {@inheritDoc}<br>
	 * 提供默认的实现，会尝试从配置文件中加载权限数据。
	 * @see ACLPersistence#loadUserGroup()
	 * @see #loadAcl()
	 */
	@Override
	public Collection<UserGroup> loadUserGroup() {
		//若acl为null，则从持久化源中获取权限信息
		if(acl == null){
			try{
				// Same lazy load as loadPrivilege. A failure is logged, and an empty list is
				// returned.
				acl = loadAcl();
			}catch(Exception ex){
				ARE.getLog(this.getClass()).warn("Load acl error!",ex);
			}
		}
		List<UserGroup> l = new ArrayList<>();
		if(acl != null){
			Json json = acl.getJson("userGroup");
			List<Json> gl = json.valueList();
			// One bad group entry is logged and skipped, and the remaining groups are still
			// returned.
			for(Json g : gl){
				try{
					UserGroup ug = UserGroup.createUserGroup(g);
					if(ug != null){
						l.add(ug);
					}
				}catch(AREException e){
					ARE.getLog(this.getClass()).warn("Load userGroup error!",e);
				}
			}
		}
		return l;
	}

	/**
	 * {@inheritDoc}<br>
	 * 提供默认的实现，会尝试从配置文件中加载权限数据。
	 * @see ACLPersistence#loadRolePrivilege()
	 * @see #loadAcl()
	 */
	@Override
	public Map<String, String[]> loadRolePrivilege() {
		//若acl为null，则从持久化源中获取权限信息
		if(acl == null){
			try{
				acl = loadAcl();
			}catch(Exception ex){
				ARE.getLog(this.getClass()).warn("Load acl error!",ex);
			}
		}
		// Unlike the list loaders, this returns null when no ACL could be loaded, and an empty map
		// only when conversion fails.
		Map<String, String[]> rp = null;
		if(acl != null){
			Json json = acl.getJson("rolePrivilege");
			try {
				// Converts the JSON object into a HashMap with String keys and String[] values;
				// for example {"admin":["p1","p2"]} gives admin -> [p1, p2].
				rp = (Map<String, String[]>)JsonConverter.convertToObject(HashMap.class, new Class<?>[]{String.class,String[].class},json);
			} catch (AREException e) {
				ARE.getLog().error(e);
				rp = new HashMap<String,String[]>();
			}
		}
		return rp;
	}

	/**
	 * {@inheritDoc}<br>
	 * 提供默认的实现，会尝试从配置文件中加载权限数据。
	 * @see ACLPersistence#loadUserRole()
	 * @see #loadAcl()
	 */
	@Override
	public Map<String, String[]> loadUserRole() {
		//若acl为null，则从持久化源中获取权限信息
		if(acl == null){
			try{
				acl = loadAcl();
			}catch(Exception ex){
				ARE.getLog(this.getClass()).warn("Load acl error!",ex);
			}
		}
		// Stays null if no ACL was loaded; callers must handle a null result as well as an empty
		// map.
		Map<String, String[]> ur = null;
		if(acl != null){
			Json json = acl.getJson("userRole");
			try {
				 ur = (Map<String, String[]>)JsonConverter.convertToObject(HashMap.class, new Class<?>[]{String.class,String[].class},json);
			} catch (AREException e) {
				ARE.getLog().error(e);
				ur = new HashMap<String,String[]>();
			}
		}
		return ur;
	}

	/**
	 * {@inheritDoc}<br>
	 * 提供默认的实现，会尝试从配置文件中加载权限数据。
	 * @see ACLPersistence#loadUserGroupRole()
	 * @see #loadAcl()
	 */
	@Override
	public Map<String, String[]> loadUserGroupRole() {
		//若acl为null，则从持久化源中获取权限信息
		if(acl == null){
			try{
				acl = loadAcl();
			}catch(Exception ex){
				ARE.getLog(this.getClass()).warn("Load acl error!",ex);
			}
		}
		// Same contract as loadUserRole: null when nothing was loaded, empty on a conversion
		// error.
		Map<String, String[]> gr = null;
		if(acl != null){
			Json json = acl.getJson("userGroupRole");
			try {
				 gr = (Map<String, String[]>)JsonConverter.convertToObject(HashMap.class, new Class<?>[]{String.class,String[].class},json);
			} catch (AREException e) {
				ARE.getLog().error(e);
				gr = new HashMap<String,String[]>();
			}
		}
		return gr;
	}

	/**
	 * {@inheritDoc}
	 * @see ACLPersistence#save(Collection, Collection, Map, Map, Map)
	 * @see #saveAcl(Json)
	 */
	@Override
	public void save(Collection<Privilege> privileges, Collection<UserGroup> userGroups, Map<String, String[]> rolePrivilege, Map<String, String[]> userRoles, Map<String, String[]> userGroupRoles) {
		// The cache is replaced before writing and dropped again if saveAcl fails.
		acl = Json.createObject();
		//录入权限数据
		JsonArray pl = Json.createArray();
		// A null collection still yields an empty array under its key, so a later load finds the
		// key present.
		if(privileges != null){
			pl.putElements(privileges.stream().map( (Privilege t)->{return Privilege.convertToJson(t); }).toArray());
		}
		acl.putElement("privilege", pl);
		//录入用户组数据
		JsonArray gl = Json.createArray();
		if(userGroups != null){
			gl.putElements(userGroups.stream().map((UserGroup t)->{return UserGroup.convertToJson(t); }).toArray());
		}
		acl.putElement("userGroup", gl);
		//其它
		acl.putElement("rolePrivilege",JsonConverter.convertToJson(rolePrivilege));
		acl.putElement("userRole",JsonConverter.convertToJson(userRoles));
		acl.putElement("userGroupRole",JsonConverter.convertToJson(userGroupRoles));
		
		// Write errors are logged and rethrown, and the cache is dropped so the next load rereads
		// the store.
		try {
			// On success the newly built object stays cached, so following loads use it without
			// calling loadAcl.
			saveAcl(acl);
		} catch (Exception e) {
			ARE.getLog(this.getClass()).error("Save acl error!", e);
			acl = null;
			// Callers see the failure as an unchecked IllegalStateException, with the original
			// exception as its cause.
			throw new IllegalStateException("Save acl error!", e);
		}
	}

	//以下添加、删除及修改操作仅通过清除缓存的acl数据来实现重新载入
	@Override
	public void addPrivilege(Privilege privilege) {
		acl = null;
	}

	@Override
	public void removePrivilege(String privilegeId) {
		acl = null;
	}

	@Override
	public void modifyPrivilege(Privilege privilege) {
		acl = null;
	}

	@Override
	public void addUserGroup(UserGroup userGroup) {
		acl = null;
	}

	@Override
	public void removeUserGroup(String userGroupId) {
		acl = null;
	}

	@Override
	public void modifyUserGroup(UserGroup userGroup) {
		acl = null;
	}

	@Override
	public void grantPrivilegeToRole(String roleId, String... privilegeId) {
		acl = null;
	}

	@Override
	public void revokePrivilegeFromRole(String roleId, String... privilegeId) {
		acl = null;
	}

	@Override
	public void grantRoleToUser(String userId, String... roleId) {
		acl = null;
	}

	@Override
	public void revokeRoleFromUser(String userId, String... roleId) {
		acl = null;
	}

	@Override
	public void grantRoleToUserGroup(String groupId, String... roleId) {
		acl = null;
	}

	@Override
	public void revokeRoleFromUserGroup(String groupId, String... roleId) {
		acl = null;
	}

	@Override
	public void revokeAllPrivilegeOfRole(String roleId) {
		acl = null;
	}

	@Override
	public void revokeAllRoleOfUser(String userId) {
		acl = null;
	}

	@Override
	public void revokeAllRoleOfUserGroup(String groupId) {
		acl = null;
	}

}
