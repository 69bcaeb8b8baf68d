/*
 * Drives the ACL as started from the test configuration. Setup, run as the manager user, adds URI,
 * HTTP request and HTTP module privileges, group g1 with member bob, and roles r1 and r2 granted
 * to alice and g1. Tests then check grants to users and group members, the unlisted setting, the
 * inspector, SQL persistence, a group with a lifetime, and refused changes. All tests share the
 * static ACL, so tests that change shared settings put them back in finally.
 */
package com.velvora.are.security.acl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvora.are.AREException;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;
import com.velvora.are.security.acl.privilege.HttpModulePrivilege;
import com.velvora.are.security.acl.privilege.HttpRequestPrivilege;
import com.velvora.are.security.acl.privilege.UriPrivilege;
import com.velvora.are.security.acl.usergroup.SimpleUserGroup;
import com.velvora.are.security.acl.usergroup.SimpleUserGroupWithLifetime;
import com.velvora.are.sql.tools.SqlUtil;

import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ACL as ARE starts it from src/test/resources/acl (acl.properties: deny, manager aclmanager,
 * DefaultSqlPersistence on the in-memory H2 database "acl" built by acl/acl-schema.sql).
 */
public class ACLManagerTest {

	@BeforeClass
	public static void setUp() {
		System.setProperty("are.config", "src/test/resources/acl/are.xml");
		// ACLManager checks changes against the context user, so setup runs as aclmanager.
		// errorPaths shows another user being refused.
		asUser("aclmanager");
		ACLManager.addPrivilege(new UriPrivilege("/app/report"));
		ACLManager.addPrivilege(new HttpRequestPrivilege("/p/x.view#GET,POST"));
		ACLManager.addPrivilege(new HttpModulePrivilege("/m/menu.view"));
		ACLManager.addUserGroup(new SimpleUserGroup("g1"));
		ACLManager.addUserToUserGroup("g1", "bob");
		ACLManager.grantPrivilegeToRole("r1", "/app/report");
		ACLManager.grantPrivilegeToRole("r2", "/p/x.view#GET,POST", "/m/menu.view");
		ACLManager.grantRoleToUser("alice", "r1");
		ACLManager.grantRoleToUserGroup("g1", "r2");
	}

	/**
	 * Sets only the user id of the operation context and leaves every other field null.
	 */
	static void asUser(String userId) {
		OperationContext.setContextInfo(null, userId, null, null, null, null, null, null, null, null, null);
	}

