/*
 * Holds a privilege's id, descriptive fields, scope and allowed action names, and decides whether
 * a resource and a set of actions fall within it. Action names are compiled into wildcard patterns
 * the first time they are checked. setActions, or a change of case sensitivity, clears the
 * compiled patterns so they are rebuilt. Resource checks are left to subclasses through
 * resourceMatch. match needs both checks to pass and treats any exception as no match. Equality
 * and hashing use the id alone.
 */
package com.velvora.are.security.acl.privilege;

import com.velvora.are.lang.StringX;
import com.velvora.are.lang.StringX.WildcardPattern;
import com.velvora.are.security.acl.Privilege;
import com.velvora.are.security.acl.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限（{@link Privilege}）的抽象实现。
 *
 * @param <R>
 */
public abstract class AbstractPrivilege<R> implements Privilege<R>{
	
	//ID
	private String id = null;
	//权限名
	private String name = null;
	//权限描述
	private String describe = null;
	//数据范围
	private Scope scope = Scope.SERVICE;
	//可执行的动作列表，动作可以采用通配符
	private String[] actions = null;
	//动作是否区分大小写
	private boolean actionCaseSensitive = false;
	//动作描述的表达式，在{@link #actions} 设置后被初始化
	private WildcardPattern[] actionPatterns = null;

	/**
	 * 构造访问控制的权限，设定权限ID。<br>
	 * 该构造将默认所有动作都可执行。且动作不区分大小写。
	 * @param id
	 */
	public AbstractPrivilege(String id){
		this.id = id;
	}
	
	/**
	 * 初始化访问控制的权限，设定是否区分动作名大小写及允许执行的动作列表。
	 * @param id 权限ID
	 * @param caseSensitive 是否大小写敏感
	 * @param actions 允许的动作列表，若希望允许所有的动作可执行，应当传入空的列表。
	 */
	public AbstractPrivilege(String id,boolean caseSensitive,String... actions){
		this.id = id;
		this.actionCaseSensitive = caseSensitive;
		this.actions = actions;
	}
	
	/**
	 * 将允许的动作列表 {@link #actions} 编译为一组动作匹配表达式 {@link #actionPatterns}，
	 * 以便后续执行更高效的动作判定。
	 */
	protected final void initActionPattern(){
		//若未对允许的动作执行列表做任何设置，则认为对所有的动作都可执行。
		if(actions == null || actions.length == 0){
			// An unset or empty action list compiles to the single ANY pattern, so every action is
			// allowed.
			actionPatterns = new WildcardPattern[]{WildcardPattern.ANY};
			return;
		}
		List<WildcardPattern> l = new ArrayList<WildcardPattern>();
		WildcardPattern w;
		for(int i=0; i < actions.length; i++){
			w = StringX.compileWildcard(actions[i], actionCaseSensitive);
			// Once any action compiles to ANY, the other patterns add nothing, so the result
			// collapses to that one pattern and the loop stops.
			if(w == WildcardPattern.ANY){
				actionPatterns = new WildcardPattern[]{w};
				break;
			}
			l.add(w);
		}
		// Still null only when no action produced ANY, so the collected patterns are used.
		if(actionPatterns == null){
			actionPatterns = l.toArray(new WildcardPattern[l.size()]);
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name){
		this.name = name;
	}

	@Override
	public String getDescription() {
		return describe;
	}

	@Override
	public void setDescription(String describe) {
		this.describe = describe;
	}

	@Override
	public Scope getScope() {
		return scope;
	}

	@Override
	public void setScope(Scope scope) {
		this.scope = scope;
	}

	@Override
	public String[] getActions() {
		return actions;
	}

	@Override
	public void setActions(String... actions) {
		this.actions = actions;
		//清除设置的动作匹配表达式，在后续的动作权限校正过程中这些表达式被重新建立。
		this.actionPatterns = null;
	}
	
	/**
	 * 动作名是否区分大小写，默认不区分。
	 * @return
	 */
	public boolean isActionCaseSensitive(){
		return actionCaseSensitive;
	}
	
	/**
	 * 设置动作名是否区分大小写
	 * @param caseSensitive
	 */
	public void setActionCaseSensitive(boolean caseSensitive){
		if(caseSensitive != actionCaseSensitive){
			actionCaseSensitive = caseSensitive;
			//清除设置的动作匹配表达式，在后续的动作权限校正过程中这些表达式被重新建立。
			this.actionPatterns = null;
		}
	}

	@Override
	public boolean match(R resource, String... actions) {
		try{
			// Actions are checked first; because of short-circuiting, resourceMatch runs only when
			// every action passes.
			return actionsMatch(actions) && resourceMatch(resource);
		}catch(Exception ex){
			// Any exception, including one thrown by a subclass's resourceMatch, becomes a denial
			// rather than propagating.
			return false;
		}
	}

	/**
	 * 检验被校验的动作列表 <code>appActions</code>是否符合本权限 {@link #actionPatterns}<br>
	 * 校验原则为：<code>appActions</code>中任一动作名都和允许执行的动作列表 <code>actionPatterns</code>中的任一动作
	 * 模式匹配。
	 * @param	appActions 需要进行校验的动作列表
	 * @return	样本{@code appActions}都允许执行则返回{@code true}；{@code appActions}中任一动作不允许执行则返回{@code false}。
	 */
	protected final boolean actionsMatch(String... appActions){
		if(actionPatterns == null){
			initActionPattern();
		}
		// With no actions to check, only the resource decides the result.
		if(appActions == null || appActions.length == 0){
			return true;
		}
		boolean matched = false;
		int i = 0;
		for(; i < appActions.length; i++){
			// Blank action names are skipped and never cause a denial.
			if(StringX.isEmpty(appActions[i])){
				continue;
			}
			int m = -1;
			//匹配所有的权限动作规则，以确定当前动作 appActions[i]是否和某一条动作规则匹配。
			while(++m < actionPatterns.length && !(matched = actionPatterns[m].match(appActions[i]))){
			}
			// Example: patterns [query, lookup] and actions (query, delete). query matches at m=0,
			// delete matches no pattern, matched is false, and the loop stops, returning false.
			if(!matched){
				break;
			}
		}
		//结论：所有动作在权限动作规则列表中都能找到匹配的规则，意味着这组动作样本都可以执行，matched=true。
		//否则 i 小于列表长度，部分或全部动作都不允许执行，matched=false。
		return matched;
	}
	
	@Override
	public boolean equals(Object obj){
		// Compares ids against any Privilege, not only this class, so two privilege types with the
		// same id are equal.
		return (obj != null)
				&& (obj instanceof Privilege<?>)
				&& (this.getId().equals(((Privilege<?>)obj).getId()));
	}

	@Override
	public int hashCode(){
		String i = this.getId();
		// A null id hashes to 0.
		return i == null ? 0 : i.hashCode();
	}
	
	/**
	 * 校验指定的 {@code resourceObject}符合当前权限所允许的资源范围。<br>
	 * 子类在实现校验时可以根据资源自身的特征以及{@link #id}、{@link #actions}等实现自定义的逻辑，
	 * 只要满足接口的规则。
	 * @param resourceObject 需要校验的资源对象
	 * @return 若 {@code resourceObject} 在当前权限圈定的范围内，则返回{@code true}，否则返回{@code false}。
	 */
	protected abstract boolean resourceMatch(R resourceObject);
}
