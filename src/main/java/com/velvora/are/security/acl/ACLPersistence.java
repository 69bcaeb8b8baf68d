package com.velvora.are.security.acl;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

/**
 * Storage backend for ACLManager. A null result from any load method means nothing is stored, and
 * that part is skipped on load. Role-to-privilege maps carry privilege ids, not objects. The
 * incremental methods are called after the in-memory change has been made. init receives every
 * property of acl.properties.
 */
public interface ACLPersistence {

	/**
	 * 加载权限设置
	 * @return null表示未启用持久化设备
	 */
	Collection<Privilege> loadPrivilege();
	/**
	 * 加载组权限设置
	 * @return null表示未启用持久化设备
	 */
	Collection<UserGroup> loadUserGroup();

	/**
	 * 加载角色权限设置
	 * @return null表示未启用持久化设备
	 */
	Map<String,String[]> loadRolePrivilege();
	/**
	 * 加载用户角色设置
	 * @return null表示未启用持久化设备
	 */
	Map<String,String[]> loadUserRole();

	/**
	 * 加载用户组角色设置
	 * @return null表示未启用持久化设备
	 */
	Map<String,String[]> loadUserGroupRole();
	
	/**
	 * 保存所有权限引擎配置到存储设备
	 * 
	 * @param privileges
	 * @param userGroups
	 * @param rolePrivilege
	 * @param userRole
	 * @param userGroupRole
	 */
	void save(Collection<Privilege> privileges,Collection<UserGroup> userGroups,
			Map<String,String[]> rolePrivilege,Map<String,String[]> userRole,Map<String,String[]> userGroupRole);

	/**
	 * 添加权限 
	 * @param privilege
	 */
	void addPrivilege(Privilege privilege);
 	
	/**
	 * 删除权限 
	 * @param privilegeId
	 */
	void removePrivilege(String privilegeId);
	
	/**
	 * 修改权限 
	 * @param privilege
	 */
	void modifyPrivilege(Privilege privilege);
	
	/**
	 * 添加用户组
	 * @param userGroup
	 */
	void addUserGroup(UserGroup userGroup);
	
	/**
	 * 删除用户组
	 * @param userGroupId
	 */
	void removeUserGroup(String userGroupId);
	
	/**
	 * 修改用户组
	 * @param userGroup
	 */
	void modifyUserGroup(UserGroup userGroup);
	
	/**
	 * 为角色授予权限
	 * @param roleId
	 * @param privilegeId
	 */
	void grantPrivilegeToRole(String roleId,String... privilegeId);
	
	/**
	 * 从角色撤销权限
	 * @param roleId
	 * @param privilegeId
	 */
	void revokePrivilegeFromRole(String roleId,String... privilegeId);

	/**
	 * 撤销角色的全部权限
	 * @param roleId
	 */
	void revokeAllPrivilegeOfRole(String roleId);

	/**
	 * 给用户授予角色
	 * @param userId
	 * @param roleId
	 */
	void grantRoleToUser(String userId,String... roleId);
	
	/**
	 * 从用户撤销角色
	 * @param userId
	 * @param roleId
	 */
	void revokeRoleFromUser(String userId,String... roleId);
	
	/**
	 * 撤销用户的全部角色
	 * @param userId
	 */
	void revokeAllRoleOfUser(String userId);
	
	/**
	 * 给用户组授予角色
	 * @param groupId
	 * @param roleId
	 */
	void grantRoleToUserGroup(String groupId,String... roleId);
	
	/**
	 * 从用户组撤销角色
	 * @param groupId
	 * @param roleId
	 */
	void revokeRoleFromUserGroup(String groupId,String... roleId);
	
	/**
	 * 撤销用户组的全部角色
	 * @param groupId
	 */
	void revokeAllRoleOfUserGroup(String groupId);

	/**
	 * 从配置文件获取数据，初始化
	 */
	void init(Properties properties);
}
