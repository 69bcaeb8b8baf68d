/*
 * Serializes an arbitrary object to a JSON object string by reflecting over its getters.
 * createEncoder returns an Encoder whose toJson invokes each getter that passes the optional
 * filter and encodes each returned value with JsonEncoder. A null object yields "null".
 */
package com.velvora.are.lang.json;

import com.velvora.are.ARE;
import com.velvora.are.lang.ObjectX;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.function.Predicate;

public interface Encoder {
	String toJson();
	default void toJson(Writer charStream) throws IOException {
		charStream.write(this.toJson());
	}

	static Encoder createEncoder(Object object, Predicate<Method> getterFilter) {
		Encoder en = new Encoder() {

			@Override
			public String toJson() {
				if (object == null) return "null";
				final Method[] methods = ObjectX.getGetters(object.getClass());
				StringBuffer sb = new StringBuffer(methods.length * 10);
				for (int i = 0; i < methods.length; i++) {
					final Method m = methods[i];
					if (getterFilter == null || getterFilter.test(m)) {
						final String fn = m.getName();
						// Derives the property name from the getter name, e.g. "getUserName"
						// becomes "userName"; any other getter loses two characters, e.g.
						// "isActive" becomes "active".
						String p = fn.startsWith("get") ? fn.substring(3) : fn.substring(2);
						p = p.substring(0, 1).toLowerCase() + p.substring(1);
						Object o = null;
						try {
							o = m.invoke(object, (Object[]) null);
						} catch (Exception e) {
							// A failing getter is logged and its property is still written, with a
							// null value.
							ARE.getLog(this.getClass()).error("Invoke " + m.getName() + "  error! ", e);
						}
						// An empty buffer means no property has been written yet, so the first
						// property opens the brace.
						sb.append(sb.length() == 0 ? '{' : ',');
						sb.append("\"").append(p).append("\"").append(':').append(JsonEncoder.encode(o));
					}
				}
				// If no getter passed the filter, nothing was written, so an empty object "{}" is
				// returned.
				sb.append(sb.length() == 0 ? "{}" : "}");
				return sb.toString();
			}
		};
		return en;
	}
}
