/*
 * Builds an OK message with an Order body and sets its system and app heads. It then round-trips
 * the message through toJson and decodeJson, checks every field, and finally decodes a time
 * written in a caller-chosen date format.
 */
package com.velvora.are.bm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonDecoder;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class ServiceMessageToolsTest {

	public static class Order {
		private String orderNo;
		private int quantity;
		public String getOrderNo() { return orderNo; }
		public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
		public int getQuantity() { return quantity; }
		public void setQuantity(int quantity) { this.quantity = quantity; }
	}

	@Test
	public void encodeThenDecodeKeepsHeadsAndTypedBody() throws Exception {
		Order order = new Order();
		order.setOrderNo("A-1");
		order.setQuantity(3);
		// The OK message carries response code "0" and the given message "done", as the later
		// asserts check.
		ServiceMessage<Order> msg = ServiceMessage.getOKMessage("done", order);
		SysHead sh = msg.getSysHead();
		sh.setServiceCode("order.create");
		sh.setServiceMode(2);
		// This is a midnight date, so the date-only text decoded at the end compares equal to it.
		Date day = new SimpleDateFormat("yyyy/MM/dd").parse("2024/05/06");
		sh.setRequestTime(day);
		sh.setExFields(Json.createObject().putElement("channel", "web"));
		msg.getAppHead().setMaxRows(20);
		msg.getAppHead().addSummaryField("total", 9.5);

		String text = msg.toJson();
		// extension fields are merged into the head itself
		assertEquals("web", JsonDecoder.decode(text).getJson("sysHead").getString("channel"));

		// Passing Order.class lets the body come back as a typed Order rather than raw JSON.
		ServiceMessage<Order> back = ServiceMessageTools.decodeJson(text, Order.class);
		SysHead bh = back.getSysHead();
		assertEquals("order.create", bh.getServiceCode());
		assertEquals("0", bh.getResponseCode());
		assertEquals("done", bh.getResponseMessage());
		assertEquals(2, bh.getServiceMode());
		assertEquals(day, bh.getRequestTime());
		// userId was never set, so it decodes as null.
		assertNull(bh.getUserId());
		// unknown fields go back into the extension fields
		assertEquals("web", bh.getExFields().getString("channel"));
		assertEquals(20, back.getAppHead().getMaxRows());
		assertEquals("total", back.getAppHead().getSummaryFields().get(0).getName());
		// 9.5 is exact in binary, so a zero delta is enough.
		assertEquals(9.5, back.getAppHead().getSummaryFields().get(0).getDouble(), 0.0);
		Order bo = back.getBodyObject();
		assertEquals("A-1", bo.getOrderNo());
		assertEquals(3, bo.getQuantity());

		// a time in the caller's date format is read with that format
		ServiceMessage<?> dated = ServiceMessageTools.decodeJson("{\"sysHead\":{\"responseTime\":\"06.05.2024\"}}", "dd.MM.yyyy");
		assertEquals(day, dated.getSysHead().getResponseTime());
	}
}
