/*
 * Checks the connection factories behind ARE.getDBConnection: the configured default (Hikari), a
 * Tomcat pool read from its own dbconfig file, and a JNDI lookup served by the nested
 * TestContextFactory, plus TabularReader reading query rows. Each factory test calls init before
 * use and shutdown in finally, and selectOne runs one parameterized query and closes the
 * connection it is given.
 */
package com.velvora.are.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvora.are.ARE;
import com.velvora.are.constant.BaseType;
import com.velvora.are.metadata.DefaultTableMetaData;
import com.velvora.are.sql.impl.HikariConnectionFactory;
import com.velvora.are.sql.impl.JNDIConnectionFactory;
import com.velvora.are.sql.impl.TomcatConnectionFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

public class DBConnectionFactoryTest {

	@BeforeClass
	public static void setUp() {
		System.setProperty("are.config", "src/test/resources/sql/are.xml");
	}

	/**
	 * Binds the string "1" to :v and reads it back as an int, so a working connection yields 1;
	 * the finally closes the connection even when the query fails.
	 */
	private static int selectOne(Connection c) throws SQLException {
		try (Query q = c.createQuery("select :v as V")) {
			return q.setParameter("v", "1").getRecordList().get(0).getInt("V");
		} finally {
			c.close();
		}
	}

	@Test
	public void serviceDefaultsToHikariAndFirstDataSource() throws Exception {
		assertTrue(DBConnectionFactory.getFactory() instanceof HikariConnectionFactory);
		Connection c = ARE.getDBConnection();
		assertEquals("sqltest", c.getName());
		assertEquals(1, selectOne(c));
		try {
			// An unknown name is expected to fail with an SQLException whose message names it.
			ARE.getDBConnection("nodb");
			fail();
		} catch (SQLException e) {
			assertTrue(e.getMessage().contains("nodb"));
		}
	}

	@Test
	public void tomcatFactoryReadsDbconfig() throws Exception {
		TomcatConnectionFactory f = new TomcatConnectionFactory();
		// Set before init; the instance list is then expected in the file's order, sqltest then
		// sqlalt.
		f.setConfigurationSource("src/test/resources/sql/dbconfig.xml");
		f.init();
		try {
			assertArrayEquals(new String[] { "sqltest", "sqlalt" }, f.getInstanceList());
			assertEquals(1, selectOne(f.getInstance("sqlalt")));
		} finally {
			f.shutdown();
		}
	}

	@Test
	public void jndiFactoryFindsBoundDataSource() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:sql;DB_CLOSE_DELAY=-1");
		ds.setUser("sa");
		ds.setPassword("sa");
		// Binds an H2 data source in the shared map and names TestContextFactory as the JNDI
		// provider, so a new InitialContext without its own factory setting is served from that
		// map.
		TestContextFactory.bound.put("java:comp/env/jdbc/sqljndi", ds);
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestContextFactory.class.getName());

		JNDIConnectionFactory f = new JNDIConnectionFactory();
		f.init();
		try {
			assertArrayEquals(new String[] { "sqljndi" }, f.getInstanceList());
			assertEquals(1, selectOne(f.getInstance("sqljndi")));
			try {
				f.getInstance("nojndi");
				fail();
			} catch (SQLException e) {
				assertTrue(e.getMessage().contains("nojndi"));
			}
		} finally {
			f.shutdown();
		}
	}

	@Test
	public void tabularReaderReadsQueryRows() throws Exception {
		try (Connection c = ARE.getDBConnection("sqlalt")) {
			c.createStatement().execute("create table SQL_TR(ID int, NAME varchar(20), AMOUNT decimal(10,2))");
			c.createStatement().execute("insert into SQL_TR values(1, 'a', 2.5), (2, 'b', null), (3, 'c', 1)");
		}
		TabularReader r = new TabularReader("sqlalt:select ID, NAME, AMOUNT from SQL_TR order by ID");
		try {
			// Three rows are inserted, so with a limit of 2 the third next() returns false.
			r.setMaxRows(2);
			DefaultTableMetaData md = new DefaultTableMetaData(r.getMetaData());
			assertEquals(3, md.getColumnCount());
			assertEquals("NAME", md.getColumn(2).getName());
			// The DECIMAL column is expected to map to the DOUBLE base type, and the lookup by
			// "amount" finds the upper-case column.
			assertEquals(BaseType.DOUBLE.code(), SQLConstants.SQLTypeToBaseType(md.getColumn("amount").getType()));
			assertTrue(r.next());
			assertEquals(1, r.getInt(1));
			assertEquals(2.5, r.getDouble(3), 0);
			assertFalse(r.wasNull());
			assertTrue(r.next());
			assertEquals("b", r.getString(2));
			r.getDouble(3);
			// Row 2 holds a NULL AMOUNT, so wasNull reports true after reading it.
			assertTrue(r.wasNull());
			assertFalse(r.next());
		} finally {
			r.close();
		}
	}

	/** A JNDI provider over a map, for the test's bindings */
	public static class TestContextFactory implements InitialContextFactory {
		/**
		 * Shared by every context the factory hands out; keys are full names such as
		 * java:comp/env/jdbc/sqljndi.
		 */
		static final Map<String, Object> bound = new HashMap<String, Object>();

		public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
			// Built lazily, so no environment is read at construction; lookup and list answer from
			// the map.
			return new InitialContext(true) {
				public Object lookup(String name) throws NamingException {
					if (!bound.containsKey(name))
						throw new NameNotFoundException(name);
					return bound.get(name);
				}

				public NamingEnumeration<NameClassPair> list(String name) {
					List<NameClassPair> children = new ArrayList<NameClassPair>();
					// Lists the entries whose key starts with name plus "/", giving the rest of
					// the key and the value's class: list("java:comp/env/jdbc") yields sqljndi
					// with JdbcDataSource's class name. A deeper key keeps its slashes in the
					// returned name.
					for (Map.Entry<String, Object> e : bound.entrySet())
						if (e.getKey().startsWith(name + "/"))
							children.add(new NameClassPair(e.getKey().substring(name.length() + 1), e.getValue().getClass().getName()));
					Iterator<NameClassPair> i = children.iterator();
					return new NamingEnumeration<NameClassPair>() {
						public boolean hasMore() {
							return i.hasNext();
						}

						public NameClassPair next() {
							return i.next();
						}

						public boolean hasMoreElements() {
							return i.hasNext();
						}

						public NameClassPair nextElement() {
							return i.next();
						}

						public void close() {
						}
					};
				}
			};
		}
	}
}
