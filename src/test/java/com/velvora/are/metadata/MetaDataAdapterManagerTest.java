/*
 * Drives the JBO manager that builds business objects from table metadata, against the "demo"
 * database set up by the test are.xml. Setup creates the CUSTOMER table before the manager starts,
 * and both tests use the one static manager.
 */
package com.velvora.are.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.BizObjectKey;
import com.velvora.are.jbo.manager.MetaDataAdapterManager;
import com.velvora.are.jbo.query.NoLimitQuery;

import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

/** The JBO manager over the METADATA service. */
public class MetaDataAdapterManagerTest {

	/**
	 * Initialised once in setUpClass and shared by both tests, so rows stored by one test remain
	 * for the other.
	 */
	private static MetaDataAdapterManager manager = new MetaDataAdapterManager();

	@BeforeClass
	public static void setUpClass() throws Exception {
		System.setProperty("are.config", "src/test/resources/recordset/are.xml");
		try (Connection c = ARE.getDBConnection("demo")) {
			// The table has to exist before initManager, which is called just below.
			c.createStatement().execute("create table CUSTOMER(ID int primary key, NAME varchar(40) not null, BIRTHDAY date)");
		}
		manager.setPackages("demo");
		manager.initManager();
	}

	@Test
	public void storesWithGeneratedKeysAndFindsObjects() throws Exception {
		BizObjectClass customer = new BizObjectClass("demo.customer");
		for (String name : new String[] { "Ann", "Bob" }) {
			// ID is never set, so each store relies on a generated key. The lookup by ID 2 below
			// expects the second stored row, Bob.
			BizObject bo = manager.newInstance(customer);
			bo.getAttribute("NAME").setValue(name);
			assertTrue(manager.storeInstance(bo));
		}
		assertEquals(2, manager.findInstances(new NoLimitQuery(customer)).length);

		// A new instance supplies an empty key of the right class, and setting its ID is enough to
		// fetch the stored row.
		BizObjectKey key = manager.newInstance(customer).getBizObjectKey();
		key.getAttribute("ID").setValue(2);
		BizObject bob = manager.getInstance(key);
		assertEquals("Bob", bob.getAttribute("NAME").getString());
		bob.getAttribute("NAME").setValue("Bobby");
		assertTrue(manager.storeInstance(bob));
		assertEquals("Bobby", manager.getInstance(key).getAttribute("NAME").getString());
	}

	@Test
	public void tableTheMetadataLacksGivesNothing() {
		BizObjectClass orders = new BizObjectClass("demo.ORDERS");
		// ORDERS has no table metadata, so a new instance is null and a query gives an empty array
		// instead of an error.
		assertNull(manager.newInstance(orders));
		assertEquals(0, manager.findInstances(new NoLimitQuery(orders)).length);
	}
}
