package com.velvora.are.util.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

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
		CodeSet set = CodeSet.getCodeInstance(DriverManager.getConnection(URL));
		Code gender = (Code) set.getByName("Gender");
		assertEquals("S", gender.getAuxCode());
		Node female = gender.getNode("2");
		assertEquals("Female", female.getName());
		assertEquals("second", female.getRemark());
		assertEquals("F", female.getAuxCode());
		assertEquals("1", ((Code) gender.getByAttribute("m")).getNode("1").getID());
		assertNull(set.getByName("Age"));
	}
}
