/*
 * Runs ACL management commands given as text through CommandExecutor and reads each reply's
 * response code, where "0" means success. It also runs a script file with batchExecute. Commands
 * run as aclmanager, set once for the class.
 */
package com.velvora.are.security.acl.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.lang.OperationContext;
import com.velvora.are.lang.json.Json;
import com.velvora.are.security.acl.ACL;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CommandExecutorTest {

	private final CommandExecutor ce = new CommandExecutor();

	@BeforeClass
	public static void setUp() {
		System.setProperty("are.config", "src/test/resources/acl/are.xml");
		OperationContext.setContextInfo(null, "aclmanager", null, null, null, null, null, null, null, null, null);
	}

	private String run(String command) {
		return ce.executeCommand(command).getSysHead().getResponseCode();
	}

	@Test
	public void commandsManageTheAcl() throws Exception {
		// A URL privilege is added, granted to role cr, and cr given to carol. The short form
		// "GRTU" names the same kind of command as the long forms.
		assertEquals("0", run("add url /cmd/page.view#GET"));
		assertEquals("0", run("grant privilege to role cr /cmd/page.view#GET"));
		assertEquals("0", run("GRTU carol cr"));
		assertTrue(ACL.hasPrivilege("carol", "/cmd/page.view#GET"));
		// Query commands return their result as Json in the message body.
		Json user = (Json) ce.executeCommand("get user carol").getBodyObject();
		assertEquals("cr", user.getJson("roles").getJson(0).getString("id"));
		assertEquals("0", run("revoke role from user carol cr"));
		assertFalse(ACL.hasPrivilege("carol", "/cmd/page.view#GET"));

		// An unknown verb, a privilege type naming a missing class and an unclosed quote each give
		// a non-zero code rather than an exception.
		assertNotEquals("0", run("frobnicate x"));
		assertNotEquals("0", run("ap \"{'type':'com.velvora.NoSuchPrivilege','id':'x'}\""));
		assertNotEquals("0", run("gp \"unclosed"));
	}

	@Test
	public void scriptRunsEachLine() throws Exception {
		File f = File.createTempFile("acl", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), Arrays.asList(
				"# a comment line",
				"ap \"{'type':'url','id':'/cmd/b.view'}\"",
				"",
				"gptr sr /cmd/b.view # trailing note",
				"bogus"));
		// Comment lines and the empty line are skipped, and text after "#" on a line is dropped.
		// Five lines therefore give three results, and the last fails on the unknown "bogus".
		List<ServiceMessage> r = ce.batchExecute(f.getPath());
		assertEquals(3, r.size());
		assertEquals("0", r.get(0).getSysHead().getResponseCode());
		assertEquals("0", r.get(1).getSysHead().getResponseCode());
		assertNotEquals("0", r.get(2).getSysHead().getResponseCode());
		// "gr" reads back the role the script created.
		assertEquals("sr", ((Json) ce.executeCommand("gr sr").getBodyObject()).getString("id"));
	}
}
