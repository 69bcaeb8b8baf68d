/*
 * Exercises four user-group kinds: a plain in-memory set, one whose members expire after a
 * lifetime, a cached group that asks its subclass hooks and remembers the answers, and one backed
 * by SQL queries on the acl data source. Each test builds its own group, adds and removes users,
 * and checks membership and size.
 */
package com.velvora.are.security.acl.usergroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvora.are.security.acl.Scope;
import com.velvora.are.sql.tools.SqlUtil;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserGroupTest {

	@BeforeClass
	public static void setUp() {
		System.setProperty("are.config", "src/test/resources/acl/are.xml");
	}

	@Test
	public void simpleGroupMembership() {
		SimpleUserGroup g = new SimpleUserGroup("s");
		// Names are trimmed and a blank name is dropped, so u1 is found and " " is not.
		g.addUser(" u1 ", "u2", " ");
		assertEquals(Scope.GLOBAL, g.getScope());
		assertTrue(g.hasMember("u1"));
		assertFalse(g.hasMember(" "));
		g.removeUser("u1");
		assertFalse(g.hasMember("u1"));
		assertEquals(1, g.removeAllUser());
		assertEquals(0, g.size());
	}

	@Test
	public void lifetimeGroupDropsExpiredMembers() {
		SimpleUserGroupWithLifetime g = new SimpleUserGroupWithLifetime("l");
		g.setLifetime("2w");
		// "2w" is read as two weeks in seconds: 14 × 86400 = 1209600.
		assertEquals(1209600, g.getLifetime());
		g.setLifetime("1m");
		g.addUser("u1");
		// The map gives old a join time 30 seconds back, so it is still a member under the 1m
		// lifetime; under 10s it has expired and is dropped while u1 stays.
		g.setUsers(Collections.singletonMap("old", System.currentTimeMillis() - 30000));
		assertTrue(g.hasMember("old"));
		g.setLifetime("10s");
		assertFalse(g.hasMember("old"));
		assertTrue(g.hasMember("u1"));
		assertEquals(1, g.size());
	}

	@Test
	public void cachedGroupAsksOnceUntilChanged() {
		int[] asked = { 0 };
		CachedUserGroup g = new CachedUserGroup("c") {
			@Override
			protected boolean isGroupMember(String userId) {
				asked[0]++;
				return "u1".equals(userId);
			}

			@Override
			protected boolean addGroupMember(String... users) {
				return true;
			}

			@Override
			protected boolean removeGroupMember(String... users) {
				return true;
			}
		};
		assertTrue(g.hasMember("u1"));
		assertTrue(g.hasMember("u1"));
		assertFalse(g.hasMember("u2"));
		assertFalse(g.hasMember("u2"));
		// Each of the two users is asked once; the repeated checks, true and false alike, are
		// answered from the cache.
		assertEquals(2, asked[0]);
		g.removeUser("u1");
		g.hasMember("u1");
		// Removing u1 clears its cached answer, so the next check asks the hook a third time.
		assertEquals(3, asked[0]);
	}

	@Test
	public void sqlQueryGroupReadsAndWritesItsTable() throws Exception {
		SqlUtil.executeUpdate("acl", "create table if not exists UG_MEMBER(userId varchar(40))");
		SqlQueryUserGroup g = new SqlQueryUserGroup("q");
		g.setDatabase("acl");
		g.setQuery("select 1 from UG_MEMBER where userId=:userId");
		// No add query is set yet, so adding fails and returns false.
		assertFalse(g.addUser("u1"));
		g.setAddQuery("insert into UG_MEMBER(userId) values(:userId)");
		g.setRemoveQuery("delete from UG_MEMBER where userId=:userId");
		assertFalse(g.hasMember("u1"));
		assertTrue(g.addUser("u1", "u2"));
		assertTrue(g.hasMember("u1"));
		assertTrue(g.removeUser("u1"));
		assertFalse(g.hasMember("u1"));
		assertTrue(g.hasMember("u2"));
	}
}
