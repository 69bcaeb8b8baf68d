/*
 * Saves the ACL to a JSON file through DefaultJsonPersistence, rebuilds it from that file with a
 * new persistence object, and checks that a write which cannot succeed is reported. initACL() is
 * called in finally after the file-backed run.
 */
package com.velvora.are.security.acl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvora.are.security.acl.persistence.DefaultJsonPersistence;
import com.velvora.are.security.acl.privilege.UriPrivilege;
import com.velvora.are.security.acl.usergroup.SimpleUserGroupWithLifetime;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

public class ACLJsonPersistenceTest {

	@Test
	public void savesToAFileAndLoadsItBack() throws Exception {
		System.setProperty("are.config", "src/test/resources/acl/are.xml");
		ACLManagerTest.asUser("aclmanager");
		File f = File.createTempFile("acl", ".json");
		// Only a free file name is wanted, so the file is deleted and the save below creates it.
		f.delete();
		f.deleteOnExit();
		Properties p = new Properties();
		p.setProperty("file", f.getPath());
		DefaultJsonPersistence json = new DefaultJsonPersistence();
		json.init(p);
		// ACL changes are made as the manager user set just above.
		ACLManager.initACL(ACL.DENY, json, "aclmanager");
		try {
			ACLManager.addPrivilege(new UriPrivilege("/j/.*#4"));
			ACLManager.addUserGroup(new SimpleUserGroupWithLifetime("jg"));
			ACLManager.addUserToUserGroup("jg", "jim");
			ACLManager.grantPrivilegeToRole("jr", "/j/.*#4");
			ACLManager.grantRoleToUserGroup("jg", "jr");
			ACLManager.save();
			assertTrue(f.length() > 0);

			DefaultJsonPersistence reread = new DefaultJsonPersistence();
			reread.init(p);
			// Clearing the groups means "jg" and its member "jim" can only come back from the
			// reread file.
			ACL.userGroups.clear();
			ACLManager.initACL(ACL.DENY, reread, "aclmanager");
			// The id is a pattern, so "/j/a" matches it and "/k/a" does not.
			assertTrue(ACL.hasPrivilege("jim", UriPrivilege.resource("/j/a")));
			assertFalse(ACL.hasPrivilege("jim", UriPrivilege.resource("/k/a")));

			// Pointing the file at the temp folder makes the next save fail, and save is expected
			// to raise IllegalStateException.
			reread.setFile(f.getParent()); // a folder, which cannot be written as a file
			try {
				ACLManager.save();
				fail("a failed write was not reported");
			} catch (IllegalStateException e) {
				// expected
			}
		} finally {
			ACLManager.initACL();
		}
	}
}
