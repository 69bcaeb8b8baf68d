package com.velvora.are.security.acl.privilege;

import com.velvora.are.lang.StringX;
import com.velvora.are.lang.StringX.WildcardPattern;

/**
 * 路径树资源权限的抽象实现。<br>
 * 属于资源范围由路径描述的权限，子类可以根据资源特性以及权限特定自定义资源的路径表达式。<br>
 * 该权限的路径表达式和资源的定位路径采用相同的格式，但由于资源定位时可以使用通配符，因此实现该权限的资源范围限定上可以达到灵活的控制；
 * 该类权限资源中可执行动作集构造是可选的。动作集同样支持通配符表达，具体见WildcardPattern的描述<br>
 * @see AbstractPrivilege
 * @param <R> 资源类型。
 */
public abstract class PathResourcePrivilege<R> extends AbstractPrivilege<R>{

	//资源路径表达式，子类可以根据自定义的规则解析该表达式以实现子类资源定位逻辑的初始化。
	private String pathPattern = null;
	//解析出来的父路径
	protected String parentPath = null;
	//解析出来的资源名
	protected WildcardPattern resourcePattern = null;
	/**
	 * Paths are case-sensitive by default, while actions are not.
	 */
	private boolean pathCaseSensitive = true;
	
	
	/**
	 * 构造访问控制的权限，设定权限ID.<br>
	 * 该构造将默认所有资源都可访问，且所有动作都可执行，资源路径区分大小写，动作不区分大小写。
	 * <p>
	 * 权限表达式 ID 中可以包含动作集，对该权限允许的动作以‘#’分割置于ID的尾部，而中间部分为资源范围的表达式。
	 * 表达式规则详见 {@link #setPathPattern} 说明及 {@link AbstractPrivilege#AbstractPrivilege(String)} 说明。
	 * </p>
	 * <code>
	 * 示例：/domain/mod1/action1,action2#action1,action2
	 * </code>
	 * @param id
	 */
	public PathResourcePrivilege(String id) {
		super(id);
		initPatternAndActionsById();
	}

	/**
	 * 初始化访问控制的权限，设定是否区分资源路径大小写，是否区分动作大小写，以及允许执行的动作列表。
	 * <code>pathPattern</code>中的资源范围可以用通配符描述，通配符规则详见{@link WildcardPattern}。<br>
	 * <b>对于该类权限，路径表达式 pathPattern 中的最后一个字段为资源字段，其它为父路径字段</b><br>
	 * <p>
	 * 若希望允许所有的动作可执行，应当传入空的动作列表。
	 * </p>
	 * <code>
	 * 示例：new HttpModulePrivilege("myapp.user.query","myapp.task.*",true,true,"query");<br>
	 * 表示该权限对资源路径为 <code>myapp.task.*</code> 的资源可以执行action为 query 的动作
	 * </code>
	 * @param id 权限ID
	 * @param pathPattern 资源路径表达式
	 * @param pathCaseSensitive 资源路径是否大小写敏感
	 * @param actionCaseSensitive 动作是否大小写敏感
	 * @param actions 允许的动作列表，若希望允许所有的动作可执行，应当传入空的列表。
	 */
	public PathResourcePrivilege(String id,String pathPattern,boolean pathCaseSensitive ,boolean actionCaseSensitive, String... actions) {
		super(id, actionCaseSensitive, actions);
		this.pathCaseSensitive = pathCaseSensitive;
		setPathPattern(pathPattern);
	}
	
	/**
	 * 根据权限ID中包含的动作集及路径表达式初始化权限要执行的动作列表。
	 * <code>
	 * 示例：myapp.modulle1.ID#query,lookup<br>
	 * 中的#之后部分为权限的动作描述。此时表示只允许 action 为 query 和 lookup 的动作。
	 * </code>
	 */
	private void initPatternAndActionsById(){
		String id = this.getId();
		if(id == null){
			return;
		}
		// The first '#' splits the id: "/domain/mod1/res#query,lookup" gives pattern
		// "/domain/mod1/res" and actions {"query","lookup"}.
		int p = id.indexOf('#');
		if(p >= 0){
			//权限ID中'#'之前的部分为资源描述，后面部分为动作描述
			setPathPattern(id.substring(0, p));
			setActions(id.substring(p + 1).split(","));
		}else{
			setPathPattern(id);
		}
	}
	
