/*
 * Exposes one BizObjectPackage as DataSourceMetaData: name and label come from the package, and
 * product details are fixed strings. Tables are built from the business object classes that
 * JBOFactory lists under the package name, and columns are gathered from those tables.
 */
package com.velvora.are.metadata;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObjectPackage;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;

import java.sql.SQLException;
import java.util.Arrays;

public class JBOPackageMetaData implements DataSourceMetaData {
	private BizObjectPackage pack = null;
	
	JBOPackageMetaData(BizObjectPackage pack) {
		this.pack= pack;
	}
	@Override
	public String getName() {
		return pack.getName();
	}

	@Override
	public String getLabel() {
		return pack.getLabel();
	}

	@Override
	public String getDescribe() {
		return pack.getLabel();
	}

	@Override
	public String getProperty(String propName) {
		return null;
	}

	@Override
	public String[] getProperties() {
		return new String[0];
	}

	@Override
	public String getProductName() {
		return "JBO Package MetaData";
	}

	@Override
	public String getProductVersion() {
		return "1.0";
	}

	@Override
	public String getProviderName() {
		return "Velvora";
	}

	@Override
	public String getEncoding() {
		return "utf-8";
	}

	@Override
	public TableMetaData[] getTables() throws SQLException {
		JBOFactory f = JBOFactory.getFactory();
		String[] cls = f.getClasses(pack.getName());
		TableMetaData[] list = new TableMetaData[cls.length];
		
		// A class that fails to load is logged and leaves a null slot, so the array length always
		// equals the class count; getColumns skips these nulls.
		for(int i=0;i<cls.length;i++) {
			try {
				list[i]= new DefaultTableMetaData(f.getClass(cls[i]));
			} catch (JBOException e) {
				ARE.getLog(this.getClass()).debug(e);
			}
		}
		return list;
	}

	@Override
	public TableMetaData getTable(String name) throws SQLException {
		try {
			// A name with a dot after its first character is used as is; otherwise the package
			// name is prefixed, so t in package p becomes p.t.
			return new DefaultTableMetaData(JBOFactory.getBizObjectClass(name.indexOf('.')>0 ? name : (pack.getName()+"."+name)));
		} catch (JBOException e) {
			throw new SQLException("Jbo to metadata error!", e);
		}
	}

	@Override
	public ColumnMetaData[] getColumns() throws SQLException {
		return Arrays.stream(getTables())
				.filter(e->e!=null)
	    		.flatMap(e->Arrays.stream(e.getColumns()))
				.toArray(ColumnMetaData[]::new);
	}

	@Override
	public ColumnMetaData getColumn(String table, String column) throws SQLException {
		TableMetaData td = getTable(table);
		return td==null ? null : td.getColumn(column);
	}
}
