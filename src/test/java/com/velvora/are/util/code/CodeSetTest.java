/*
 * Loads a code set from CODE_CATALOG and CODE_LIBRARY in an in-memory H2 database and reads codes
 * and items from it. The connection handed over is a proxy that forwards every call to a real
 * connection and records each prepared statement, so the test can count the queries and check on
 * close that none is left open.
 */
package com.velvora.are.util.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CodeSetTest {

	private static final String URL = "jdbc:h2:mem:codeset;DB_CLOSE_DELAY=-1";

	@Test
	public void codeSetLoadsCatalogAndItems() throws Exception {
		try (Connection c = DriverManager.getConnection(URL); Statement st = c.createStatement()) {
			st.execute("create table CODE_CATALOG(codeno varchar(10), codename varchar(20), codedescribe varchar(20),"
					+ " codeattribute varchar(20), remark varchar(20), codetype varchar(10))");
			st.execute("create table CODE_LIBRARY(codeno varchar(10), itemno varchar(10), itemname varchar(20),"
					+ " itemdescribe varchar(20), itemattribute varchar(20), remark varchar(20), relativecode varchar(10))");
			st.execute("insert into CODE_CATALOG values ('Sex', 'Gender', 'sex of a person', null, null, 'S')");
			st.execute("insert into CODE_LIBRARY values ('Sex', '1', 'Male', null, 'm', 'first', 'M')");
			st.execute("insert into CODE_LIBRARY values ('Sex', '2', 'Female', null, 'f', 'second', 'F')");
		}
		// the item queries are closed before the connection is
		Connection h2 = DriverManager.getConnection(URL);
		List<PreparedStatement> items = new ArrayList<>();
		CodeSet set = CodeSet.getCodeInstance((Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, m, args) -> {
					if (m.getName().equals("close"))
						for (PreparedStatement ps : items)
							assertTrue("an item query is left open", ps.isClosed());
					Object r = m.invoke(h2, args);
					if (r instanceof PreparedStatement)
						items.add((PreparedStatement) r);
					return r;
				}));
		// Building the set is expected to prepare exactly one statement.
		assertEquals(1, items.size());
		Code gender = (Code) set.getByName("Gender");
		// A code's aux code comes from the catalog's codetype; an item's name, remark and aux code
		// come from itemname, remark and relativecode.
		assertEquals("S", gender.getAuxCode());
		Node female = gender.getNode("2");
		assertEquals("Female", female.getName());
		assertEquals("second", female.getRemark());
		assertEquals("F", female.getAuxCode());
		// The lookup is by attribute, and 'm' is item 1's itemattribute.
		assertEquals("1", ((Code) gender.getByAttribute("m")).getNode("1").getID());
		// A name absent from the catalog gives null.
		assertNull(set.getByName("Age"));
	}
}
