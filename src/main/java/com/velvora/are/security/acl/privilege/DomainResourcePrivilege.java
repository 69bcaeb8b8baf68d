package com.velvora.are.security.acl.privilege;

import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.StringX.WildcardPattern;

/**
 * 域资源权限（{@link Privilege}）的抽象实现。<br>
 * 域是对一组相关业务对象的分类，域之间通常独立。例如表/视图为数据持有对象，可以按数据的持有者进行归类，
 * 如：用户域、角色域、菜单域等。域资源权限中域名和动作的描述方式请参考 {@link #getNamePattern()}
 * @see AbstractPrivilege
 * @param <R> 资源类型。
 */
public abstract class DomainResourcePrivilege<R> extends AbstractPrivilege<R>{

	//资源路径表达式，子类可以根据自定义的规则解析该表达式以实现子类资源定位逻辑的初始化。
	private String namePattern = null;
	//解析出来的资源路径名字段，每个元素和路径中的一个字段逐一匹配。
	//子类实现的资源解析逻辑应当和该字段的初始化逻辑保持一致。
	//即获取到的资源路径名长度和 resourcePattern.length保持一致，且每个路径名段都和 resourcePattern中
	//的表达式逐一能匹配才算定位到了正确的资源。
	protected WildcardPattern[] resourcePattern = null;
	/**
	 * Resource names are case-sensitive by default, while actions are not.
	 */
	private boolean nameCaseSensitive = true;
	
	
	/**
	 * 构造访问控制的权限，设定权限ID.<br>
	 * 该构造将默认所有资源都可访问，且所有动作都可执行，资源路径区分大小写，动作不区分大小写。
	 * <p>
	 * 权限表达式 ID 中可以包含动作集，对该权限允许的动作以‘#’分割置于ID的尾部，而中间部分为资源范围的表达式。
	 * 表达式规则详见 {@link #setNamePattern} 说明及 {@link AbstractPrivilege#AbstractPrivilege(String)} 说明。
	 * </p>
	 * <code>
	 * 示例：myapp.user.query#query,lookup
	 * </code>
	 * @param id
	 */
	public DomainResourcePrivilege(String id) {
		super(id);
		// Runs after super so that getId already returns the id.
		initPatternAndActionsById();
	}

	/**
	 * 初始化访问控制的权限，设定是否区分资源路径大小写，是否区分动作大小写，以及允许执行的动作列表。
	 * <code>pathPattern</code>中的资源范围可以用通配符描述，通配符规则详见{@link WildcardPattern}。
	 * 若希望允许所有的动作可执行，应当传入空的动作列表。
	 * <p>
	 * 资源路径名规则详见{@link #setNamePattern}描述规则。
	 * </p>
	 * <code>
	 * 示例：new HttpModulePrivilege("myapp.user.query","myapp.task.*",true,true,"query");<br>
	 * 表示该权限对资源路径为 <code>myapp.task.*</code> 的资源可以执行action为 query 的动作
	 * </code>
	 * @param id 权限ID
	 * @param pathPattern 资源路径表达式
	 * @param nameCaseSensitive 资源路径名是否大小写敏感
	 * @param actionCaseSensitive 动作是否大小写敏感
	 * @param actions 允许的动作列表，若希望允许所有的动作可执行，应当传入空的列表。
	 */
	public DomainResourcePrivilege(String id,String pathPattern,boolean nameCaseSensitive ,boolean actionCaseSensitive, String... actions) {
		super(id, actionCaseSensitive, actions);
		this.nameCaseSensitive = nameCaseSensitive;
		setNamePattern(pathPattern);
	}
	
	/**
	 * 根据权限ID中包含的动作集及路径表达式初始化权限要执行的动作列表。
	 * <code>
	 * 示例：myapp.user.query#query,lookup<br>
	 * 中的#之后部分为权限的动作描述。此时表示只允许 action 为 query 和 lookup 的动作。
	 * </code>
	 */
	private void initPatternAndActionsById(){
		String id = this.getId();
		if(id == null){
			return;
		}
		// The first '#' splits the id: "myapp.user.query#query,lookup" gives pattern
		// "myapp.user.query" and actions {"query","lookup"}.
		int p = id.indexOf('#');
		if(p >= 0){
			//权限ID中'#'之前的部分为资源描述，后面部分为动作描述
			setNamePattern(id.substring(0, p));
			setActions(id.substring(p + 1).split(","));
		}else{
			setNamePattern(id);
		}
	}
	
