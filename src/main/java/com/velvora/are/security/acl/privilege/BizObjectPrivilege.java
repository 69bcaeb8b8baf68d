package com.velvora.are.security.acl.privilege;

import com.velvora.are.jbo.BizObject;

/**
 * 
 * 在ID中，访问权限以#开头，多个权限以逗号分隔
 * 如：obj.*#READ,UPDATE,REMOVE ： 表示对类型为obj的任何对象拥有READ、UPDATE和REMOVE权限
 *
 */
public class BizObjectPrivilege extends AbstractPrivilege<BizObject> {

	private String bizObjectClassName = null;
	
	private void initNameAndActionsById(){
		String id = getId();
		if (id == null)
			return;
		
		// The text before the first '#', less a closing ".*", names the class, and the text after
		// it is split into actions: "obj.*#READ,UPDATE" gives class obj with READ and UPDATE.
		int sharpIndex = id.indexOf('#');
		String name = sharpIndex >= 0 ? id.substring(0, sharpIndex) : id;
		bizObjectClassName = name.endsWith(".*") ? name.substring(0, name.length() - 2) : name;
		if (sharpIndex >= 0){
			setActions(id.substring(sharpIndex + 1).split(","));
		}
	}
	
	public BizObjectPrivilege(String id) {
		super(id);
		initNameAndActionsById();
	}
	
	public BizObjectPrivilege(String id, String... privilegeActions) {
		super(id, true, privilegeActions);
	}
	
	public String getBizObjectClassName() {
		return bizObjectClassName;
	}

	public void setBizObjectClassName(String bizObjectClassName) {
		this.bizObjectClassName = bizObjectClassName;
	}

	@Override
	protected boolean resourceMatch(BizObject resource) {
		// The class check uses bizObjectClassName, from the id or setBizObjectClassName.
		return resource != null && resource.instanceOf(bizObjectClassName) && objectMatch(resource);
	}
	
	protected boolean objectMatch(BizObject object){
		return true;
	}

	@Override
	public boolean typeMatch(Class resourceType) {
		return BizObject.class == resourceType || BizObject.class.isAssignableFrom(resourceType);
	}
}
