/*
 * Turns an object into JSON text, and toJson(Writer) writes that string. createEncoder builds one
 * by reflection: it takes getters from ObjectX.getGetters and keeps those the filter accepts, or
 * all of them when the filter is null. It names each property from its getter and encodes each
 * getter's result with JsonEncoder. A null object encodes as null.
 */
package com.velvora.are.lang.json;

import com.velvora.are.lang.ObjectX;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.function.Predicate;

import org.slf4j.LoggerFactory;

public interface Encoder{
	/**
	 * To json string object.
	 *
	 * @return the json string
	 */
	String toJson();

	/**
	 * To json.
	 *
	 * @param charStream the char stream
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	default void toJson(Writer charStream) throws IOException {
		charStream.write(toJson());
	}
	
	public static Encoder createEncoder(final Object object,final Predicate<Method> getterFilter){
		Encoder encoder = new Encoder() {
			
			@Override
			public String toJson() {
				if(object==null) {
					return "null";
				}
				Method[] getters = ObjectX.getGetters(object.getClass());
				StringBuilder sb = new StringBuilder(getters.length*10).append('{');
				for(int i=0;i<getters.length;i++) {
					Method m = getters[i];
					if(getterFilter==null||getterFilter.test(m)) {
						String fn = m.getName();
						// Drops "get", else two characters, then lowercases the first letter:
						// getName gives name, isActive gives active.
						String p = fn.startsWith("get") ? fn.substring(3):fn.substring(2);
						p = p.substring(0,1).toLowerCase()+p.substring(1);
						Object o=null;
						try {
							// A failing getter is logged, and its property is still written with a
							// null value.
							o = m.invoke(object, (Object[])null);
						} catch (Exception e) {
							LoggerFactory.getLogger(getClass()).error("Invoke "+m.getName()+"  error! ",e);
						}
						sb.append("\"").append(p).append("\"").append(':').append(JsonEncoder.encode(o)).append(",");
					}
				}
				// drop the separator after the last property
				if(sb.charAt(sb.length()-1)==',')
					sb.setLength(sb.length()-1);
				sb.append('}');
				return sb.toString();
			}
		};
		return encoder;
	}
}
