package com.velvora.are;

/**
 * The AREI/AREW texts of AREInitMessage stand in AREExceptionMessage_zh under the same codes; the
 * AREE texts, which stand nowhere else, are added here.
 */
public class AREInitMessage_zh extends AREExceptionMessage_zh {
	private static final Object[][] AREE = {
			{ "AREE0001", "ARE运行模式[ {0} ]无效！" },
			{ "AREE0002", "配置[ {0} ]不存在！" },
			{ "AREE0003", "加载配置[ {0} ]出错：{1}" },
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
