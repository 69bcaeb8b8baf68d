/*
 * Describes a query over a business object class: its condition, ordering and result cap as SQL
 * fragments. Execution is optional. The defaults for parameters, limits, getResultList and
 * executeUpdate throw, and implementations that can run a query override them. getSingleResult and
 * forEach are built on getResultList, so supplying that method alone gives all three.
 */
package com.velvora.are.jbo;

import com.velvora.are.lang.DataElement;

/**
 * 业务对象查询：对象类、条件表达式、排序表达式和结果上限；
 * 按JBO-QL创建的查询还可设置参数并执行（缺省为不支持）。
 */
public interface BizObjectQuery {
	/** 查询类型：select */
	int SELECT = 1;
	/** 查询类型：update */
	int UPDATE = 3;
	/** 查询类型：delete */
	int DELETE = 4;

	BizObjectClass getBizObjectClass();

	/**
	 * @return 条件表达式（SQL），无条件时为null
	 */
	String getQueryExpression();

	/**
	 * @return 排序表达式（SQL），不排序时为null
	 */
	String getOrderExpression();

	/**
	 * @return 结果的最大数量，0 表示不限
	 */
	int getMaxQueryResult();

	/**
	 * @return SELECT、UPDATE 或 DELETE
	 */
	default int getQueryType() {
		return SELECT;
	}

	/**
	 * 设置参数，按名称对应语句中的 :name
	 */
	default BizObjectQuery setParameter(DataElement parameter) throws JBOException {
		throw new JBOException("Parameters not supported by " + getClass().getName());
	}

	default BizObjectQuery setParameter(String name, String value) throws JBOException {
		// Wraps a text value as a named data element, so it takes the same path as typed
		// parameters.
		return setParameter(DataElement.valueOf(name, value));
	}

	default BizObjectQuery setParameters(DataElement... parameters) throws JBOException {
		// Stops at the first parameter that fails, and the parameters set before it stay set.
		for (DataElement p : parameters)
			setParameter(p);
		return this;
	}

	default BizObjectQuery setResultLimit(QueryResult.Limit limit) throws JBOException {
		throw new JBOException("Result limit not supported by " + getClass().getName());
	}

	/**
	 * @param forUpdate 是否锁定查询到的记录
	 */
	default QueryResult getResultList(boolean forUpdate) throws JBOException {
		throw new JBOException("Execution not supported by " + getClass().getName());
	}

	/**
	 * @return 结果中的第一个对象，没有结果时为null
	 */
	default BizObject getSingleResult(boolean forUpdate) throws JBOException {
		QueryResult r = getResultList(forUpdate);
		// Reads the whole result and then takes its first object.
		return r.size() == 0 ? null : r.get(0);
	}

	/**
	 * 执行 update 或 delete 语句
	 * @return 更新的记录数
	 */
	default int executeUpdate() throws JBOException {
		throw new JBOException("Execution not supported by " + getClass().getName());
	}

	/**
	 * 把查询到的对象逐个交给处理器，直至处理器不再继续
	 */
	default void forEach(QueryResultHandler handler, boolean forUpdate) throws JBOException {
		if (handler == null)
			throw new JBOException(1336);
		for (BizObject o : getResultList(forUpdate)) {
			// isContinue is checked before each object, so a handler that returns false at once
			// handles no object.
			if (!handler.isContinue())
				break;
			handler.handlObject(o);
		}
	}
}