	/**
	 * 根据路径表达式{@link #pathPattern}初始化参与匹配的资源的父路径和路径名。<br>
	 * 若构造时未给定路径表达式，则使用权限ID作为表达式。
	 * 否则使用路径表达式进行初始化：最后一个字段之前的为父路径，最后一个字段为路径名。<br>
	 * 父路径按字符串比较，资源名按通配符表达式匹配；
	 * 假设路径属性为：/part1/part2/part3<br>
	 * 则 父路径 为：/part1/part2 resourcepattern 为：part3 <br>
	 */
	private void initPathPattern(){
		//若路径表达式为空或近构造时还未设置路径表达式，则默认使用权限ID作为路径表达式
		if(pathPattern == null){
			pathPattern = this.getId();
		}
		// "/part1/part2/part3" gives parent "/part1/part2" and name "part3". Without any '/', the
		// parent is "".
		int p = pathPattern.lastIndexOf('/');
		String r = null;
		if(p != -1){
			parentPath = this.pathPattern.substring(0, p);
			r = pathPattern.substring(p + 1);
		}else{
			parentPath = "";
			r = pathPattern;
		}
		// An empty last segment matches any name, so "/a/" accepts every resource directly under
		// "/a".
		resourcePattern = StringX.isEmpty(r) ? WildcardPattern.ANY : StringX.compileWildcard(r, this.pathCaseSensitive);
	}

	/**
	 * 权限对应的资源的路径表达式。<br>
	 * 路径以'/'分割，最后一个字段为资源名，其余部分为父路径。
	 * @return
	 */
	public String getPathPattern(){
		return pathPattern;
	}
	
	/**
	 * 设置资源路径表达式。<br>
	 * 设置后清除之前初始化的路径名匹配表达式 {@link #resourcePattern} ，以便后续执行资源范围校验时重新使用新的路径名表达式。
	 * @param pathPattern 路径表达式
	 */
	public void setPathPattern(String pathPattern){
		// A null parentPath marks the pattern as uncompiled. initPathPattern rebuilds parentPath
		// and resourcePattern together.
		this.pathPattern = pathPattern;
		//清除之前的路径名匹配表达式
		this.parentPath = null;
	}
	
	/**
	 * 资源路径名是否区分大小写，默认为区分。
	 * @return
	 */
	public boolean isPathCaseSensitive() {
		return pathCaseSensitive;
	}

	/**
	 * 设置资源路径名是否区分大小写
	 * @param caseSensitive
	 */
	public void setPathCaseSensitive(boolean caseSensitive) {
		if(caseSensitive != pathCaseSensitive){
			this.pathCaseSensitive = caseSensitive;
			//清除资源路径名匹配表达式
			this.parentPath = null;
		}
	}

	@Override
	protected boolean resourceMatch(R resourceObject) {
		if(resourceObject == null){
			return false;
		}
		//解析资源的权限路径名，该名称规则的定义应当和上面的路径表达式规则保持一致。
		//否则在资源匹配的过程中会出现路径段数量不对应，导致匹配失败。
		String path = null;
		if(StringX.isEmpty( (path = getResourcePath(resourceObject)) )){
			return false;
		}
		String parent = null;
		String resourceName = null;
		// The resource path is split at its last '/' in the same way as the pattern, so parents
		// compare one to one.
		int p = path.lastIndexOf('/');
		if(p != -1){
			parent = path.substring(0, p);
			resourceName = path.substring(p + 1);
		}else{
			parent = "";
			resourceName = path;
		}
		
		if(parentPath == null){
			initPathPattern();
		}
		
		if(resourceName == null){
			resourceName = "";
		}

		//校验父路径名及资源名
		return parentMatch(parent) && nameMatch(resourceName);
	}
	
	/**
	 * 判定参数中的资源对象的路径是否和权限表达式对应的路径一致
	 * @param parentPath
	 * @return
	 */
	protected boolean parentMatch(String parentPath){
		return pathCaseSensitive ? this.parentPath.equals(parentPath) : this.parentPath.equalsIgnoreCase(parentPath);
	}
	
	/**
	 * 判定参数中的资源的路径和权限的资源匹配模式是否匹配
	 * @param resourceName
	 * @return
	 */
	protected boolean nameMatch(String resourceName){
		return resourcePattern.match(resourceName);
	}
	
	/**
	 * 解析当前要检验的资源对象 <code>resouceObject</code>的权限路径。
	 * <p>
	 * 在这里开发者需要根据自身的资源的权限路径规则实现资源路径的解析逻辑。
	 * </p>
	 * @param resourceObject
	 * @return
	 */
	protected abstract String getResourcePath(R resourceObject);
}
