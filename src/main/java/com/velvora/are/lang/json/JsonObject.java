/*
 * Holds named JSON elements in a map-backed set and resolves lookups either directly by key or,
 * when the key starts with Path.ESC, by compiling the rest of the key into a Path and walking it
 * from this object; key case sensitivity is chosen at construction and defaults to true.
 */
package com.velvora.are.lang.json;

import com.velvora.are.lang.StringX;
import com.velvora.are.lang.element.MapElementSet;

import java.io.Serializable;

public class JsonObject extends MapElementSet<JsonElement> implements Json, Serializable{

	private static final long serialVersionUID = 1363477211110184153L;

	private boolean keyCaseSensitive = true;
	
	public JsonObject() {}
	
	public JsonObject( boolean keyCaseSensitive ){
		this.keyCaseSensitive = keyCaseSensitive;
	}

	@Override
	public int getType() {
		return 0;
	}
	
	@Override
	public JsonElement getElement(String path) {
		if( StringX.isEmpty(path)) return null;
		
		// For example, "$a.b[0]" compiles "a.b[0]" and descends from here; a key without the
		// leading ESC is looked up as a plain name.
		if( path.charAt(0) == Path.ESC ){
			return Path.compile(path.substring(1)).extactElement(this);
		}
		return super.getElement(path);
	}
	
	@Override
	public boolean isKeyCaseSensitive(){
		return keyCaseSensitive;
	}
	
	@Override
	protected JsonElement cloneElement(JsonElement element){
		return element.clone();
	}
	
	@Override
	public JsonObject clone() {
		return (JsonObject)super.clone();
	}
	
	@Override
	public JsonObject putElement( JsonElement element ){
		return (JsonObject)super.putElement(element);
	}
	
	@Override
	public JsonObject putElement( String name , Object object ){
		// The value is wrapped by JsonElement.valueOf and then stored through the typed
		// putElement, so callers can chain calls on the returned JsonObject.
		return putElement(JsonElement.valueOf(name, object));
	}
}
