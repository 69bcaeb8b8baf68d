/*
 * Describes a data source by its name, product, provider and encoding, and lists its tables and
 * columns. Every table and column lookup can throw SQLException.
 */
package com.velvora.are.metadata;

import java.sql.SQLException;

/**
 * 数据源(一组表)的元数据
 */
public interface DataSourceMetaData {

	public String getName();

	public String getLabel();

	public String getDescribe();

	public String getProperty(String propName);

	/**
	 * @return 扩展属性的名称
	 */
	public String[] getProperties();

	public String getProductName();

	public String getProductVersion();

	public String getProviderName();

	public String getEncoding();

	public TableMetaData[] getTables() throws SQLException;

	/**
	 * @throws SQLException 表未定义（MetaDataAdapterManager 只捕获 SQLException）
	 */
	public TableMetaData getTable(String name) throws SQLException;

	/**
	 * @return 所有表的列
	 */
	public ColumnMetaData[] getColumns() throws SQLException;

	/**
	 * A column is located by both its table name and its column name.
	 */
	public ColumnMetaData getColumn(String table, String column) throws SQLException;
}
