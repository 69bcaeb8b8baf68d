/*
 * Stores a user group's id, name, description and scope as plain fields for UserGroup subclasses.
 * The id is fixed at construction, while the other three have setters.
 */
package com.velvora.are.security.acl.usergroup;

import com.velvora.are.security.acl.Scope;
import com.velvora.are.security.acl.UserGroup;

/**
 * 用户组（{@link UserGroup}）的抽象实现，持有标识、名称、描述及作用域（默认 GLOBAL）。
 */
public abstract class AbstractUserGroup implements UserGroup {

	private String id = null;			// 用户组标识
	private String name = null;			// 用户组名
	private String description = null;	// 用户组描述
	/**
	 * Starts as GLOBAL; setScope stores whatever it is given, including null.
	 */
	private Scope scope = Scope.GLOBAL;	// 作用域

	public AbstractUserGroup(String id) {
		this.id = id;
	}

	public AbstractUserGroup(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public Scope getScope() {
		return scope;
	}

	@Override
	public void setScope(Scope scope) {
		this.scope = scope;
	}
}
