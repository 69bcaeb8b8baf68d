package com.velvora.are.jbo.impl;

/**
 * 映射到数据库表的业务对象管理器
 */
public interface BizObjectTableMapper {

	/**
	 * @return 业务对象类所映射的表名
	 */
	String getTable();
}
