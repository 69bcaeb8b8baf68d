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
		
		// Only the text after the first '#' is split, e.g. "obj.*#READ,UPDATE" gives READ and
		// UPDATE. The id does not set bizObjectClassName.
		int sharpIndex = id.indexOf('#');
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
		// The class check uses bizObjectClassName, which comes only from setBizObjectClassName.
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
