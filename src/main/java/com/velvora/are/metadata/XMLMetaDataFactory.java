/*
 * Loads data-source metadata from one or more XML files into a map keyed by upper-cased name, and
 * serves it as the ARE METADATA service. init splits the schemas setting on commas and parses each
 * file. For each DataSource child it builds an XMLDataSource, which builds an XMLTable, with its
 * columns and primary key, for each Table child. Only after every file has loaded does init make
 * the instance the static factory that getFactory returns, so setSchemas must be called before
 * init. getMetaData looks names up in the map and falls back to a JBO package of the same name;
 * shutdown empties the map and clears the static factory.
 */
package com.velvora.are.metadata;

import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.AREService;
import com.velvora.are.AREServiceStub;
import com.velvora.are.jbo.BizObjectPackage;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.util.xml.Document;
import com.velvora.are.util.xml.Element;

import java.io.File;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 元数据服务(METADATA)：从XML文件(schemas，多个文件以逗号分隔)读取数据源的元数据
 * <p>
 * Format: root element with &lt;DataSource name label describe&gt; children; each holds
 * &lt;Property name="p"&gt;value&lt;/Property&gt; and &lt;Table name label&gt; elements; a table holds
 * Property elements (such as jbo.query.dataSource, jbo.brief, jbo.store.*) and &lt;Column name
 * type size scale primaryKey&gt; elements, where type is a java.sql.JDBCType name. Names of data
 * sources, tables and columns are matched ignoring case.
 * </p>
 */
public class XMLMetaDataFactory implements AREService {

	/**
	 * Set only at the end of a successful init and cleared by shutdown; getFactory returns
	 * whatever is here.
	 */
	private static XMLMetaDataFactory factory = null;

	/**
	 * Comma-separated file paths; init calls trim on this, so it must be set before init runs.
	 */
	private String schemas = null;

	/** 数据源，键为大写的名称 */
	private Map<String, DataSourceMetaData> dataSources = new LinkedHashMap<String, DataSourceMetaData>();

	@Override
	public String getServiceId() {
		return AREService.SID_METADATA;
	}

	@Override
	public void init() throws AREException {
		// Splitting on "\\s*,\\s*" after trim lets spaces surround the commas: " a.xml , b.xml "
		// gives "a.xml" and "b.xml". Keys are upper-cased, so a later data source whose name
		// differs only in case replaces an earlier one.
		for (String f : schemas.trim().split("\\s*,\\s*")) {
			for (Element ds : new Document(new File(f)).getRootElement().getChildren()) {
				// Only root children named exactly DataSource are read; any other child is
				// skipped.
				if (ds.getName().equals("DataSource")) {
					XMLDataSource d = new XMLDataSource(ds);
					dataSources.put(d.getName().toUpperCase(), d);
				}
			}
		}
		// Reached only after all files parse, so if a file throws, this assignment is skipped and
		// factory keeps its earlier value.
		factory = this;
	}

	@Override
	public void shutdown() {
		dataSources.clear();
		factory = null;
	}

	public void setSchemas(String schemas) {
		this.schemas = schemas;
	}

	/**
	 * @param name 数据源名称，不区分大小写；未定义的名称为JBO包时，其类即为数据表
	 * @throws SQLException 数据源未定义
	 */
	public DataSourceMetaData getMetaData(String name) throws SQLException {
		// A null name skips both the map and the JBO check and ends in the SQLException below. A
		// JBO fallback is built anew on each call and is not stored in the map.
		DataSourceMetaData d = name == null ? null : dataSources.get(name.toUpperCase());
		// a JBO package not defined here serves as a data source whose tables are its classes
		if (d == null && name != null && JBOFactory.getFactory() != null && JBOFactory.getFactory().getClasses(name).length > 0)
			d = new JBOPackageMetaData(new BizObjectPackage(name, name));
		if (d == null)
			throw new SQLException("MetaData of " + name + " not defined!");
		return d;
	}

	/**
	 * 获取当前的元数据服务实例，未初始化时按METADATA服务的配置加载
	 * 
	 * @return 服务未定义或加载失败时为null
	 */
	public static XMLMetaDataFactory getFactory() {
		// When nothing is initialised yet, this asks the METADATA service stub to load. An
		// AREException from loading is only logged at debug level, so the caller may still get
		// null.
		if (factory == null) {
			AREServiceStub s = ARE.getServiceStub(AREService.SID_METADATA);
			if (s != null) {
				try {
					s.loadService();
				} catch (AREException ex) {
					ARE.getLog(XMLMetaDataFactory.class).debug(ex);
				}
			}
		}
		return factory;
	}

	/**
	 * Property 子元素：名称和文本
	 */
	private static Map<String, String> properties(Element e) {
		// LinkedHashMap keeps Property elements in document order, which getProperties returns. A
		// repeated name keeps the text of its last occurrence.
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (Element c : e.getChildren()) {
			if (c.getName().equals("Property"))
				p.put(c.getAttributes().get("name"), c.getText().trim());
		}
		return p;
	}

