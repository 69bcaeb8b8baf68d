/*
 * Chinese counterpart of the English table, using the same codes, that ResourceBundle picks for a
 * Chinese locale.
 */
package com.velvora.are;

import java.util.ListResourceBundle;

/**
 * ARECoreException 错误代码（AREC + 4位数字）的中文信息，{0}、{1} 按位置取参数。
 */
public class ARECoreExceptionMessage_zh extends ListResourceBundle {
	/**
	 * AREC0047 and AREC0048 place {1} before {0}; positional placeholders let the word order
	 * differ from the English text while the arguments stay the same.
	 */
	private static final Object[][] contents = {
			{ "AREC0021", "类名未定义！" },
			{ "AREC0022", "类[ {0} ]未找到！" },
			{ "AREC0023", "创建类[ {0} ]的对象失败！" },
			{ "AREC0024", "访问对象[ {0} ]失败！" },
			{ "AREC0041", "JSON错误：{0}" },
			{ "AREC0042", "JSON解析错误，位置{0}处字符无效！" },
			{ "AREC0043", "JSON解析错误，位置{0}处数字无效！" },
			{ "AREC0044", "JSON解析错误，位置{0}处对象未结束！" },
			{ "AREC0045", "JSON解析错误，位置{0}处数组未结束！" },
			{ "AREC0046", "JSON解析错误，位置{0}处词未结束！" },
			{ "AREC0047", "JSON解析错误，位置{1}处应为{0}！" },
			{ "AREC0048", "JSON路径错误，位置{1}处字符[ {0} ]无效！" },
			{ "AREC0049", "JSON路径错误，部分未结束！" },
			{ "AREC0061", "期限单位错误：{0}" },
			{ "AREC0062", "期限错误：{0}" },
			{ "AREC9999", "{0}" } };

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