	/**
	 * 根据路径表达式{@link #namePattern}初始化参与匹配的资源路径名集合。<br>
	 * 若构造时未给定路径表达式，则使用权限ID作为表达式。
	 * 否则使用路径表达式进行初始化。{@link #resourcePattern}将被初始化为一组
	 * 通配符表达式列表。
	 */
	private void initNamePattern(){
		//若路径表达式为空或近构造时还未设置路径表达式，则默认使用权限ID作为路径表达式
		if(namePattern == null){
			// With a null pattern the whole id is used, including any '#' part.
			namePattern = this.getId();
		}
		// Splits on a literal dot: "*.user.data_rights" gives three segments, each compiled alone.
		// String.split drops trailing empty segments, so "a.b." gives two.
		String[] domains = namePattern.split("\\.");
		this.resourcePattern = new WildcardPattern[domains.length];
		for(int i=0; i < domains.length; i++){
			this.resourcePattern[i] = StringX.compileWildcard(domains[i], nameCaseSensitive);
		}
	}

	/**
	 * 权限对应的资源路径表达式。<br>
	 * 示例：
	 * <code>
	 * myapp.user.*<br>
	 * 表示当前应用的用户域。当前应用的指定资源<br>
	 * myapp2.menu.menu_names<br>
	 * 为应用名称为myapp2的应用的菜单域菜单组menu_names<br>
	 * *.user.data_rights * 表示任何应用的用户域资源data_rights<br>
	 * </code>
	 * 该示例表明资源路径名由'.'分割，权限定义和应用的资源匹配时通过上述简单的通配符匹配。
	 * @return
	 */
	public String getNamePattern(){
		return namePattern;
	}
	
	/**
	 * 设置资源路径表达式。
	 * 设置后清除之前初始化的路径名匹配表达式 {@link #resourcePattern} ，以便后续执行资源范围校验时重新使用新的路径名表达式。
	 * @param namePattern 路径表达式
	 */
	public void setNamePattern(String namePattern){
		this.namePattern = namePattern;
		//清除之前的路径名匹配表达式
		this.resourcePattern = null;
	}
	
	/**
	 * 资源路径名是否区分大小写，默认为区分。
	 * @return
	 */
	public boolean isNameCaseSensitive() {
		return nameCaseSensitive;
	}

	/**
	 * 设置资源路径名是否区分大小写
	 * @param caseSensitive
	 */
	public void setNameCaseSensitive(boolean caseSensitive) {
		if(caseSensitive != nameCaseSensitive){
			this.nameCaseSensitive = caseSensitive;
			//清除资源路径名匹配表达式
			this.resourcePattern = null;
		}
	}

	@Override
	protected boolean resourceMatch(R resourceObject) {		
		if(resourceObject == null){
			return false;
		}
		//解析资源的权限路径名，该名称规则的定义应当和上面的路径表达式规则保持一致。
		//否则在资源匹配的过程中会出现路径段数量不对应，导致匹配失败。
		String[] name = null;
		// A null or empty name array never matches.
		if(ObjectX.empty((name = getResourceName(resourceObject)))){
			return false;
		}
		if(resourcePattern == null){
			//若未初始化的路径能表达式，在这里默认使用资源类型开始初始化匹配表达式
			initNamePattern();
		}
		
		//路径段数量不一致，权限不匹配
		int len = resourcePattern.length;
		// Segment counts must be equal. The default getResourceName yields one segment, so a
		// pattern like "myapp.user.*" with three segments never matches it.
		if(name.length != len){
			return false;
		}
		int i = -1;
		// Stops at the first mismatch, so i reaches len only when every segment matched.
		while(++i < len && resourcePattern[i].match(name[i])){
		}
		return i == len;
	}
	
	/**
	 * 解析当前要检验的资源对象 <code>resouceObject</code>的权限路径名。
	 * 下面的例子通过默认的{@link #toString()}实现将资源权路径名作为一个字段返回。
	 * 在这里开发者需要根据自身的资源的权限路径名规则实现资源路径名的解析逻辑，该解析逻辑遵循 {@link #namePattern} 的规则。
	 * @param resourceObject
	 * @return
	 */
	protected String[] getResourceName(R resourceObject){
		// The whole toString becomes a single segment. Subclasses split names to line up with the
		// pattern segments.
		return new String[]{resourceObject.toString()};
	}
}
