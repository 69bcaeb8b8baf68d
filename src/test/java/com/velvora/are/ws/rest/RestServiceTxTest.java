/*
 * Checks that each REST request runs its JBO work in one transaction. The test seeds orders 1 and
 * 2, then drives the servlet with proxied request and response objects. The delete of order 2
 * throws after deleting and must leave the order in place, while the delete of order 1 must remove
 * it.
 */
package com.velvora.are.ws.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvora.are.io.http.HttpResponse;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JBO transaction of one REST request: RestServlet commits what the service did through tx(),
 * or rolls it back when the service fails.
 */
public class RestServiceTxTest {

	/** DELETE /orders?id=n deletes order n, and then fails for n = 2 */
	static class Orders extends RestService {
		@Override
		public HttpResponse<Object> delete(String id) throws Exception {
			// The delete goes through the request's tx(), so it is kept only if the servlet
			// commits that transaction.
			JBOFactory.getBizObjectManager(tx(), "Order").deleteObject(Integer.valueOf(id));
			// The exception comes after the delete, so order 2 surviving shows a rollback and not
			// a skipped delete.
			if (id.equals("2"))
				throw new IllegalStateException("refused");
			return ok();
		}
	}

	static class Servlet extends RestServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean allowPublicAccess() {
			return true;
		}

		@Override
		protected RestService getService(String servletPath, HttpServletRequest req) {
			return new Orders();
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("are.config", "src/test/resources/jbousers/are.xml");
		BizObjectManager m = JBOFactory.getBizObjectManager("Order");
		// Seeds ids 1 and 2 outside any request so both exist before the test runs.
		for (int i = 1; i <= 2; i++) {
			BizObject o = m.newObject();
			o.setAttributeValue("id", i);
			m.saveObject(o);
		}
	}

	private static int delete(String id) throws Exception {
		// The proxy answers getMethod, getServletPath and getParameterMap, which gives {id=[n]};
		// every other call returns null.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> m.getName().equals("getMethod") ? "DELETE" : m.getName().equals("getServletPath") ? "/orders"
						: m.getName().equals("getParameterMap") ? Collections.singletonMap("id", new String[] { id }) : null);
		// A one-element array lets the lambda record the status; it stays 0 if setStatus is never
		// called.
		int[] status = { 0 };
		HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(getLoader(), new Class<?>[] { HttpServletResponse.class },
				(p, m, a) -> {
					if (m.getName().equals("setStatus"))
						status[0] = (Integer) a[0];
					// The body goes to a discarded StringWriter.
					return m.getName().equals("getWriter") ? new PrintWriter(new StringWriter()) : null;
				});
		new Servlet().doService(req, resp);
		return status[0];
	}

	private static ClassLoader getLoader() {
		return RestServiceTxTest.class.getClassLoader();
	}

	@Test
	public void requestCommitsOrRollsBackItsWork() throws Exception {
		BizObjectManager m = JBOFactory.getBizObjectManager("Order");
		// Order 2 goes first, so its failure is checked apart from the later successful request.
		assertEquals(400, delete("2"));
		assertEquals(204, delete("1"));
		assertFalse(m.existsObject(1));
		assertTrue(m.existsObject(2));
	}
}
