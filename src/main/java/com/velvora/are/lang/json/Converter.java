/*
 * Converts to Json, by default passing every field name that isn't null.
 */
package com.velvora.are.lang.json;

import java.util.function.Predicate;

public interface Converter {
	
	public default Json convertToJson() {
		return convertToJson(s->s!=null);
	}
	
	public Json convertToJson(Predicate<String> fieldFilter);
}
