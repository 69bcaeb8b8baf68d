/*
 * Holds a database name and SQL text, given either separately or split from one "database:sql"
 * string.
 */
package com.velvora.are.sql;

/**
 * 表格数据源：数据库名称和查询SQL，文本形式为 "数据库名称:SQL"
 */
public class DataSourceURI {
	private String database;
	private String sql;

	public DataSourceURI(String database, String sql) {
		this.database = database;
		this.sql = sql;
	}

	/**
	 * @param uri "数据库名称:SQL"，以第一个冒号分隔，例如 "als:select * from T"
	 */
	public DataSourceURI(String uri) {
		int p = uri.indexOf(':');
		// p < 1 rejects both a missing colon and an empty name, so ":select 1" throws. Only the
		// first colon splits, so "als:select ':'" keeps its SQL intact.
		if (p < 1)
			throw new IllegalArgumentException("DataSource URI must be database:sql, not [" + uri + "]");
		this.database = uri.substring(0, p).trim();
		this.sql = uri.substring(p + 1).trim();
	}

	public String getDatabase() {
		return database;
	}

	public String getSql() {
		return sql;
	}
}
