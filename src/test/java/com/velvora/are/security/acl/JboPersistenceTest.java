/*
 * Keeps the ACL through JBO classes and checks a group whose members come from JBO queries. Setup
 * writes membership rows: carl in "buyers" and dora in "other". One test saves a privilege on
 * orders, plain and query groups and a role, then clears the groups, reloads and checks access.
 * The other test adds and removes a member through the group's own queries.
 */
package com.velvora.are.security.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.security.acl.persistence.DefaultJboPersistence;
import com.velvora.are.security.acl.privilege.BasicBizObjectPrivilege;
import com.velvora.are.security.acl.usergroup.JboQueryUserGroup;
import com.velvora.are.security.acl.usergroup.SimpleUserGroup;
import com.velvora.are.sql.tools.SqlUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ACL kept through JBO: jbousers/acl.properties names DefaultJboPersistence, whose JBO classes
 * come from the shipped acl/jbo/acl-jbo.xml; groups of type "jbo" ask a JBO query for their members.
 */
public class JboPersistenceTest {

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("are.config", "src/test/resources/jbousers/are.xml");
		ACLManagerTest.asUser("aclmanager");
		// Member rows pair a group id with a user id, and the buyers query group reads its members
		// from them.
		BizObjectManager m = JBOFactory.getBizObjectManager("Member");
		for (String[] r : new String[][] { { "buyers", "carl" }, { "other", "dora" } }) {
			BizObject o = m.newObject();
			o.setAttributeValue("groupId", r[0]);
			o.setAttributeValue("userId", r[1]);
			m.saveObject(o);
		}
	}

	/**
	 * Builds an unsaved Order to check privileges against, with only its customer set.
	 */
	private static BizObject order(String customer) throws Exception {
		BizObject o = JBOFactory.getBizObjectManager("Order").newObject();
		o.setAttributeValue("customer", customer);
		return o;
	}

	/**
	 * Returns a new group on each call, so an add query set in one test does not carry into
	 * another. ":userId" takes the user being checked or changed.
	 */
	private static JboQueryUserGroup buyers() {
		JboQueryUserGroup g = new JboQueryUserGroup("buyers");
		g.setBizObjectClass("Member");
		g.setQuery("select * from o where groupId = 'buyers' and userId = :userId");
		g.setRemoveQuery("delete from o where groupId = 'buyers' and userId = :userId");
		return g;
	}

	@Test
	public void aclIsSavedThroughJboAndLoadedBack() throws Exception {
		assertEquals(DefaultJboPersistence.class.getName(), ACLManager.getPersistenceOptions().getString("@class"));
		// The privilege covers the READ action on Order objects whose customer matches "a*".
		BasicBizObjectPrivilege p = new BasicBizObjectPrivilege("order.read#READ");
		p.setBizObjectClassName("jbo.users.Order");
		p.setAttributePattern("{customer=a*}");
		ACLManager.addPrivilege(p);
		ACLManager.addUserGroup(new SimpleUserGroup("clerks"));
		ACLManager.addUserToUserGroup("clerks", "bob");
		ACLManager.addUserGroup(buyers());
		ACLManager.grantPrivilegeToRole("reader", "order.read#READ");
		ACLManager.grantRoleToUser("alice", "reader");
		ACLManager.grantRoleToUserGroup("clerks", "reader");
		ACLManager.grantRoleToUserGroup("buyers", "reader");
		ACLManager.save();
		// The direct grant to alice is stored as a row in ACL_USERROLE.
		assertEquals(1, SqlUtil.getResult("jbousers", "select 1 from ACL_USERROLE where userId='alice' and roleId='reader'").size());

		ACL.userGroups.clear();
		ACLManager.load();
		// After the clear, "buyers" comes back as a JboQueryUserGroup, so its class survives save
		// and load.
		assertTrue(ACLManager.getUserGroup("buyers") instanceof JboQueryUserGroup);
		// alice holds reader directly, bob through clerks and carl through the query group. Each
		// may read an order for "ann" but not one for "bob", and the action matches without regard
		// to case.
		for (String user : new String[] { "alice", "bob", "carl" }) {
			assertTrue(user, ACL.hasPrivilege(user, order("ann"), "read"));
			assertFalse(user, ACL.hasPrivilege(user, order("bob"), "READ"));
		}
		// dora's row is in group "other", which the buyers query does not match.
		assertFalse(ACL.hasPrivilege("dora", order("ann"), "READ"));

		// The revoke and the removal are kept in the store, so after load neither alice nor bob
		// can read.
		ACLManager.revokeRoleFromUser("alice", "reader");
		ACLManager.removePrivilege("order.read#READ");
		ACLManager.load();
		assertFalse(ACL.hasPrivilege("alice", order("ann"), "READ"));
		assertFalse(ACL.hasPrivilege("bob", order("ann"), "READ"));
	}

	@Test
	public void jboQueryGroupAsksAndChangesItsMembers() throws Exception {
		JboQueryUserGroup g = buyers();
		assertTrue(g.hasMember("carl"));
		assertFalse(g.hasMember("dora"));
		// Without an add query addUser returns false. Once one is set, the update moves dora into
		// buyers, and the remove query takes her out again.
		assertFalse(g.addUser("dora")); // no add query
		g.setAddQuery("update o set groupId = 'buyers' where userId = :userId");
		assertTrue(g.addUser("dora"));
		assertTrue(g.hasMember("dora"));
		assertTrue(g.removeUser("dora"));
		assertFalse(g.hasMember("dora"));
	}
}
