package com.velvora.are.metadata;

/**
 * 表的元数据，列号从1开始
 */
public interface TableMetaData {

	public String getName();

	public String getLabel();

	/**
	 * @return 扩展属性的值，例如 jbo.query.dataSource，未定义时为null
	 */
	public String getProperty(String name);

	public int getColumnCount();

	public ColumnMetaData[] getColumns();

	/**
	 * @param index 列号，从1开始
	 */
	public ColumnMetaData getColumn(int index);

	/**
	 * @param name 列名，不区分大小写
	 * @return 未找到时为null
	 */
	public default ColumnMetaData getColumn(String name) {
		for (ColumnMetaData c : getColumns()) {
			if (c.getName().equalsIgnoreCase(name))
				return c;
		}
		return null;
	}

	/**
	 * @return 主键列，没有时为空数组
	 */
	public ColumnMetaData[] getPrimaryKey();
}
