/*
 * Reads table and column metadata from the METADATA service set up by the test are.xml. It also
 * checks the SQLException messages for an unknown table or data source.
 */
package com.velvora.are.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.velvora.are.ARE;

import java.sql.SQLException;
import java.sql.Types;

import org.junit.BeforeClass;
import org.junit.Test;

public class XMLMetaDataFactoryTest {

	@BeforeClass
	public static void setUpClass() {
		System.setProperty("are.config", "src/test/resources/recordset/are.xml");
	}

	@Test
	public void metadataServiceReadsTablesOfItsSchema() throws Exception {
		// Names match regardless of case: "DEMO" finds the source named "demo", and "customer"
		// finds the table.
		DataSourceMetaData ds = ARE.getMetaData("DEMO");
		assertEquals("demo", ds.getName());
		TableMetaData t = ds.getTable("customer");
		assertEquals("Customer", t.getLabel());
		assertEquals("demo:select ID,NAME,BIRTHDAY from CUSTOMER", t.getProperty("jbo.query.dataSource"));
		assertEquals(3, t.getColumnCount());
		// Columns are numbered from 1, so with three columns, 3 is BIRTHDAY.
		assertEquals(Types.DATE, t.getColumn(3).getType());
		assertEquals(40, t.getColumn("name").getDisplaySize());
		assertEquals("ID", t.getPrimaryKey()[0].getName());
		assertEquals(1, t.getPrimaryKey().length);
	}

	@Test
	public void undefinedNamesAreErrors() throws Exception {
		try {
			ARE.getMetaData("demo").getTable("ORDERS");
			fail();
		} catch (SQLException e) {
			assertEquals("Table ORDERS not defined in demo!", e.getMessage());
		}
		try {
			ARE.getMetaData("other");
			fail();
		} catch (SQLException e) {
			assertEquals("MetaData of other not defined!", e.getMessage());
		}
	}
}
