/*
 * Registers three kinds of business-object privilege with ACLManager, grants them to role clerk
 * and that role to user carl, then asks ACL.hasPrivilege about new Order and Member objects and
 * about their classes. A regex privilege matches objects by class and attribute values, a class
 * privilege matches class names by a wildcard pattern, and a basic privilege takes its class and
 * operation from its id.
 */
package com.velvora.are.security.acl.privilege;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.security.acl.ACL;
import com.velvora.are.security.acl.ACLManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Privileges over business objects (by class and attribute expressions) and over their classes
 * (by the class name), checked through the ACL of jbousers (unlisted resources denied).
 */
public class BizObjectPrivilegeTest {

	@BeforeClass
	public static void setUp() {
		System.setProperty("are.config", "src/test/resources/jbousers/are.xml");
		// Runs once before the test, so the configuration path and the context holding aclmanager
		// are set before ACLManager is called.
		OperationContext.setContextInfo(null, "aclmanager", null, null, null, null, null, null, null, null, null);
	}

	/**
	 * Creates an unsaved object of the named class and sets status only when one is given, so a
	 * null status leaves the attribute unset.
	 */
	private static BizObject object(String className, String status) throws Exception {
		BizObject o = JBOFactory.getBizObjectManager(className).newObject();
		if (status != null)
			o.setAttributeValue("status", status);
		return o;
	}

	@Test
	public void objectsAndClassesAreAllowedOrDenied() throws Exception {
		RegexBizObjectPrivilege open = new RegexBizObjectPrivilege("order.open", "UPDATE");
		open.setBizObjectClassName("jbo.users.Order");
		// Status 10 to 19 matches: the test expects 10 to pass, and 20 or an unset status to fail.
		open.setAttributePattern("{status=1[0-9]}");
		ACLManager.addPrivilege(open);
		ACLManager.addPrivilege(new BizObjectClassPrivilege("order.class", "jbo.users.ord*", "SELECT", "bogus"));
		// The class comes from the id: any jbo.users.Member may be read.
		ACLManager.addPrivilege(new BasicBizObjectPrivilege("jbo.users.Member.*#READ"));
		ACLManager.grantPrivilegeToRole("clerk", "order.open", "order.class", "jbo.users.Member.*#READ");
		ACLManager.grantRoleToUser("carl", "clerk");

		assertTrue(ACL.hasPrivilege("carl", object("Order", "10"), "UPDATE"));
		assertFalse(ACL.hasPrivilege("carl", object("Order", "20"), "UPDATE"));
		assertFalse(ACL.hasPrivilege("carl", object("Order", null), "UPDATE"));
		assertFalse(ACL.hasPrivilege("carl", object("Member", null), "UPDATE"));
		assertTrue(ACL.hasPrivilege("carl", object("Member", null), "READ"));
		// UPDATE is the only operation granted on Order objects, so READ is denied.
		assertFalse(ACL.hasPrivilege("carl", object("Order", null), "READ"));
		assertFalse(ACL.hasPrivilege("dora", object("Order", "10"), "UPDATE"));

		// The test expects the lowercase pattern jbo.users.ord* to cover Order's class.
		assertTrue(ACL.hasPrivilege("carl", JBOFactory.getBizObjectClass("Order"), "SELECT"));
		assertFalse(ACL.hasPrivilege("carl", JBOFactory.getBizObjectClass("Order"), "DELETE"));
		assertFalse(ACL.hasPrivilege("carl", JBOFactory.getBizObjectClass("Member"), "SELECT"));
	}
}
