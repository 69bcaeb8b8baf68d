package com.velvora.are.jbo;

import com.velvora.are.lang.DataElement;

import java.util.List;

/**
 * 命名查询服务
 * 
 *
 */
public class NamedQueryService {
	/**
	 * Every method delegates to this service. It passes this.query.getQuery(), resolved anew on
	 * each call.
	 */
	private BizObjectService bos = null;
	/**
	 * Because getQuery checks ACL.hasPrivilege, the same named query can give different statements
	 * for different callers. It can also give null.
	 */
	private NamedBizObjectQuery query = null;

	NamedQueryService(BizObjectService bos, NamedBizObjectQuery query) {
		this.bos = bos;
		this.query = query;
	}

	/**
	 * 根据数据元素参数顺序查询符合条件的业务对象
	 * @param tx 事务
	 * @param limit 查询区间
	 * @param parameter 参数
	 * @return 业务查询结果集
	 * @throws JBOException 失败
	 */
	public QueryResult findObjects(JBOTransaction tx, QueryResult.Limit limit,DataElement... parameter) throws JBOException {
		// Parameters are bound in the order given, matching the placeholders of whichever
		// statement getQuery selected.
		return this.bos.findObjects(tx,limit, this.query.getQuery(), parameter);
	}

	/**
	 * 根据数据元素参数顺序查询符合条件的业务对象并加锁 
	 * @param tx 事务
	 * @param limit 查询区间
	 * @param parameter 参数
	 * @return 业务查询结果集
	 * @throws JBOException 失败
	 */
	public QueryResult findObjectsForUpdate(JBOTransaction tx, QueryResult.Limit limit,DataElement... parameter) throws JBOException {
		// Same resolution as findObjects; only the locking variant of the service is used.
		return this.bos.findObjectsForUpdate(tx,limit, this.query.getQuery(), parameter);
	}

	/**
	 * 根据数据元素参数顺序查询符合条件的业务对象
	 * @param tx 事务
	 * @param limit 查询区间
	 * @param parameter 参数
	 * @return 业务查询结果集
	 * @throws JBOException 失败
	 */
	public QueryResult findObjects(JBOTransaction tx, QueryResult.Limit limit,List<DataElement> parameter) throws JBOException {
		return this.bos.findObjects(tx,limit, this.query.getQuery(), parameter);
	}

	/**
	 * 根据数据元素参数顺序查询符合条件的业务对象并加锁
	 * @param tx 事务
	 * @param limit 查询区间
	 * @param parameter 参数
	 * @return 业务查询结果集
	 * @throws JBOException 失败
	 */
	public QueryResult findObjectsForUpdate(JBOTransaction tx, QueryResult.Limit limit,List<DataElement> parameter) throws JBOException {
		return this.bos.findObjectsForUpdate(tx,limit, this.query.getQuery(), parameter);
	}
	
	/**
	 * 根据数据元素参数顺序查询单个方法业务对象
	 * @param tx 事务
	 * @param parameter 参数
	 * @return 单个有效业务对象
	 * @throws JBOException 失败
	 */
	public BizObject findObject(JBOTransaction tx, DataElement... parameter) throws JBOException {
		// The statement is chosen at call time, so a change in privilege between calls can pick a
		// different subquery.
		return this.bos.findObject(tx,this.query.getQuery(), parameter);
	}
	
	/**
	 * 根据数据元素参数顺序查询单个方法业务对象并加锁
	 * @param tx 事务
	 * @param parameter 参数
	 * @return 单个有效业务对象
	 * @throws JBOException 失败
	 */
	public BizObject findObjectForUpdate(JBOTransaction tx, DataElement... parameter) throws JBOException {
		return this.bos.findObjectForUpdate(tx, this.query.getQuery(), parameter);
	}
	
	/**
	 * 根据数据元素参数更新业务对象
	 * @param tx 事务 
	 * @param parameter 参数
	 * @return 更新的数量
	 * @throws JBOException 执行失败
	 */
	public int updateObjects(JBOTransaction tx, DataElement... parameter) throws JBOException {
		// The resolved statement is used for the update. The returned count is whatever the
		// service reports.
		return this.bos.updateObjects(tx, this.query.getQuery(), parameter);
	}
	
	/**
	 * 根据数据元素参数更新业务对象
	 * @param tx 事务
	 * @param parameter 参数
	 * @return 更新的数量
	 * @throws JBOException 执行失败
	 */
	public int updateObjects(JBOTransaction tx, List<DataElement> parameter) throws JBOException {
		return this.bos.updateObjects(tx, this.query.getQuery(), parameter);
	}
}
