/*
 * Tests the JBO service against the JBO_CUSTOMER table in the "jbotest" database. The table is
 * created once; before each test every row is deleted through JBO-QL and four customers are saved
 * again, so each test sees ids 1–4 with known status and score. Tests go through a
 * BizObjectManager for the class. They cover saving, reading, brief reads and deletes by key;
 * JBO-QL selects with parameters, limits and named queries; updates, deletes and streamed results;
 * transactions; and the error codes raised for bad classes, queries and keys.
 */
package com.velvora.are.jbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvora.are.ARE;
import com.velvora.are.lang.DataElement;
import com.velvora.are.sql.Connection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The JBO service over jbo/test.xml and an in-memory H2 table: objects, JBO-QL, transactions.
 */
public class JBOCoreTest {
	/**
	 * Full class name; the first test reaches the same class by its short name.
	 */
	private static final String CUSTOMER = "jbo.test.Customer";

	@BeforeClass
	public static void setUpClass() throws Exception {
		System.setProperty("are.config", "src/test/resources/jbo/are.xml");
		try (Connection c = ARE.getDBConnection("jbotest"); Statement s = c.createStatement()) {
			// Created once per class; the rows are refilled before each test.
			s.execute("create table JBO_CUSTOMER (id int primary key, name varchar(40), status varchar(2), score double)");
		}
	}

	@Before
	public void setUp() throws Exception {
		BizObjectManager m = JBOFactory.getBizObjectManager(CUSTOMER);
		// In JBO-QL "o" stands for the class's objects, so this clears every row.
		m.createQuery("delete from o").executeUpdate();
		// Statuses: Ann and Cid are "10", Bob "20", Dan "30"; scores are 5, 7.5, 1 and 9.
		save(m, 1, "Ann", "10", 5);
		save(m, 2, "Bob", "20", 7.5);
		save(m, 3, "Cid", "10", 1);
		save(m, 4, "Dan", "30", 9);
	}

	private static BizObject save(BizObjectManager m, int id, String name, String status, double score) throws JBOException {
		// A new object is in STATE_NEW until it is saved.
		BizObject o = m.newObject();
		o.setAttributeValue("id", id);
		o.setAttributeValue("name", name);
		o.setAttributeValue("status", status);
		o.setAttributeValue("score", score);
		m.saveObject(o);
		return o;
	}

	private static List<String> names(QueryResult r) {
		List<String> l = new ArrayList<String>();
		// A QueryResult is iterated directly as BizObjects.
		for (BizObject o : r)
			l.add(o.getString("name"));
		return l;
	}

	@Test
	public void objectIsSavedReadUpdatedAndDeletedByKey() throws Exception {
		// A short name is resolved through the default package.
		BizObjectManager m = JBOFactory.getBizObjectManager("Customer"); // the default package
		BizObject o = m.newObject();
		assertEquals(BizObject.STATE_NEW, o.getState());
		o.setAttributeValue("id", 9);
		o.setAttributeValue("name", "Eve");
		m.saveObject(o);
		assertEquals(BizObject.STATE_STORED, o.getState());

		o.setAttributeValue("score", 2.5);
		// The object is STORED now, so this save is an update of the same row.
		m.saveObject(o); // an update now, not a second insert
		BizObjectKey k = m.getKey();
		k.setAttributeValue("id", 9);
		BizObject read = m.getObject(k);
		assertEquals("Eve", read.getString("name"));
		assertEquals(2.5, read.getAttribute("score").getDouble(), 0);
		// The brief holds only the name attribute, and the key it was read with lets its save
		// update row 9.
		BizObject brief = m.getBrief(9, "name");
		assertEquals(1, brief.getAttributeNumber());
		brief.setAttributeValue("name", "Eva");
		m.saveObject(brief); // the key read with the brief finds the row
		assertEquals("Eva", m.getObject(9).getString("name"));

		m.deleteObject(read);
		assertFalse(m.existsObject(9));
		assertTrue(m.existsObject(1));
	}

