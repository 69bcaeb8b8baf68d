package com.velvora.are;

/**
 * The AREI/AREW texts of AREInitMessage stand in AREExceptionMessage_en under the same codes; the
 * AREE texts, which stand nowhere else, are added here.
 */
public class AREInitMessage_en extends AREExceptionMessage_en {
	private static final Object[][] AREE = {
			{ "AREE0001", "Invalid ARE run mode [ {0} ]!" },
			{ "AREE0002", "Configuration [ {0} ] not exists!" },
			{ "AREE0003", "Load configuration [ {0} ] error: {1}" },
	};

	@Override
	protected Object[][] getContents() {
		Object[][] contents = super.getContents();
		Object[][] all = new Object[contents.length + AREE.length][];
		System.arraycopy(contents, 0, all, 0, contents.length);
		System.arraycopy(AREE, 0, all, contents.length, AREE.length);
		return all;
	}
}
