/*
 * Runs SqlUtil against the sqltest data source: updates and queries with named parameters, reads
 * of results by name and by index, and walks over records with forEach. A second test seeds a
 * business table and checks that DBKeyUtil.getSerialNo continues its numbering and records the
 * maximum in OBJECT_MAXSN.
 */
package com.velvora.are.sql.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SqlToolsTest {

	@BeforeClass
	public static void setUp() {
		System.setProperty("are.config", "src/test/resources/sql/are.xml");
	}

	@Test
	public void updatesAndQueriesWithNamedParameters() throws Exception {
		SqlUtil.executeUpdate("sqltest", "create table SQL_ITEM(ID int primary key, NAME varchar(40), DOC varchar(200), NOTE varchar(40))");
		Json doc = Json.decode("{\"a\":1}").get();
		// The quoted ':note' is literal text, not a parameter, so NOTE is stored as ":note"; the
		// Json value goes into a varchar column and is read back with getJson.
		assertEquals(1, SqlUtil.executeUpdate("sqltest", "insert into SQL_ITEM values(:id, :name, :doc, ':note')",
				DataElement.valueOf("id", 1), DataElement.valueOf("name", "A"), DataElement.valueOf("doc", doc)));
		// a repeated name binds every place; an element without a value binds NULL
		assertEquals(1, SqlUtil.executeUpdate("sqltest", "insert into SQL_ITEM(ID, NAME, NOTE) values(:id, :name, :name)",
				DataElement.valueOf("id", 2), new DataElement("name", BaseType.STRING)));

		// No data source is named here, so the default one, where SQL_ITEM was created, is used.
		SqlResult r = SqlUtil.getResult("select * from SQL_ITEM where ID >= :min order by ID", DataElement.valueOf("min", 1));
		assertEquals(2, r.size());
		// Column names match regardless of case, and getters without an index read the first
		// record.
		assertEquals("A", r.getString("name"));
		assertEquals(":note", r.getString("NOTE"));
		assertEquals(1, r.getJson("DOC").getInt("a"));
		// getResult(1) is the second record, ID 2, whose NOTE was bound from the element without a
		// value.
		assertEquals(2, r.getResult(1).getInt("ID"));
		assertNull(r.getResult(1).getString("NOTE"));

		List<Integer> seen = new ArrayList<Integer>();
		r.forEach((i, rec) -> {
			seen.add(i);
			throw new IllegalStateException("bad record " + i);
		}, true);
		assertEquals(1, seen.size());
		r.forEach((i, rec) -> seen.add(i), false);
		assertEquals(3, seen.size());
	}

	@Test
	public void serialNumbersContinueFromBusinessTable() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		SqlUtil.executeUpdate("sqltest", "create table OBJECT_MAXSN(TableName varchar(64), ColumnName varchar(64),"
				+ " MaxSerialNo varchar(64), DateFmt varchar(32), NoFmt varchar(32), primary key(TableName, ColumnName, DateFmt, NoFmt))");
		SqlUtil.executeUpdate("sqltest", "create table SQL_ORDER(SerialNo varchar(32))");
		SqlUtil.executeUpdate("sqltest", "insert into SQL_ORDER values(:no)", DataElement.valueOf("no", today + "00000041"));

		// Numbers are the date followed by an eight-digit counter; the first call continues from
		// 41 found in SQL_ORDER, giving 42.
		assertEquals(today + "00000042", DBKeyUtil.getSerialNo("SQL_ORDER", "SerialNo"));
		assertEquals(today + "00000043", DBKeyUtil.getSerialNo("SQL_ORDER", "SerialNo"));
		// After two calls, OBJECT_MAXSN holds the latest number issued, 43.
		assertEquals(today + "00000043", SqlUtil.getResult("sqltest", "select MaxSerialNo from OBJECT_MAXSN").getString());
		assertTrue(DBKeyUtil.getUUID().matches("[0-9a-f]{32}"));
	}
}