	@Test
	public void jboqlSelectsWithParametersConditionsAndOrder() throws Exception {
		BizObjectManager m = JBOFactory.getBizObjectManager(CUSTOMER);
		BizObjectQuery q = m.createQuery(
				"select o.name, score from o where (O.status = :s or status in ('30')) and o.score > :min order by score desc");
		q.setParameter("s", "10").setParameter(DataElement.valueOf("min", 2));
		// Ann (10, 5) and Dan (30, 9) match; Cid fails score > 2 and Bob's status is 20.
		// Descending score gives Dan, then Ann.
		assertEquals("[Dan, Ann]", names(q.getResultList(false)).toString());

		// With this limit the first object returned is Ann, the second row of the full result, and
		// it holds just the two selected attributes.
		q.setResultLimit(QueryResult.limit(0, 1, 1).packed(true));
		BizObject ann = q.getResultList(false).get(0);
		assertEquals("Ann", ann.getString("name"));
		assertEquals(2, ann.getAttributeNumber());

		// byStatus with status "10" matches Ann and Cid, the second being Cid; the extra parameter
		// s raises no error.
		assertEquals("Cid", m.createNamedQuery("byStatus").setParameter("s", "x").setParameter("status", "10")
				.getResultList(false).get(1).getString("name"));
	}

	@Test
	public void jboqlUpdatesDeletesAndStreams() throws Exception {
		BizObjectManager m = JBOFactory.getBizObjectManager(CUSTOMER);
		BizObjectQuery u = m.createQuery("update o set status = :to, score = score + 1 where status = :from");
		assertEquals(BizObjectQuery.UPDATE, u.getQueryType());
		// Ann and Cid have status 10, so 2 rows change; Ann's score goes from 5 to 6.
		assertEquals(2, u.setParameter("to", "40").setParameter("from", "10").executeUpdate());
		BizObjectQuery d = m.createQuery("delete from o where name like :n");
		assertEquals(BizObjectQuery.DELETE, d.getQueryType());
		// Only Bob's name starts with B.
		assertEquals(1, d.setParameter("n", "B%").executeUpdate());

		List<String> seen = new ArrayList<String>();
		// The status-40 rows by id are Ann (score 6) and Cid (score 2).
		m.createQuery("select * from o where status = '40' order by id").forEach(new QueryResultHandler() {
			public void handlObject(BizObject object) {
				seen.add(object.getString("name") + object.getAttribute("score").getInt());
			}

			public boolean isContinue() {
				// Returns false once one object has been seen, so only Ann6 is collected.
				return seen.size() < 1;
			}
		}, false);
		assertEquals("[Ann6]", seen.toString());
	}

	@Test
	public void transactionIsRolledBackOrCommitted() throws Exception {
		JBOTransaction tx = JBOFactory.createJBOTransaction();
		// Every call through this manager runs in tx until it commits or rolls back.
		BizObjectManager m = JBOFactory.getBizObjectManager(tx, CUSTOMER);
		save(m, 10, "Tx", "10", 0);
		// The id is given as the string "1" for an int column.
		m.createQuery("delete from o where id = :id").setParameter("id", "1").executeUpdate();
		// The rollback undoes both the insert of 10 and the delete of 1.
		tx.rollback();
		BizObjectManager plain = JBOFactory.getBizObjectManager(CUSTOMER);
		assertFalse(plain.existsObject(10));
		assertTrue(plain.existsObject(1));

		// A fresh manager on the same tx after the rollback; the test expects tx to remain usable.
		m = JBOFactory.getBizObjectManager(tx, CUSTOMER);
		save(m, 11, "Tx", "10", 0);
		tx.commit();
		assertTrue(plain.existsObject(11));
	}

	@Test
	public void errorsAreReportedWithTheirCodes() throws Exception {
		BizObjectManager m = JBOFactory.getBizObjectManager(CUSTOMER);
		// Each pair is an expected code and the query that should raise it; null where the error
		// comes from a call other than a query.
		String[][] cases = {
				{ "ARES1303", null },
				{ "ARES1415", "insert into o values (1)" },
				{ "ARES1403", "select * from o where (id = 1" },
				{ "ARES1404", "select * from o where name = 'Ann" },
				{ "ARES1407", "select * from o where" },
				{ "ARES1412", "select * from Customer" },
				{ "ARES1413", "select * from o where nick = :n" },
				{ "ARES1324", "select * from o where name = :n" },
				{ "ARES1309", null } };
		for (String[] c : cases) {
			try {
				if (c[0].equals("ARES1303"))
					JBOFactory.getBizObjectManager("jbo.test.Nobody");
				else if (c[0].equals("ARES1309"))
					m.getKey().setAttributeValue("name", "Ann");
				else
					m.createQuery(c[1]).getResultList(false);
				fail(c[0] + " expected");
			} catch (JBOException e) {
				assertEquals(c[0], e.getErrorCode());
			}
		}
		// A key with no row gives null rather than an exception.
		assertNull(m.getObject(99));
	}
}
