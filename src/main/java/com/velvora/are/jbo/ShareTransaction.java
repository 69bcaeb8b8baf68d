package com.velvora.are.jbo;

/**
 * 可加入事务的对象（如业务对象管理器）：事务据其数据库取得连接，并把自己交给它
 */
public interface ShareTransaction {

	/**
	 * @return 数据库（数据源）名
	 */
	String getDatabase();

	/**
	 * 加入事务，此后的操作使用事务的连接
	 * @param tx 事务，为null时退出事务
	 * @throws JBOException 已在另一个事务中
	 */
	void shareTransaction(JBOTransaction tx) throws JBOException;
}
