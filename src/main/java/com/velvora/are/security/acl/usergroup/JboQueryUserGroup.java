/*
 * Decides user-group membership by running configured JBO statements against one business object
 * class, each bound with a "userId" parameter. The membership check runs the member query and
 * treats any returned row as membership. Adding runs the add statement once per user through the
 * factory. Removing runs the remove statement once per user inside one transaction. The class and
 * statements must be set through the setters before use.
 */
package com.velvora.are.security.acl.usergroup;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.StringX;

/**
 * Jbo查询用户组
 * 
 */
public class JboQueryUserGroup extends CachedUserGroup {

	private String bizObjectClass; // 业务查询对象
	/**
	 * Each of the three statements is bound only through a parameter named "userId", so its text
	 * must declare that name.
	 */
	private String query; // 成员查询语句
	private String addQuery; // 添加用户查询语句
	private String removeQuery; // 移除用户查询语句

	public JboQueryUserGroup(String id) {
		super(id);
	}

	public JboQueryUserGroup(String id, String name) {
		super(id, name);
	}

	@Override
	protected boolean isGroupMember(String userId) {
		try {
			BizObjectQuery q = JBOFactory.createBizObjectQuery(this.getBizObjectClass(), getQuery());
			q.setResultLimit(QueryResult.limit(4, 0, 1)); // 只查询一条记录即可
			// Any matching row means membership; a JBOException is logged at debug level and the
			// user counts as a non-member.
			return q.setParameter("userId", userId).getSingleResult(false) != null;
		} catch (JBOException e) {
			ARE.getLog(this.getClass()).debug(e);
		}
		return false;
	}

	@Override
	public boolean addGroupMember(String... users) {
		String ql = this.getAddQuery();
		// An empty add statement means adding is unsupported, so the method returns false without
		// querying.
		if (StringX.isEmpty(ql)) {
			ARE.getLog(this.getClass()).debug("Add user not support!");
			return false;
		}
		try {
			BizObjectQuery q = JBOFactory.createBizObjectQuery(this.getBizObjectClass(), ql);
			// The same query object is rebound and executed per user; an empty users array
			// executes nothing and still returns true.
			for (String u : users) {
				q.setParameter("userId", u);
				q.executeUpdate();
			}
			return true;
		} catch (JBOException e) {
			ARE.getLog().debug(e);
		}
		return false;
	}

	@Override
	public boolean removeGroupMember(String... users) {
		String ql = this.getRemoveQuery();
		if (StringX.isEmpty(ql)) {
			ARE.getLog(this.getClass()).debug("Remove user not support!");
			return false;
		}
		// Declared outside the try so the catch block can roll it back.
		JBOTransaction tx = null;
		try {
			tx = JBOFactory.createJBOTransaction();
			BizObjectQuery q = JBOFactory.getBizObjectManager(tx, this.getBizObjectClass()).createQuery(ql);
			for (String u : users) {
				q.setParameter("userId", u);
				q.executeUpdate();
			}
			// Committing only after every user is processed makes the removals all-or-nothing: a
			// failure rolls back earlier ones.
			tx.commit();
			return true;
		} catch (JBOException e) {
			ARE.getLog().debug(e);
			// tx stays null when creating the transaction itself failed, leaving nothing to roll
			// back.
			if (tx != null) {
				try {
					tx.rollback();
				} catch (JBOException e1) {
					ARE.getLog(this.getClass()).debug(e1);
				}
			}
		}
		return false;
	}

	/**
	 * @return the bizObjectClass
	 */
	public String getBizObjectClass() {
		return bizObjectClass;
	}

	/**
	 * @param bizObjectClass
	 *            the bizObjectClass to set
	 */
	public void setBizObjectClass(String bizObjectClass) {
		this.bizObjectClass = bizObjectClass;
	}

	/**
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * @param query
	 *            the query to set
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * @return the addQuery
	 */
	public String getAddQuery() {
		return addQuery;
	}

	/**
	 * @param addQuery
	 *            the addQuery to set
	 */
	public void setAddQuery(String addQuery) {
		this.addQuery = addQuery;
	}

	/**
	 * @return the removeQuery
	 */
	public String getRemoveQuery() {
		return removeQuery;
	}

	/**
	 * @param removeQuery
	 *            the removeQuery to set
	 */
	public void setRemoveQuery(String removeQuery) {
		this.removeQuery = removeQuery;
	}

}
