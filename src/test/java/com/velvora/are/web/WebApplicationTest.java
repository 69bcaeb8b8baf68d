/*
 * Starts the web application once in Jetty on a free port, then drives it over HTTP: the ACL
 * filter's 401 and 403 answers, the REST resources for privileges, roles, users, role owners, user
 * groups and tasks, the command servlet and the multipart upload. The user goes in the X-User
 * header, and call returns the status and body as strings. All tests share one server and one ACL,
 * so the REST tests delete what they create.
 */
package com.velvora.are.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application of src/main/webapp (web.xml, the sign-in stand-in, DefaultACLFilter, the ACL
 * servlets and the upload servlet) in an embedded Jetty, with ARE configured from
 * src/test/resources/web (in-memory H2 "web", unlisted resources allowed, manager aclmanager).
 */
public class WebApplicationTest {

	/**
	 * Base path of the ACL REST servlet; the resource name follows it.
	 */
	private static final String API = "/sysadmin/acl/api/";
	private static final String M = "aclmanager";
	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("are.config", "src/test/resources/web/are.xml");
		// Port 0 lets the system choose a free port, which is read back after start.
		server = new Server(new InetSocketAddress("localhost", 0));
		// AnnotationConfiguration runs the ServletContainerInitializers of META-INF/services
		Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		// Classes come from the test's class path first, so the webapp and the test use the same
		// loaded classes.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		// The first connector's actual port forms the base URL that open uses.
		base = "http://localhost:" + ((NetworkConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void filterNeedsUserAndPrivilege() throws Exception {
		// No user gives 401, a user without the privilege gives 403, and the manager gets 200.
		assertEquals("401", call("GET", API + "privilege", null, null)[0]);
		assertEquals("403", call("GET", API + "privilege", "nobody", null)[0]);
		assertEquals("200", call("GET", API + "privilege", M, null)[0]);
	}

	@Test
	public void privilegeRest() throws Exception {
		// The id holds / and *, so it is URL-encoded as a query parameter.
		String id = API + "privilege?id=" + URLEncoder.encode("/reports/*", "UTF-8");
		assertEquals("200", call("POST", API + "privilege", M, "{\"id\":\"/reports/*\",\"type\":\"url\",\"name\":\"Reports\"}")[0]);
		assertTrue(call("GET", id, M, null)[1].contains("\"Reports\""));
		assertTrue(call("GET", API + "privilege", M, null)[1].contains("\"/reports/*\""));
		// a parameter whose last part is no operator is a plain name
		assertTrue(call("GET", API + "privilege?page_size=10", M, null)[1].contains("\"/reports/*\""));
		assertEquals("200", call("PUT", API + "privilege", M, "{\"id\":\"/reports/*\",\"name\":\"Monthly\"}")[0]);
		assertTrue(call("GET", id, M, null)[1].contains("\"Monthly\""));
		assertEquals("200", call("DELETE", id, M, null)[0]);
		String[] list = call("GET", API + "privilege", M, null);
		assertEquals("200", list[0]);
		assertFalse(list[1].contains("/reports/*"));
	}

	@Test
	public void roleUserAndRoleOwnerRest() throws Exception {
		assertEquals("200", call("POST", API + "role", M, "{\"id\":\"reader\",\"privileges\":[\"#acl-command\"]}")[0]);
		assertTrue(call("GET", API + "role?id=reader", M, null)[1].contains("#acl-command"));
		assertTrue(call("GET", API + "role", M, null)[1].contains("\"reader\""));
		// A role list may be sent as a single string, as here, as well as in the array form used
		// for privileges.
		assertEquals("200", call("POST", API + "user", M, "{\"id\":\"dave\",\"roles\":\"reader\"}")[0]);
		assertTrue(call("GET", API + "user?id=dave", M, null)[1].contains("\"reader\""));
		assertTrue(call("GET", API + "user", M, null)[1].contains("\"dave\""));
		// roleowner lists the users who hold a role, here dave.
		assertTrue(call("GET", API + "roleowner?id=reader", M, null)[1].contains("\"dave\""));
		// the granted role lets dave through the filter, until it is revoked
		assertEquals("200", call("GET", "/sysadmin/acl/command", "dave", null)[0]);
		assertEquals("200", call("PUT", API + "user", M, "{\"id\":\"dave\",\"roles-to-revoke\":\"reader\"}")[0]);
		assertEquals("403", call("GET", "/sysadmin/acl/command", "dave", null)[0]);
		assertEquals("200", call("PUT", API + "role", M, "{\"id\":\"reader\",\"privileges-to-grant\":\"#acl-api\"}")[0]);
		assertTrue(call("GET", API + "role?id=reader", M, null)[1].contains("#acl-api"));
		// Deleting a user or a role answers 204, while deleting a privilege or a user group
		// answers 200.
		assertEquals("204", call("DELETE", API + "user?id=dave", M, null)[0]);
		assertEquals("204", call("DELETE", API + "role?id=reader", M, null)[0]);
		// A missing role reads as 200 with an empty body, not 404.
		assertArrayEquals(new String[] { "200", "" }, call("GET", API + "role?id=reader", M, null));
	}

	@Test
	public void userGroupRest() throws Exception {
		assertEquals("200", call("POST", API + "usergroup", M, "{\"id\":\"team\",\"type\":\"simple\",\"users\":[\"erin\"],\"roles\":\"#1\"}")[0]);
		assertTrue(call("GET", API + "usergroup?id=team", M, null)[1].contains("#acl-api"));
		assertTrue(call("GET", API + "usergroup", M, null)[1].contains("\"team\""));
		// a member of the group reaches the command page through the group's role
		assertEquals("200", call("GET", "/sysadmin/acl/command", "erin", null)[0]);
		// Removing erin from the group takes away the role she had through it, so the filter
		// answers 403 again.
		assertEquals("200", call("PUT", API + "usergroup", M, "{\"id\":\"team\",\"name\":\"Team\",\"users-to-remove\":\"erin\"}")[0]);
		assertEquals("403", call("GET", "/sysadmin/acl/command", "erin", null)[0]);
		assertEquals("200", call("DELETE", API + "usergroup?id=team", M, null)[0]);
		assertArrayEquals(new String[] { "200", "" }, call("GET", API + "usergroup?id=team", M, null));
	}

	@Test
	public void taskSavesAcl() throws Exception {
		String[] r = call("POST", API + "task", M, "{\"type\":\"save\"}");
		assertEquals("200", r[0]);
		// Saving is expected to answer with counts, among them privilegeCount.
		assertTrue(r[1].contains("privilegeCount"));
	}

	@Test
	public void commandServletRunsCommand() throws Exception {
		String[] r = call("POST", "/sysadmin/acl/command", M, "{\"command\":\"gp #acl-command\"}");
		assertEquals("200", r[0]);
		// The command's output is expected to mention /sysadmin/acl/command.
		assertTrue(r[1].contains("/sysadmin/acl/command"));
	}

	@Test
	public void restErrors() throws Exception {
		// A PUT without an id gives 400, an unknown resource gives 503, and DELETE on task gives
		// 405.
		assertEquals("400", call("PUT", API + "role", M, "{\"privileges-to-grant\":\"#acl-api\"}")[0]);
		assertEquals("503", call("GET", API + "nothing", M, null)[0]);
		assertEquals("405", call("DELETE", API + "task?id=1", M, null)[0]);
	}

	@Test
	public void uploadStoresFile() throws Exception {
		File stored = new File("target/web-upload/frank/note.txt");
		// Deleting any earlier copy makes the read below prove that this upload stored the file
		// under target/web-upload/<user>/<filename>.
		stored.delete();
		HttpURLConnection c = open("POST", "/upload", "frank");
		// The boundary XyZ must match the delimiters in the body written below.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"note.txt\"\r\n"
					+ "Content-Type: text/plain\r\n\r\nhello\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		assertEquals("hello", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Sets the method and the X-User header, and allows a request body for every method except GET
	 * and DELETE.
	 */
	private static HttpURLConnection open(String method, String path, String user) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setRequestMethod(method);
		if (user != null) {
			c.setRequestProperty("X-User", user);
		}
		c.setDoOutput(!method.equals("GET") && !method.equals("DELETE"));
		return c;
	}

	/** @return {status, body} */
	private static String[] call(String method, String path, String user, String json) throws Exception {
		HttpURLConnection c = open(method, path, user);
		// The body is sent as UTF-8 JSON, matching the declared charset.
		if (json != null) {
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// For a status of 400 or above getInputStream throws, so the error stream is read instead;
		// that stream can be null, hence the check.
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				byte[] buf = new byte[4096];
				// Reads until the end of the stream, when read returns -1.
				for (int n; (n = in.read(buf)) > 0;) {
					b.write(buf, 0, n);
				}
			}
		}
		return new String[] { String.valueOf(status), b.toString("UTF-8") };
	}
}
