/*
 * Checks the English and Chinese text of core exceptions.
 */
package com.velvora.are;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;

public class AREExceptionTextTest {

	@Test
	public void textInEnglishAndChinese() {
		AREException e = new AREException("boom");
		assertEquals("ARES9999", e.getErrorCode());
		// The English message is the code, the default text for code S9999, then the detail.
		assertEquals("ARES9999: System error. boom", e.getMessage(Locale.ENGLISH));
		ARECoreException c = new ARECoreException(22, "a.B");
		// Code 22 puts the class name into the placeholder of the localized template.
		assertEquals("Class [ a.B ] not found!", c.getErrorMessage(Locale.ENGLISH));
		assertEquals("类[ a.B ]未找到！", c.getErrorMessage(Locale.CHINESE));
	}
}
