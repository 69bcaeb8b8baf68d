package com.velvora.are.jbo;

import com.velvora.are.security.acl.ACL;

import java.util.Arrays;

/**
 * 命名查询
 * 
 *
 */
public class NamedBizObjectQuery {
	private String name;
	private String label;
	private String query;
	/**
	 * Stays null until setSubquerys is called; getQuery then falls back to query.
	 */
	private Subquery[] subquerys = null;

	/**
	 * 构造函数
	 * @param name 命名查询名称
	 * @param query 查询条件语句
	 */
	public NamedBizObjectQuery(String name,String query) {
		this.name = name;
		this.query = query;
	}

	/**
	 * 构造函数
	 * @param name 命名查询名称
	 * @param label 命名查询标签
	 * @param query 查询条件语句
	 */
	public NamedBizObjectQuery(String name,String label, String query) {
		this.name = name;
		this.label = label;
		this.query = query;
	}

	/**
	 * 获得命名查询名称
	 * @return 名称
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 获得命名查询标签
	 * @return 标签
	 */
	public String getLabel() {
		// With no label set, the name doubles as the label.
		return (this.label == null)?this.getName():this.label;
	}

	/**
	 * 设置子命名查询
	 * @param subquerys 自命名查询数组
	 */
	public void setSubquerys(Subquery[] subquerys) {
		this.subquerys = subquerys;
		if (this.subquerys != null) {
			// Sorts the caller's array in place, ascending by scope, so getQuery tries the lowest
			// scope first.
			Arrays.sort(this.subquerys, (first, second) -> first.getScope()- second.getScope());
		}

	}

	/**
	 * 获得查询条件语句
	 * @return 查询条件
	 */
	public String getQuery() {
		// When subqueries exist, query is ignored. The result is the first subquery, in scope
		// order, whose name the current user holds as a privilege id (ACL.hasPrivilege). It is
		// null if none passes.
		if(this.subquerys != null && this.subquerys.length > 0) {
			String q = null;
			for(int i=0;i<this.subquerys.length;i++) {
				if(ACL.hasPrivilege(this.subquerys[i].getName())) {
					q = this.subquerys[i].getQuery();
					break;
				}
			}
			return q;
		}
		return this.query;
	}
	
	/**
	 * 子命名查询
	 * 
	 *
	 */
	public static class Subquery {
		private String name;
		private int scope = 0;
		private String query = null;

		public Subquery(String name, int level, String query) {
			this.name = name;
			this.scope = level;
			this.query = query;
		}

		public String getName() {
			return this.name;
		}

		public int getScope() {
			return this.scope;
		}

		public String getQuery() {
			return this.query;
		}

		public String toString() {
			return this.name+",,"+this.query;
		}
	}

}
