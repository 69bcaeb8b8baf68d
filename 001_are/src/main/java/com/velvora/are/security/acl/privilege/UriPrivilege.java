/*
 * Grants access to request paths that match a pattern under one of five modes: prefix, suffix,
 * substring, wildcard or regular expression. The pattern and mode come from the constructor
 * arguments or from an id of the form pattern#mode. resourceMatch applies them to the path of a
 * Uri built by the static resource factories.
 */
package com.velvora.are.security.acl.privilege;

import com.velvora.are.ARE;
import com.velvora.are.bm.BizException;
import com.velvora.are.lang.StringX;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class UriPrivilege extends AbstractPrivilege<UriPrivilege.Uri> {

	private String pattern = null;
	private int matchMode = 0;
	private StringX.WildcardPattern wp = null;
	private Pattern rp = null;
	
	/**
	 * ID格式为 pattern#mode，未指定mode时整个ID作为匹配表达式
	 * @param id
	 */
	public UriPrivilege(String id){
		super(id);
		initPatternAndMatchModeById();
	}
	
	/**
	 * 按照匹配表达式 pattern 进行匹配
	 * @param pattern
	 */
	public UriPrivilege(String id, String pattern){
		super(id);
		this.pattern = pattern;
	}
	
	/**
	 * 按照匹配表达式 pattern 进行匹配，并指定匹配规则 mode<br>
	 * @param pattern
	 * @param mode 可以使用如下取值：<br>
	 * 0：前缀匹配（缺省）<br>
	 * 1：后缀匹配<br>
	 * 2：包含匹配<br>
	 * 3：通配匹配<br>
	 * 4：正则匹配<br>
	 */
	public UriPrivilege(String id, String pattern, int mode){
		super(id);
		this.pattern = pattern;
		this.matchMode = mode;
	}
	
	private void initPatternAndMatchModeById(){
		String id = getId();
		if (id == null)
			return;
		
		// The last '#' splits the id, so "a#b#2" gives pattern "a#b" and mode 2. An id without '#'
		// becomes the whole pattern with mode 0.
		int sharpIndex = id.lastIndexOf('#');
		if (sharpIndex >= 0){
			setPattern(id.substring(0, sharpIndex));
			String m = id.substring(sharpIndex + 1);
			try {
				int pm = Integer.parseInt(m);
				if (pm < 0 || pm > 4)
					BizException.argumentError("pattern mode only allow 0-4");
				setMatchMode(pm);
			} catch (Exception ex){
				ARE.getLog(getClass()).warn("Invalid pattern mode: " + m, ex);
			}
		} else {
			setPattern(id);
		}
	}
	
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}
	
	public int getMatchMode() {
		return matchMode;
	}

	public void setMatchMode(int matchMode) {
		this.matchMode = matchMode;
	}

	@Override
	protected boolean resourceMatch(Uri resource) {
		String path = null;
		if (wp == null)
			wp = StringX.compileWildcard(StringX.isEmpty(pattern) ? getId() : pattern, true);
		
		if (resource != null && (path = resource.getPath()) != null){
			if (matchMode == 0)
				return path.startsWith(pattern);
			
			if (matchMode == 1)
				return path.endsWith(pattern);
			
			if (matchMode == 2)
				return path.indexOf(pattern) >= 0;
			
			if (matchMode == 3){
				if (wp == null)
					wp = StringX.compileWildcard(pattern);
				return wp.match(path);
			}
			if (matchMode == 4){
				// The regular expression is compiled on first use and reused after that. matches()
				// requires the whole path to fit, so "/a" does not match "/a/b".
				if (rp == null)
					rp = Pattern.compile(pattern);
				return rp.matcher(path).matches();
			}
			return false;
		} else {
			return false;
		}
	}

	public static class Uri {
		
		private String path = null;
		
		protected Uri(String path){
			this.path = path;
		}

		public String getPath() {
			return path;
		}

		@Override
		public String toString() {
			return "PATH: " + path;
		}
		
	}
	
	public static Uri resource(String resourcePath){
		return new Uri(resourcePath);
	}
	
	public static Uri resource(HttpServletRequest request){
		return new Uri(request.getRequestURI());
	}
}
