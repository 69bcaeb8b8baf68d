package com.velvora.are.jbo;

import com.velvora.are.lang.OperationContext;
import com.velvora.are.sql.Connection;

/**
 * 事务接口
 * 
 *
 */
public interface JBOTransaction {
	
	/**
	 * Placeholder for "no transaction": every method reports through JBOException.error, each with
	 * its own code.
	 */
	public static final JBOTransaction NO_TRANSACTION = new JBOTransaction() {
		public Connection getConnection(ShareTransaction shareObject) throws JBOException {
			JBOException.error(1315, "Transaction not support!");
			// Reached only if JBOException.error returns normally, so callers then get a null
			// connection.
			return null;
		}
		public void commit() throws JBOException {
			JBOException.error(1312,"Transaction not support!");			
		}
		public void rollback() throws JBOException {
			JBOException.error(1313,"Transaction not support!");
		}
		public void join(ShareTransaction shareObject) throws JBOException{
			JBOException.error(1311, "Transaction not support!");
		}
	};

	/**
	 * 获得数据连接,如果事务没有连接则新创建
	 * @param shareObject 数据源标示
	 * @return Connction
	 * @throws JBOException 无相关数据源
	 */
	Connection getConnection(ShareTransaction shareObject) throws JBOException;
	
	/**
	 * 提交事务
	 * @throws JBOException 无相关数据源,或提交出错!
	 */
	void commit() throws JBOException;
	
	/**
	 * 回滚事务
	 * @throws JBOException 无相关数据源,或回滚出错!
	 */
	void rollback() throws JBOException;
	
	/**
	 * 加入其他数据源进行事务处理
	 * @param shareObject 数据源标示
	 * @throws JBOException 无相关数据源,或加入数据源失败!
	 */
	void join(ShareTransaction shareObject) throws JBOException;
	
	/**
	 * 获得用户的操作上下文信息
	 * @return 操作上下文信息
	 */
	default OperationContext getOperationContext() {
		// Returns null when no operation context is present, not an empty value.
		return OperationContext.getContext().orElse(null);
	}
}
