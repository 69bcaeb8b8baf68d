/*
 * Static helpers that build an object from a Json tree by reflection.
 */
package com.velvora.are.lang.json;

import java.lang.reflect.Method;

public interface JsonDeserializer<T>{

	public static <T> T newInstance(Json jsonObject)throws InstantiationException{
		throw new InstantiationException("Json Deserializer not support!");
	}
	
	/**
	 * Looks up a public static newInstance(Json) on targetType and invokes it with no receiver;
	 * any failure is rethrown as InstantiationException carrying the cause's message.
	 */
	public static <T> T deserialize(Json jsonObject, Class<?> targetType)throws InstantiationException{
		if(jsonObject == null)return null;
		T t = null;
		try{
			Method m = targetType.getMethod("newInstance",new Class<?>[]{Json.class});
			t = (T)m.invoke(null, new Object[]{jsonObject});
		}catch(Exception e){
			throw new InstantiationException(e.getMessage());
		}
		return t;
	}
	
}
