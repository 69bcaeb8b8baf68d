/*
 * Tests HttpClient against an in-process HttpServer bound to a free localhost port. The server has
 * echo contexts that reply with what the request carried, as text or as JSON. It also has a
 * service context that decodes a ServiceMessage, a context that always fails with 500, and one
 * that sets a response header. The client is built once from the server's actual port and shared
 * by all tests, and the server is stopped after them. Each test compares the echoed text with what
 * a client method should send: query strings, form and multipart bodies, JSON, and ServiceMessage
 * round trips.
 */
package com.velvora.are.io.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvora.are.bm.ServiceMessage;
import com.velvora.are.bm.ServiceMessageTools;
import com.velvora.are.bm.ServiceMessageToolsTest.Order;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.json.Json;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpClientTest {

	private static HttpServer server;
	private static HttpClient client;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below for the client's
		// address.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// echoes method, query, content type and body as text
		server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery()
				+ "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|" + body(ex)));
		// echoes the request as JSON
		server.createContext("/rest", ex -> {
			String b = body(ex);
			// A request without a body gives JSON null for "request", so the reply stays valid
			// JSON.
			reply(ex, 200, "{\"method\":\"" + ex.getRequestMethod() + "\",\"query\":\"" + ex.getRequestURI().getRawQuery()
					+ "\",\"request\":" + (b.isEmpty() ? "null" : b) + "}");
		});
		// a service that raises the order quantity by one
		server.createContext("/service", ex -> {
			try {
				ServiceMessage<Order> req = ServiceMessageTools.decodeJson(body(ex), Order.class);
				Order o = req.getBodyObject();
				o.setQuantity(o.getQuantity() + 1);
				// The reply's message carries the request's service code, which shows that the
				// header arrived.
				ServiceMessage<Order> resp = ServiceMessage.getOKMessage("served " + req.getSysHead().getServiceCode(), o);
				reply(ex, 200, resp.toJson());
			} catch (Exception e) {
				// Any decoding or handling failure becomes a 400 reply with the exception text.
				reply(ex, 400, e.toString());
			}
		});
		server.createContext("/fail", ex -> reply(ex, 500, "boom"));
		server.createContext("/header", ex -> {
			ex.getResponseHeaders().add("X-Echo", "1");
			reply(ex, 200, "");
		});
		server.start();
		// Only host and port, with no scheme; the tests pass paths both with and without a leading
		// slash.
		client = new HttpClient("localhost:" + server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	private static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		for (int l; (l = in.read(b)) > 0;) out.write(b, 0, l);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		// The length is the UTF-8 byte count, not the character count; for HttpServer a length of
		// 0, as in the empty /header reply, means chunked transfer.
		ex.sendResponseHeaders(code, b.length);
		// Closing the body stream ends the exchange.
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	@Test
	public void getPutsParametersInQueryAndPostSendsForm() throws IOException {
		// "x y" is form-encoded in the query as x+y.
		HttpResponse<String> get = client.get("echo", DataElement.valueOf("a", 1), DataElement.valueOf("b", "x y"));
		assertTrue(get.ok());
		// A GET sends no Content-Type (echoed as null) and no body.
		assertEquals("GET|a=1&b=x+y|null|", get.getContent());

		// The query already in the path is kept, and the parameters go into the form body instead.
		HttpResponse<String> post = client.post("/echo?t=2", DataElement.valueOf("a", 1));
		assertEquals("POST|t=2|application/x-www-form-urlencoded; charset=utf-8|a=1", post.getContent());
	}

	@Test
	public void restCallsSendAndDecodeJson() throws IOException {
		// restGet puts the parameters in the query and decodes the JSON reply into a Json.
		HttpResponse<Json> got = client.restGet("rest", DataElement.valueOf("id", 7));
		assertEquals("GET", got.getContent().getString("method"));
		assertEquals("id=7", got.getContent().getString("query"));

		Json data = Json.createObject().putElement("name", "pen").putElement("qty", 2);
		// restPost sends the Json as the request body, which the server echoes back under
		// "request".
		Json posted = client.restPost("rest", data).getContent();
		assertEquals("POST", posted.getString("method"));
		assertEquals("pen", posted.getJson("request").getString("name"));
		assertEquals(2, posted.getJson("request").getInt("qty"));
	}

	@Test
	public void multipartPostSendsFieldFileAndJsonParts() throws IOException {
		File f = File.createTempFile("note", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), "file text".getBytes(StandardCharsets.UTF_8));
		HttpResponse<String> resp = client.postMultipart("echo", new FormFieldPart("title", "hi"), new FilePart(f),
				new JsonPart("meta", Json.createObject().putElement("k", 1)));
		String sent = resp.getContent();
		// No query is sent, so it echoes as null; the boundary value is generated, so only the
		// prefix is checked.
		assertTrue(sent, sent.startsWith("POST|null|multipart/form-data; boundary="));
		assertTrue(sent, sent.contains("Content-Disposition: form-data;name=\"title\"\r\n\r\nhi\r\n"));
		// A FilePart takes the file's name as both its field name and its filename; text/plain is
		// expected for this .txt file.
		assertTrue(sent, sent.contains("name=\"" + f.getName() + "\";filename=\"" + f.getName() + "\"\r\nContent-Type: text/plain\r\n\r\nfile text\r\n"));
		assertTrue(sent, sent.contains("name=\"meta\"\r\nContent-Type: application/json\r\n\r\n{\"k\":1}\r\n"));
	}

	@Test
	public void serviceCallRoundTripsServiceMessage() throws Exception {
		Order o = new Order();
		o.setOrderNo("A-1");
		o.setQuantity(1);
		ServiceMessage<Order> req = new ServiceMessage<>(o);
		// The server puts this code into its response message.
		req.getSysHead().setServiceCode("order.bump");
		ServiceMessage<Order> resp = client.serviceCall("service", req, Order.class);
		// getOKMessage on the server side gives the response code "0".
		assertEquals("0", resp.getSysHead().getResponseCode());
		assertEquals("served order.bump", resp.getSysHead().getResponseMessage());
		// The quantity of 1 comes back as 2, showing that the body went to the server and back.
		assertEquals(2, resp.getBodyObject().getQuantity());
	}

	@Test
	public void headerIsFoundInAnyCase() throws IOException {
		// The server sends "X-Echo", yet a lower-case lookup still finds it; getHeader returns a
		// list of values.
		assertEquals("1", client.get("header").getHeader("x-echo").get(0));
	}

	@Test
	public void errorStatusLeavesNoContentAndBecomesResponseCode() throws IOException {
		HttpResponse<String> resp = client.get("fail");
		assertEquals(500, resp.getResponseCode());
		// On a 500 the content is null, even though the server sent "boom".
		assertNull(resp.getContent());
		// On an error status serviceCall returns a message rather than throwing, with the HTTP
		// status as its response code.
		ServiceMessage<?> msg = client.serviceCall("fail", ServiceMessage.getOKMessage());
		assertEquals("500", msg.getSysHead().getResponseCode());
	}
}
