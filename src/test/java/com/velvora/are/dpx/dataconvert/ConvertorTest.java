/*
 * Checks TypeConvertor conversions between typed DataElements, and checks that EncodingConvertor
 * re-decodes only string values.
 */
package com.velvora.are.dpx.dataconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.DataElement;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class ConvertorTest {

	@Test
	public void typeConvertorConvertsBetweenTypes() throws Exception {
		TypeConvertor c = new TypeConvertor();
		DataElement i = new DataElement("i", BaseType.INT);
		// "3.9" becomes 3, truncated. Text that is not a number, such as "abc", becomes 0.
		c.convert(DataElement.valueOf("s", "3.9"), i);
		assertEquals(3, i.getInt());
		c.convert(DataElement.valueOf("s", "abc"), i);
		assertEquals(0, i.getInt());

		DataElement s = new DataElement("s", BaseType.STRING);
		c.convert(DataElement.valueOf("d", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 10:30")), s);
		// A date becomes yyyy/MM/dd text, and the time 10:30 is dropped.
		assertEquals("2024/03/05", s.getString());

		DataElement b = new DataElement("b", BaseType.BOOLEAN);
		// 0L converts to false.
		c.convert(DataElement.valueOf("l", 0L), b);
		assertFalse(b.getBoolean());
		// A source with no value makes the target null.
		c.convert(new DataElement("n", BaseType.INT), b);
		assertTrue(b.isNull());
	}

	@Test
	public void encodingConvertorReencodesStringsOnly() throws Exception {
		EncodingConvertor c = new EncodingConvertor("ISO-8859-1", "UTF-8");
		DataElement s = new DataElement("s", BaseType.STRING);
		// The test builds garbled text by reading UTF-8 bytes as ISO-8859-1. The convertor
		// reverses this, giving the original two characters.
		c.convert(DataElement.valueOf("raw", new String("中文".getBytes("UTF-8"), "ISO-8859-1")), s);
		assertEquals("中文", s.getString());

		DataElement i = new DataElement("i", BaseType.INT);
		// Non-string values pass through unchanged.
		c.convert(DataElement.valueOf("n", 42), i);
		assertEquals(42, i.getInt());
	}
}
