package com.velvora.are.lang;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Holds the Class passed to the constructor, which is stored as given and never replaced.
 */
public class ClassX {
	private Class originalClass = null;
	private HashMap methods = null;
	
	public ClassX(Class c){
		originalClass = c;
	}
		
	public Class getoriginalClass(){
		return originalClass;
	}
	
	// Method lookup is not implemented; always returns null.
	public Method getMethod(String realName,Class[] paraType){
		if(methods == null){
			methods = new HashMap();
			Method mtds[] = originalClass.getMethods();
		}
		
		return null;
	}
	
}
