/*
 * Grants access to URI paths by comparing a path string with a pattern in one of five modes:
 * prefix, suffix, substring, wildcard or regular expression. The id can carry both the pattern and
 * the mode, written as pattern#mode. Wildcard and regex forms are compiled on first use and
 * cleared again by setPattern. Uri wraps the path to be checked and is built from a plain string
 * or from a servlet request. Action checks come from the base class.
 */
package com.velvora.are.security.acl.privilege;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.StringX.WildcardPattern;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * 基于URI的权限定义。
 *
 */
public class UriPrivilege extends AbstractPrivilege<UriPrivilege.Uri>{
	
	private String pattern = null;	//匹配表达式
	private int matchMode = 0;		//匹配模式：0-前缀匹配(默认)；1-后缀匹配；2-包含匹配；3-通配符匹配；4-正则表达式匹配
	private WildcardPattern wp = null;
	private Pattern rp = null;
	
	/**
	 * 构造访问控制的权限，设定权限ID.<br>
	 * @param id
	 */
	public UriPrivilege(String id){
		super(id);
		initPatternAndMatchModeById();
	}
	
	/**
	 * 初始化访问控制的权限，设定匹配的URI表达式
	 * @param id 权限ID
	 * @param pattern 匹配表达式
	 */
	public UriPrivilege(String id,String pattern){
		super(id);
		this.pattern = pattern;
	}
	
	/**
	 * 初始化访问控制的权限，设定匹配的URI表达式及匹配模式
	 * @param id 权限ID
	 * @param pattern 匹配表达式
	 * @param mode 匹配模式
	 */
	public UriPrivilege(String id,String pattern,int mode){
		super(id);
		this.pattern = pattern;
		this.matchMode = mode;
	}
	
	/**
	 * 根据权限ID初始化pattern及matchMode属性，ID中最后一个‘#’之后的部分为匹配模式
	 */
	private void initPatternAndMatchModeById(){
		String id = getId();
		if(id == null){
			return;
		}
		// lastIndexOf keeps any earlier '#' inside the pattern; for example, "/app/a#b#2" gives
		// pattern "/app/a#b" and mode 2 (substring).
		int p = id.lastIndexOf('#');
		if(p >= 0){
			setPattern(id.substring(0, p));
			String m = id.substring(p + 1);
			try{
				// The suffix is expected to be a mode number from 0 to 4.
				int pm = Integer.parseInt(m);
				if(pm < 0 || pm > 4){
					AREException.error("pattern mode only allow 0-4");
				}
				setMatchMode(pm);
			}catch(Exception ex){
				// The pattern is already set at this point, so an id such as "/app#x" keeps
				// pattern "/app" and the default mode 0 (prefix), and only a warning is logged.
				ARE.getLog(this.getClass()).warn("Invalid pattern mode: " + m, ex);
			}
		}else{
			// With no '#', the whole id is the pattern and the mode stays at prefix matching.
			setPattern(id);
		}
	}

	/**
	 * 设置匹配的URI表达式
	 * @param pattern 匹配表达式
	 */
	public void setPattern(String pattern){
		this.pattern = pattern;
		//清除之前编译的表达式，以便按新的表达式重新编译
		this.wp = null;
		this.rp = null;
	}
	
	/**
	 * 获取匹配的URI表达式
	 * @return pattern 匹配表达式
	 */
	public String getPattern(){
		return pattern;
	}
	
	/**
	 * 获取匹配模式。
	 * @return
	 */
	public int getMatchMode(){
		return matchMode;
	}

	/**
	 * 设置匹配模式。
	 * @param matchMode 见 {@link #matchMode}
	 */
	public void setMatchMode(int matchMode){
		this.matchMode = matchMode;
	}
	
	@Override
	protected boolean resourceMatch(Uri resource) {
		String p = null;
		if(wp == null){
			wp = StringX.compileWildcard(StringX.isEmpty(pattern) ? getId() : pattern,true);
		}
		if(resource == null || (p = resource.getPath()) == null){
			return false;
		}else if(matchMode == 0){
			// Mode 0 example: pattern "/myapp/admin" accepts "/myapp/admin/users" but rejects
			// "/myapp/user".
			return p.startsWith(pattern);
		}else if(matchMode == 1){
			return p.endsWith(pattern);
		}else if(matchMode == 2){
			// Mode 2 accepts the pattern anywhere in the path; "admin" matches
			// "/myapp/admin/list".
			return p.indexOf(pattern) >= 0;
		}else if(matchMode == 3){
			if(wp == null){
				wp = StringX.compileWildcard(pattern);
			}
			return wp.match(p);
		}else if(matchMode == 4){
			if(rp == null){
				rp = Pattern.compile(pattern);
			}
			// matches() requires the whole path to fit the regex; a match on only part of the path
			// is not enough.
			return rp.matcher(p).matches();
		}else{
			// Any mode outside 0 to 4 denies every path.
			return false;
		}
	}

	/**
	 * 资源的URI信息封装
	 *
	 */
	public static class Uri{
		private String path = null;

		/**
		 * The constructor is protected, so code outside this package and its subclasses gets Uri
		 * instances from the static resource methods.
		 */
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

	/**
	 * 基于指定的 URI 构造资源的URI信息封装
	 * @param resourcePath
	 * @return
	 */
	public static Uri resource(String resourcePath){
		return new Uri(resourcePath);
	}

	/**
	 * 从 request 中获取 uri 信息构造资源的 URI 信息封装
	 * @param request
	 * @return
	 */
	public static Uri resource(HttpServletRequest request){
		String pathInfo = request.getPathInfo();
		// Joins context path, servlet path and path info; "/myapp" + "/menu" + "/list" gives
		// "/myapp/menu/list", and a null path info adds nothing.
		String path = request.getContextPath() + request.getServletPath() + (pathInfo == null ? "" : pathInfo);
		return new Uri(path);
	}
}