	/**
	 * A dynamic proxy answers only servlet path, path info and an empty context path. Every other
	 * request method returns null.
	 */
	static HttpServletRequest request(String servletPath, String pathInfo) {
		return (HttpServletRequest) Proxy.newProxyInstance(ACLManagerTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getServletPath": return servletPath;
					case "getPathInfo": return pathInfo;
					case "getContextPath": return "";
					default: return null;
					}
				});
	}

	@Test
	public void grantsReachUsersAndGroupMembers() {
		assertEquals(ACL.DENY, ACL.getUnlistedPrivilege());
		// A privilege can be checked by its id or by a resource. "/app/report" also covers
		// "/app/report/1", while bob lacks it because r1 goes only to alice.
		assertTrue(ACL.hasPrivilege("alice", "/app/report"));
		assertTrue(ACL.hasPrivilege("alice", UriPrivilege.resource("/app/report/1")));
		assertFalse(ACL.hasPrivilege("bob", UriPrivilege.resource("/app/report/1")));

		HttpServletRequest page = request("/p/x.view", null);
		// Method names match without regard to case, and only the listed GET and POST pass.
		assertTrue(ACL.hasPrivilege("bob", page, "get"));
		assertFalse(ACL.hasPrivilege("bob", page, "DELETE"));
		// Under DENY an unregistered page is refused, while the module privilege gives bob the
		// menu page through g1's role r2.
		assertFalse(ACL.hasPrivilege("bob", request("/p/y.view", null)));
		assertTrue(ACL.hasPrivilege("bob", request("/m/menu.view", null)));
		// checkPrivilege returns normally when the user is allowed and throws SecurityException
		// when not. alice's role r1 does not cover the page.
		ACL.checkPrivilege("bob", page, "POST");
		try {
			ACL.checkPrivilege("alice", page, "GET");
			fail();
		} catch (SecurityException e) {
		}
		// the management URLs belong to role #0, granted to aclmanager by acl.properties
		assertTrue(ACL.hasPrivilege("aclmanager", request("/sysadmin/acl/api", "/privilege")));
		assertFalse(ACL.hasPrivilege("alice", request("/sysadmin/acl/command", null)));
	}

	@Test
	public void typeMatchReadsTheTypeOfPlainSubclassesAndDirectImplementations() {
		// typeMatch finds the resource type from the generic parameter, both for an anonymous
		// subclass of UriPrivilege and for a direct implementation of Privilege.
		assertTrue(new UriPrivilege("/sub") {}.typeMatch(UriPrivilege.Uri.class));
		assertFalse(new UriPrivilege("/sub") {}.typeMatch(String.class));
		Privilege<String> direct = new Privilege<String>() {
			public String getId() { return "direct"; }
			public boolean match(String resource, String... actions) { return true; }
		};
		assertTrue(direct.typeMatch(String.class));
		assertFalse(direct.typeMatch(Integer.class));
	}

	@Test
	public void unlistedResourcesFollowTheSetting() {
		try {
			// Under DENY a resource or id that no privilege lists is refused. Under ALLOW both
			// pass, but a listed page that alice's roles do not grant stays refused.
			assertFalse(ACL.hasPrivilege("alice", UriPrivilege.resource("/elsewhere")));
			assertFalse(ACL.hasPrivilege("alice", "no-such-privilege"));
			ACLManager.changeUnlistedPrivilege(ACL.ALLOW);
			assertTrue(ACL.hasPrivilege("alice", UriPrivilege.resource("/elsewhere")));
			assertTrue(ACL.hasPrivilege("alice", "no-such-privilege"));
			assertFalse(ACL.hasPrivilege("alice", request("/p/x.view", null)));
		} finally {
			ACLManager.changeUnlistedPrivilege(ACL.DENY);
		}
	}

	@Test
	public void inspectorListsAndSummarizes() {
		ACLInspector in = ACLManager.getInspector();
		// The filter keeps only the three privileges added in setUp, and "/app/report" is expected
		// first.
		List<Json> ps = in.listPrivilege(p -> p.getId().matches("/(app|p|m)/.*"));
		assertEquals("/app/report", ps.get(0).getString("id"));
		assertEquals(3, ps.size());
		assertEquals("r1", in.getUser("alice").getJson("roles").getJson(0).getString("id"));
		// getRoleOwner reports who holds a role, here group g1 for r2.
		assertArrayEquals(new String[] { "g1" }, in.getRoleOwner("r2").getJson("userGroups").valueArray(new String[0]));
		assertEquals("bob", in.getUserGroup("g1").getJson("users").valueArray(new String[0])[0]);
		assertArrayEquals(new String[] { "bob" }, ACLHelper.usersOfUserGroup("g1"));
		// a group that gives no iterator lists no users
		ACL.userGroups.put("noiter", new SimpleUserGroup("noiter") {
			public Iterator<String> iterator() { return null; }
		});
		try {
			assertArrayEquals(new String[0], ACLHelper.usersOfUserGroup("noiter"));
		} finally {
			ACL.userGroups.remove("noiter");
		}
		Json sum = in.summary();
		assertEquals(ACL.privileges.size(), sum.getInt("privilegeCount"));
		// g1 is the only group that setUp grants a role.
		assertEquals(1, sum.getInt("userGroupRoleCount"));
	}

	@Test
	public void sqlPersistenceSavesAndLoads() throws Exception {
		// Save writes the ACL to the H2 database. The privilege and alice's roles are then removed
		// in memory only, so load must bring them back.
		ACLManager.save();
		assertEquals(1, SqlUtil.getResult("acl", "select 1 from ACL_USERGROUP where id='g1'").size());
		ACL.removePrivilege("/p/x.view#GET,POST");
		ACL.revokeAllRoleOfUser("alice");
		assertFalse(ACL.hasPrivilege("bob", request("/p/x.view", null), "GET"));

		ACLManager.load();
		// Load rebuilds each privilege with its own class and its GET,POST methods, so PUT is
		// still refused.
		assertTrue(ACL.privileges.get("/p/x.view#GET,POST") instanceof HttpRequestPrivilege);
		assertTrue(ACL.hasPrivilege("bob", request("/p/x.view", null), "GET"));
		assertFalse(ACL.hasPrivilege("bob", request("/p/x.view", null), "PUT"));
		assertTrue(ACL.hasPrivilege("alice", UriPrivilege.resource("/app/report")));
		assertTrue(ACL.getUserGroup("g1").hasMember("bob"));
	}

	@Test
	public void timedGroupKeepsItsMembersCaseAfterLoad() throws Exception {
		ACLManager.addUserGroup(new SimpleUserGroupWithLifetime("temps"));
		// The member names differ in case, and after save, clear and load each must still get r1
		// under its own spelling.
		ACLManager.addUserToUserGroup("temps", "gus", "Tia");
		ACLManager.grantRoleToUserGroup("temps", "r1");
		try {
			ACLManager.save();
			ACL.userGroups.clear();
			ACLManager.load();
			assertTrue(ACL.getUserGroup("temps") instanceof SimpleUserGroupWithLifetime);
			for (String user : new String[] { "gus", "Tia" })
				assertTrue(user, ACL.hasPrivilege(user, UriPrivilege.resource("/app/report")));
		} finally {
			// Revoking the group's roles keeps "temps" from granting r1 in later tests.
			ACLManager.revokeAllRoleOfUserGroup("temps");
		}
	}

	@Test
	public void errorPaths() throws Exception {
		// a grant naming an unknown privilege creates no role
		ACLManager.grantPrivilegeToRole("r9", "no-such-privilege");
		assertNull(ACLManager.getInspector().getRole("r9"));
		try {
			ACL.checkPrivilege("alice", "no-such-privilege");
			fail();
		} catch (SecurityException e) {
		}
		try {
			// A JSON type naming a missing class gives an AREException whose English message names
			// the class.
			Privilege.createPrivilege(JsonDecoder.decode("{\"type\":\"com.velvora.NoSuchPrivilege\",\"id\":\"x\"}"));
			fail();
		} catch (AREException e) {
			assertTrue(e.getMessage(java.util.Locale.ENGLISH).contains("com.velvora.NoSuchPrivilege"));
		}
		// Only the configured manager may change the ACL, so mallory's add throws and nothing is
		// stored. finally restores aclmanager for the other tests.
		asUser("mallory");
		try {
			ACLManager.addPrivilege(new UriPrivilege("/mallory"));
			fail();
		} catch (SecurityException e) {
			assertFalse(ACL.privileges.containsKey("/mallory"));
		} finally {
			asUser("aclmanager");
		}
	}
}
