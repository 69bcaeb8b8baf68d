/*
 * Backs the cached user group with SQL statements on a named database. A user is a member when the
 * query, bound with the userId parameter, returns any row. Add and remove run their configured
 * statement once per id inside one transaction. An empty add or remove statement makes that
 * operation return false.
 */
package com.velvora.are.security.acl.usergroup;

import com.velvora.are.ARE;
import com.velvora.are.lang.StringX;
import com.velvora.are.sql.Connection;
import com.velvora.are.sql.Query;

import java.sql.SQLException;

public class SqlQueryUserGroup extends CachedUserGroup {

	private String database;	// 数据库标识
	private String query;	// 查询语句，参数为userId
	private String addQuery;	// 增加组内用户，参数为userId
	private String removeQuery;	// 移除组内用户，参数为userId
	
	public SqlQueryUserGroup(String id) {
        super(id);
    }

    public SqlQueryUserGroup(String id, String name) {
        super(id, name);
    }

    /**
     * Opens a new connection for each lookup. Any exception is logged at debug level and reported
     * as not a member, which CachedUserGroup then caches as a negative result.
     */
    @Override
	protected boolean isGroupMember(String userId) {
    	Connection conn = null;
    	Query q = null;
		try {
			conn = ARE.getDBConnection(getDatabase());
	    	q = conn.createQuery(getQuery());
			return q.setParameter("userId", userId).getRecordList().size() > 0;
		} catch (Exception e) {
			ARE.getLog().debug(e);
		} finally {
			// The query is closed before the connection on every path out of the try.
			if(q != null)
				q.close();
    		q = null;
			if(conn != null)
				try {
					conn.close();
				} catch (SQLException e) {
					ARE.getLog().debug(e);
				}
			conn = null;
		}
		return false;
	}
   
	@Override
	public boolean addGroupMember(String... users) {
		String ql = getAddQuery();
		if(StringX.isEmpty(ql)) {
			ARE.getLog(getClass()).debug("Add user not support!");
			return false;
		}
		
		boolean t = false;
		try(Connection conn = ARE.getDBConnection(getDatabase())) {
			// With autocommit off, an SQLException on any id rolls back the earlier updates in
			// this call, and the method returns false.
			conn.setAutoCommit(false);
			try(Query q = conn.createQuery(ql)) {
				for(String u : users) {
					// The same Query object is reused, with userId rebound for each id.
					q.setParameter("userId", u);
					q.executeUpdate();
				}
				conn.commit();
				t = true;
			} catch (SQLException e) {
				ARE.getLog().debug(e);
				conn.rollback();
			}
		} catch (SQLException e) {
			// A failure obtaining the connection or switching off autocommit is logged and leaves
			// the result false.
			ARE.getLog().debug(e);
		}
		return t;
	}
    
	@Override
	public boolean removeGroupMember(String... users) {
		String ql = getRemoveQuery();
		if(StringX.isEmpty(ql)) {
			ARE.getLog(getClass()).debug("Remove user not support!");
			return false;
		}
		
		// Follows the same transactional pattern as addGroupMember, using removeQuery.
		boolean t = false;
		try(Connection conn = ARE.getDBConnection(getDatabase())) {
			conn.setAutoCommit(false);
			try(Query q = conn.createQuery(ql)) {
				for(String u : users) {
					q.setParameter("userId", u);
					q.executeUpdate();
				}
				conn.commit();
				t = true;
			} catch (SQLException e) {
				ARE.getLog().debug(e);
				conn.rollback();
			}
		} catch (SQLException e) {
			ARE.getLog().debug(e);
		}
		return t;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getAddQuery() {
		return addQuery;
	}

	public void setAddQuery(String addQuery) {
		this.addQuery = addQuery;
	}

	public String getRemoveQuery() {
		return removeQuery;
	}

	public void setRemoveQuery(String removeQuery) {
		this.removeQuery = removeQuery;
	}
}
