package com.velvora.are.lang;

import java.lang.reflect.Method;
import java.util.Arrays;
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
	
	public Method getMethod(String realName,Class[] paraType){
		if(methods == null){
			methods = new HashMap();
			Method mtds[] = originalClass.getMethods();
			// keyed by name and parameter types; a bridge method gives way to the method it bridges
			for(Method m : mtds){
				Object key = Arrays.asList(m.getName(), Arrays.asList(m.getParameterTypes()));
				if(!m.isBridge() || !methods.containsKey(key)) methods.put(key, m);
			}
		}
		
		return (Method) methods.get(Arrays.asList(realName, Arrays.asList(paraType)));
	}
	
}
