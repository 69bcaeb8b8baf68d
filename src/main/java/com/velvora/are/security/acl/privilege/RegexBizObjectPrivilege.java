/*
 * Adds per-attribute regular expressions to the class check of BizObjectPrivilege. objectMatch
 * succeeds only when every configured attribute fully matches its expression. Expressions are
 * compiled from a Json or a string map each time setAttributePattern is called, so an invalid
 * expression fails there with PatternSyntaxException.
 */
package com.velvora.are.security.acl.privilege;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegexBizObjectPrivilege extends BizObjectPrivilege {

	private Json attributePattern = null;
	private LinkedHashMap<String, Pattern> patterns = new LinkedHashMap<>();
	private boolean emptyAsMatch = false;
	
	public RegexBizObjectPrivilege(String id) {
		super(id);
	}
	
	public RegexBizObjectPrivilege(String id, String... privilegeActions) {
		super(id, privilegeActions);
	}
	
	/**
	 * 控制如果Object对应属性未配置或为空时，是否与Pattern部分放行，默认为false（不放行）
	 */
	public boolean isEmptyAsMatch() {
		return emptyAsMatch;
	}

	public void setEmptyAsMatch(boolean emptyAsMatch) {
		this.emptyAsMatch = emptyAsMatch;
	}

	public void setAttributePattern(String pattern){
		Json json = Json.createObject();
		if (pattern != null){
			Map<String, String> pa = StringX.parseMap(pattern);
			json.putAll(pa);
		}
		setAttributePattern(json);
	}
	
	public void setAttributePattern(Json pattern){
		attributePattern = pattern;
		compilePattern();
	}
	
	public Json getAttributePattern(){
		return attributePattern;
	}
	
	private void compilePattern(){
		patterns.clear();
		if (attributePattern != null && attributePattern.size() > 0){
			for (JsonElement e : attributePattern.elementList()){
				String v = e.getString();
				// A null value compiles to ".*", which accepts any non-empty attribute value.
				patterns.put(e.getName(), v == null ? Pattern.compile(".*") : Pattern.compile(v));
			}
		}
	}
	
	@Override
	protected boolean objectMatch(BizObject object) {
		if (patterns == null || patterns.size() == 0)
			return true;
		
		boolean matched = true;
		for (Map.Entry<String, Pattern> entry : patterns.entrySet()){
			String value = object.getString(entry.getKey());
			if (StringX.isEmpty(value) ? ! emptyAsMatch
					: ! entry.getValue().matcher(value).matches()) {
				matched = false;
				break;
			}
		}
		
		return matched;
	}

}
