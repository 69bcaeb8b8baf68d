/*
 * English message table that ResourceBundle lookup selects for an English locale, keyed by the
 * ARECoreException codes.
 */
package com.velvora.are;

import java.util.ListResourceBundle;

/**
 * English texts of the ARECoreException codes (AREC + 4 digits). {0}, {1} take the arguments by position.
 */
public class ARECoreExceptionMessage_en extends ListResourceBundle {
	/**
	 * Codes are grouped by number: 002x covers object creation and access, 004x JSON decoding and
	 * paths, and 006x terms. AREC9999 passes its single argument through as the whole message.
	 */
	private static final Object[][] contents = {
			{ "AREC0021", "Class name is undefined!" },
			{ "AREC0022", "Class [ {0} ] not found!" },
			{ "AREC0023", "Create object of class [ {0} ] failed!" },
			{ "AREC0024", "Access object [ {0} ] failed!" },
			{ "AREC0041", "JSON error: {0}" },
			{ "AREC0042", "JSON decode error, invalid character at {0}!" },
			{ "AREC0043", "JSON decode error, invalid number at {0}!" },
			{ "AREC0044", "JSON decode error, object not closed at {0}!" },
			{ "AREC0045", "JSON decode error, array not closed at {0}!" },
			{ "AREC0046", "JSON decode error, token not closed at {0}!" },
			{ "AREC0047", "JSON decode error, expect {0} at {1}!" },
			{ "AREC0048", "JSON path error, invalid character [ {0} ] at {1}!" },
			{ "AREC0049", "JSON path error, part not closed!" },
			{ "AREC0061", "Term unit error: {0}" },
			{ "AREC0062", "Term error: {0}" },
			{ "AREC9999", "{0}" } };

	/**
	 * Returns the shared static array itself, not a copy.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