	private static int intAttribute(Map<String, String> attributes, String name) {
		String v = attributes.get(name);
		// A missing attribute gives 0 and surrounding spaces are allowed. Non-numeric text throws
		// NumberFormatException out of the XMLTable constructor, and so out of init.
		return v == null ? 0 : Integer.parseInt(v.trim());
	}

	/**
	 * One DataSource element. Tables are keyed by upper-cased name for case-insensitive lookup and
	 * kept in document order. Product, version, provider and encoding are fixed strings.
	 */
	private static class XMLDataSource implements DataSourceMetaData {
		private final Map<String, String> attributes;
		private final Map<String, String> properties;
		private final Map<String, TableMetaData> tables = new LinkedHashMap<String, TableMetaData>();

		XMLDataSource(Element e) {
			attributes = e.getAttributes();
			properties = properties(e);
			for (Element t : e.getChildren()) {
				if (t.getName().equals("Table")) {
					XMLTable table = new XMLTable(t);
					tables.put(table.getName().toUpperCase(), table);
				}
			}
		}

		public String getName() {
			return attributes.get("name");
		}

		public String getLabel() {
			// The label falls back to the name and the description to the label, so a DataSource
			// with only a name attribute reports that name for all three.
			return attributes.containsKey("label") ? attributes.get("label") : getName();
		}

		public String getDescribe() {
			return attributes.containsKey("describe") ? attributes.get("describe") : getLabel();
		}

		public String getProperty(String propName) {
			return properties.get(propName);
		}

		public String[] getProperties() {
			return properties.keySet().toArray(new String[0]);
		}

		public String getProductName() {
			return "XML MetaData";
		}

		public String getProductVersion() {
			return "1.0";
		}

		public String getProviderName() {
			return "Velvora";
		}

		public String getEncoding() {
			return "utf-8";
		}

		public TableMetaData[] getTables() {
			return tables.values().toArray(new TableMetaData[0]);
		}

		/**
		 * @throws SQLException 表未定义
		 */
		public TableMetaData getTable(String name) throws SQLException {
			// A null name and an unknown name both throw, so getColumn(table, column) fails for an
			// undefined table. An unknown column in a known table gives null instead, from
			// TableMetaData.getColumn.
			TableMetaData t = name == null ? null : tables.get(name.toUpperCase());
			if (t == null)
				throw new SQLException("Table " + name + " not defined in " + getName() + "!");
			return t;
		}

		public ColumnMetaData[] getColumns() {
			// Concatenates every table's columns, in table order and then column order.
			return tables.values().stream().flatMap(t -> Arrays.stream(t.getColumns())).toArray(ColumnMetaData[]::new);
		}

		public ColumnMetaData getColumn(String table, String column) throws SQLException {
			return getTable(table).getColumn(column);
		}
	}

	/**
	 * Columns are kept in document order, and primaryKey holds the very same column objects as
	 * columns.
	 */
	private static class XMLTable implements TableMetaData {
		private final Map<String, String> attributes;
		private final Map<String, String> properties;
		private final List<ColumnMetaData> columns = new ArrayList<ColumnMetaData>();
		private final List<ColumnMetaData> primaryKey = new ArrayList<ColumnMetaData>();

		XMLTable(Element e) {
			attributes = e.getAttributes();
			properties = properties(e);
			for (Element c : e.getChildren()) {
				if (!c.getName().equals("Column"))
					continue;
				Map<String, String> a = c.getAttributes();
				// type must name a JDBCType constant, with case and surrounding spaces ignored.
				// For example "varchar" becomes VARCHAR, whose vendor type number is
				// java.sql.Types.VARCHAR (12). A missing type throws NullPointerException and an
				// unknown one IllegalArgumentException.
				ColumnMetaData column = new DefaultTableMetaData.Column(a.get("name"),
						JDBCType.valueOf(a.get("type").trim().toUpperCase()).getVendorTypeNumber(), intAttribute(a, "size"),
						intAttribute(a, "scale"));
				columns.add(column);
				// Only "true", in any case, marks a primary key column; an absent attribute or any
				// other value does not.
				if ("true".equalsIgnoreCase(a.get("primaryKey")))
					primaryKey.add(column);
			}
		}

		public String getName() {
			return attributes.get("name");
		}

		public String getLabel() {
			return attributes.containsKey("label") ? attributes.get("label") : getName();
		}

		public String getProperty(String name) {
			return properties.get(name);
		}

		public int getColumnCount() {
			return columns.size();
		}

		public ColumnMetaData[] getColumns() {
			return columns.toArray(new ColumnMetaData[0]);
		}

		/**
		 * @param index 列号，从1开始
		 */
		public ColumnMetaData getColumn(int index) {
			// Indexes are 1-based: getColumn(1) is the first column, and 0 or anything above
			// getColumnCount throws IndexOutOfBoundsException.
			return columns.get(index - 1);
		}

		public ColumnMetaData[] getPrimaryKey() {
			return primaryKey.toArray(new ColumnMetaData[0]);
		}
	}
}
