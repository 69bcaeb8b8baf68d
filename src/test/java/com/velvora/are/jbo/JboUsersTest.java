/*
 * Tests the jbo.users package through a BizObjectService subclass for Order. The context user is
 * set once to "aclmanager". Before each test all orders are deleted, and three are saved through
 * the service: ids 1–3, customers ann, bob and cid, vip "Y", "n" and null. Each of them starts in
 * status 10 through initObject. Tests cover service CRUD with and without a transaction, operUser
 * and operTime stamping, named queries whose subqueries depend on ACL privileges, the YesNo and
 * Mapper extenders, and reading the package as table metadata.
 */
package com.velvora.are.jbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.velvora.are.ARE;
import com.velvora.are.jbo.ext.MapperExtender;
import com.velvora.are.jbo.ext.YesNoExtender;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.metadata.TableMetaData;
import com.velvora.are.security.acl.ACL;
import com.velvora.are.security.acl.ACLManager;
import com.velvora.are.security.acl.privilege.UriPrivilege;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JBO users over jbousers/jbo/users.xml: a business-object service, its named queries, the
 * extenders, and ACLBizObjectManager (the package's manager) stamping operTime/operUser.
 */
public class JboUsersTest {

	/** The service of jbo.users.Order; new orders start in status 10 */
	static class OrderService extends BizObjectService {
		/**
		 * Names the class that every service call works on.
		 */
		@Override
		public String getBizObjectClass() {
			return "jbo.users.Order";
		}

		/**
		 * Applied to new objects, so orders from newObject or getOrNewObject start with status
		 * "10".
		 */
		@Override
		protected void initObject(BizObject o) throws JBOException {
			o.setAttributeValue("status", "10");
		}
	}

	/**
	 * JUnit makes a new test instance per test method, so each test gets its own service.
	 */
	private final OrderService service = new OrderService();

	@BeforeClass
	public static void setUpClass() {
		System.setProperty("are.config", "src/test/resources/jbousers/are.xml");
		// The second argument is the user, stamped as operUser on every save that follows.
		OperationContext.setContextInfo(null, "aclmanager", null, null, null, null, null, null, null, null, null);
	}

	@Before
	public void setUp() throws Exception {
		// A null transaction runs the call on its own, outside any transaction.
		service.deleteObjects(null, "delete from o");
		for (Object[] r : new Object[][] { { 1, "ann", "Y" }, { 2, "bob", "n" }, { 3, "cid", null } }) {
			BizObject o = service.newObject();
			o.setAttributeValue("id", r[0]);
			o.setAttributeValue("customer", r[1]);
			// vip is kept as given, "Y", lower-case "n" and null, which the YesNo extender maps
			// later.
			o.setAttributeValue("vip", r[2]);
			service.saveObject(null, o);
		}
	}

	@Test
	public void serviceCreatesFindsUpdatesAndDeletes() throws Exception {
		JBOTransaction tx = JBOFactory.createJBOTransaction();
		// Id 9 does not exist, so a new object comes back, already holding status "10".
		BizObject o = service.getOrNewObject(tx, 9);
		assertEquals(BizObject.STATE_NEW, o.getState());
		assertEquals("10", o.getString("status"));
		o.setAttributeValue("customer", "eve");
		service.saveObject(tx, o);
		tx.rollback();
		// The rollback drops the insert of 9.
		assertFalse(service.existsObject(null, 9));

		assertEquals(3, service.findObjects(null, null, "select * from o where status = :s", DataElement.valueOf("s", "10")).size());
		// Ids 2 and 3 match id > 1.
		assertEquals(2, service.updateObjects(null, "update o set status = '20' where id > :id", DataElement.valueOf("id", 1)));
		// cid is the only order with a null vip.
		assertEquals("cid", service.findObject(null, "select * from o where status = '20' and vip is null").getString("customer"));
		service.deleteObject(null, 2);
		// Orders can be deleted by key or by object.
		service.deleteObject(null, service.getObject(null, 3));
		assertEquals("[ann]", customers(service.findObjects(null, null, "select * from o")));
		try {
			// A select passed to updateObjects gives ARES1401.
			service.updateObjects(null, "select * from o");
			fail();
		} catch (JBOException e) {
			assertEquals("ARES1401", e.getErrorCode());
		}
	}

	@Test
	public void managerStampsOperationTimeAndUser() throws Exception {
		BizObject o = service.getObject(null, 1);
		// Stamped when setUp saved the order.
		assertEquals("aclmanager", o.getString("operUser"));
		assertNotNull(o.getAttribute("operTime").getDate());
		// Switches the context user, so the next save stamps "alice".
		OperationContext.setContextInfo(null, "alice", null, null, null, null, null, null, null, null, null);
		try {
			o.setAttributeValue("amount", 5.0);
			service.saveObject(null, o);
			assertEquals("alice", service.getObject(null, 1).getString("operUser"));
		} finally {
			// Restored so later tests again save as "aclmanager".
			OperationContext.setContextInfo(null, "aclmanager", null, null, null, null, null, null, null, null, null);
		}
	}

	@Test
	public void namedQueriesByNameAndScope() throws Exception {
		NamedQueryService byStatus = service.createQueryService("byStatus");
		assertEquals("[ann, bob, cid]", customers(byStatus.findObjects(null, null, DataElement.valueOf("status", "10"))));

		// "mine" holds the subqueries "order.own" (scope 1, the customer's orders) and "order.all" (scope 2)
		NamedQueryService mine = service.createQueryService("mine");
		ACLManager.changeUnlistedPrivilege(ACL.ALLOW);
		try {
			// With unlisted privileges allowed, only ann's order comes back, the result of the
			// scope-1 subquery.
			assertEquals("[ann]", customers(mine.findObjects(null, null, DataElement.valueOf("customer", "ann"))));
		} finally {
			// Back to deny, the state the remaining checks rely on.
			ACLManager.changeUnlistedPrivilege(ACL.DENY);
		}
		// under deny, a user reaches only the subqueries whose privilege a role grants
		ACLManager.addPrivilege(new UriPrivilege("order.all"));
		ACLManager.grantPrivilegeToRole("auditor", "order.all");
		ACLManager.grantRoleToUser("aclmanager", "auditor");
		// With order.all granted through the auditor role, the same call returns all three orders.
		assertEquals("[ann, bob, cid]", customers(mine.findObjects(null, null, DataElement.valueOf("customer", "ann"))));
		try {
			service.createQueryService("nope");
			fail();
		} catch (JBOException e) {
			// A named query that does not exist gives ARES1335.
			assertEquals("ARES1335", e.getErrorCode());
		}
	}

	@Test
	public void extendersFillTheirAttributes() throws Exception {
		BizObjectClass c = JBOFactory.getBizObjectClass("Order");
		YesNoExtender yesNo = new YesNoExtender("vip", "vipText", "yes", "no", "?");
		// Fills the extended attribute "name" with the customer in upper case.
		MapperExtender upper = new MapperExtender(o -> o.getString("customer").toUpperCase(), "name");
		List<BizObject> objects = new ArrayList<BizObject>();
		for (BizObject o : service.findObjects(null, null, "select * from o order by id")) {
			// The object's attributes plus each extender's attributes, so every extended value has
			// a slot in the new object.
			List<DataElement> a = new ArrayList<DataElement>(Arrays.asList(o.getAttributes()));
			a.addAll(Arrays.asList(yesNo.getExtendedAttributes()));
			a.addAll(Arrays.asList(upper.getExtendedAttributes()));
			objects.add(new DefaultBizObject(c, a.toArray(new DataElement[0])));
		}
		// Each extender fills its attributes for the whole list in one call.
		yesNo.setExtendedAttributesValue(objects);
		upper.setExtendedAttributesValue(objects);
		List<String> got = new ArrayList<String>();
		for (BizObject o : objects)
			got.add(o.getString("name") + ":" + o.getString("vipText"));
		// "Y" maps to yes, lower-case "n" to no, and null to "?".
		assertEquals("[ANN:yes, BOB:no, CID:?]", got.toString());
	}

	@Test
	public void jboPackageServesAsMetaData() throws Exception {
		TableMetaData t = ARE.getMetaData("jbo.users").getTable("Order");
		// Columns are numbered from 1, and id is the first.
		assertEquals("id", t.getColumn(1).getName());
		assertEquals(7, t.getColumnCount());
	}

	private static String customers(QueryResult r) {
		List<String> l = new ArrayList<String>();
		for (BizObject o : r)
			l.add(o.getString("customer"));
		return l.toString();
	}
}
