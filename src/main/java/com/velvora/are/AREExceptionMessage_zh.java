/*
 * Supplies Chinese text for the runtime's message codes as a Java resource bundle, mapping each
 * code to a localized pattern. The codes fall into families by prefix: AREI entries describe
 * startup and shutdown progress, AREW entries are warnings, and ARES entries are errors covering
 * configuration, object creation, JSON, SQL pools, JBO objects and queries, validation,
 * producer-consumer processing, access control and business rules. Callers never touch the table
 * directly; they look a code up through the standard ResourceBundle API, and the bundle then
 * serves the matching string.
 */
package com.velvora.are;

import java.util.ListResourceBundle;

/**
 * Because of the _zh suffix, ResourceBundle.getBundle selects this class for Chinese locales when
 * the base name com.velvora.are.AREExceptionMessage is requested. Lookups of codes missing here
 * fall back to the parent bundle and, failing that, end in MissingResourceException.
 */
public class AREExceptionMessage_zh extends ListResourceBundle{
	/**
	 * Each row is a {code, text} pair, and the array is shared by every instance of this class.
	 * Numbered braces such as {0} mark argument slots that are filled by whatever formats the
	 * message, and their order in the text need not follow the argument order. For example,
	 * AREI0003 places the current version {0} after the required version {1}, so arguments ("1.5",
	 * "1.6") read as "requires Java 1.6 or later, current 1.5". ARES1307 likewise prints {1}
	 * before {0}.
	 */
	private static String[][] contents ={
		{"AREI0001",        "欢迎使用示远基础JAVA运行环境，当前版本：{0}"},
		{"AREI0002",        "版权所有 示远软件, 2006-{0}"},
		{"AREI0003",        "警告： ARE需要Java {1}以上版本，当前版本{0}太低不满足要要求！！！  "},
		{"AREI0004",        "初始化ARE系统开始........................"},
		{"AREI0005",        "ARE初始化结束！"},
		{"AREI0006",        "开始装载系统属性......"},
		{"AREI0007",        "装载系统属性完毕！"},
		{"AREI0008",        "开始注册ARE服务......"},
		{"AREI0009",        "ARE服务注册完成！"},
		{"AREI0010",        "注册服务[{0}]..."},
		{"AREI0011",        "启动初始服务......"},
		{"AREI0012",        "服务[{0}]启动成功！ "},
		{"AREI0013",        "启动初始服务完毕！"},
		{"AREI0014",        "使用配置 [{0}]初始化ARE......"},
		{"AREI0015",        "初始化ACL......"},
		{"AREI0016",        "初始化ACL完毕！"},
	
		{"AREI1004",        "关闭ARE开始........................"},
		{"AREI1005",        "关闭ARE完成！"},
		{"AREI1006",        "清理系统属性开始......"},
		{"AREI1007",        "清理系统属性完毕！"},
		{"AREI1008",        "关闭服务开始......"},
		{"AREI1009",        "关闭服务完成！"},
		{"AREI1010",        "服务[{0}]关闭完成！"},
		{"AREI1015",        "清理ACL开始......"},
		{"AREI1016",        "清理ACL开始完毕!"},

		
		{"ARES0001",		"一般ARE系统错误！"},
		{"ARES0002",		"无效的运行模式[{0}]！"},
		{"ARES0003",		"ARE初始化错误，装载属性[{0}]错误！"},
		{"ARES0004",		"装载服务[{0}]失败！"},
		{"ARES0005",		"服务[{0}]初始化失败！"},
		{"ARES0006",		"配置装载源[{0}]不存在！"},
		{"ARES0007",		"装载配置[{0}]错误，相关信息[{1}]！"},
		{"ARES0008",		"解析配置[{0}]错误，相关信息[{1}]！"},
		{"ARES0009",		"配置保存目标[{0}]不存在！"},
		{"ARES0010",		"保存配置[{0}]失败，相关信息[{1}]！"},

		{"ARES0011",		"方法调用参数为NULL！"},
		{"ARES0012",		"方法调用参数为空字串！"},
		{"ARES0013",		"方法调用参数为空白！"},
		{"ARES0014",		"配置节点[{0}]缺失！"},
		{"ARES0015",		"节点[{0}]的内置属性[{1}]缺失！"},
		{"ARES0016",		"节点[{0}]的扩展属性[{1}]缺失！"},
		{"ARES0017",		"操作环境未初始化！"},
		
		{"ARES0021",		"对象创建错误，类名未定义！"},
		{"ARES0022",		"对象创建错误，无法找到类[{0}]！"},
		{"ARES0023",		"对象创建错误，初始化对象[{0}]失败！"},
		{"ARES0024",		"对象创建错误，访问[{0}]对象[{0}]权限错误！"},
		
		{"ARES0041",		"一性Json处理错误！"},
		{"ARES0042",		"解码Json序列错误，无效字符靠近[{0}]！"},
		{"ARES0043",		"解码Json序列错误，无效数字格式靠近[{0}]！"},
		{"ARES0044",		"解码Json序列错误，未结束的对象靠近[{0}]！"},
		{"ARES0045",		"解码Json序列错误，未结束的数组靠近[{0}]！"},
		{"ARES0046",		"解码Json序列错误，未结束的单词靠近[{0}]！"},
		{"ARES0047",		"解码Json序列错误，非法字符靠近[{0}]！"},
		{"ARES0048",		"编译JsonPath错误，非法的字符[{0}]在[{1}]！"},
		{"ARES0049",		"编译JsonPath错误，缺少结束的右]！"},
		
		{"AREW0001",		"ARE初始化失败，系统运行在不稳定环境！"},
		{"AREW0002",		"ARE已经初始化，不能再次进行！"},
		{"AREW0003",		"未定义任何系统参数！"},
		{"AREW0004",		"忽略SID为空的服务！"},
		{"AREW0005",		"忽略无效的服务[{0}]！"},
		{"AREW0006",		"忽略服务类未设置的服务[{0}]！"},
		{"AREW0007",		"设置类{0}属性出错[name={1},value={2}]！"},
		{"AREW0008",		"JBO查询结果集过大警告,已获取[{0}]条记录，查询语句：[{1}]！"},
		{"AREW0009",		"未实现的方法 [{0}]！"},
		{"AREW9999",		"系统警告：[{0}]！"},
		
		{"ARES1001",		"一般SQL错误！"},
		{"ARES1002",		"数据库连接池配置错误，文件[{0}]不存在！"},
		{"ARES1003",		"数据库连接池配置错误，打开XML[{0}]出错！"},
		{"ARES1004",		"数据库连接池配置错误，资源节点（resources）没有定义！"},
		{"ARES1005",		"数据库连接池配置错误，数据库驱动类[{0}]找不到！"},
		{"ARES1006",		"数据库连接池配置错误，JNDI资源[{0}]不存在！"},

		{"ARES1301",		"一般JBO错误！"},
		{"ARES1302",		"JBO管理器加载错误！"},
		{"ARES1303",		"JBO类[{0}]未找到！"},
		{"ARES1304",		"操作的JBO类不匹配，需要的类[{0}]，但实际给出的是[{1}]！"},
		{"ARES1305",		"JBO对象不是类别的实例！"},
		{"ARES1306",		"属性序号[{0}]超过JBO对象属性范围[{1},{2}]！"},
		{"ARES1307",		"属性名称[{1}]不是正在访问的JBO类[{0}]的属性！"},
		{"ARES1308",		"属性序号[{0}]超过KEY属性范围[{1},{2}]！"},
		{"ARES1309",		"属性名称[{1}]不是正在访问JBO对象[{0}]的KEY属性！"},
		{"ARES1310",		"JBO对象[{0}]未定义KEY！"},
		{"ARES1311",		"创建JBO事务失败！"},
		{"ARES1312",		"提交JBO事务出失败！"},
		{"ARES1313",		"回滚JBO事务出失败！"},
		{"ARES1314",		"事务操作体[{0}]尚未加入事务控制体中！"},
		{"ARES1315",		"JBO事务连接数据库[{0}]失败！"},
		{"ARES1316",		"本地事务未设置数据库连接！"},
		{"ARES1317",		"事务操作体的数据库[{1}]和事务控制体的数据库[{0}]不一致！"},
		{"ARES1318",		"XML配置文件[{0}]不存在！"},
		{"ARES1319",		"XML配置文件[{0}]解析出错！"},
		{"ARES1320",		"对象[{0}]不是StateObjectManager可管理对象！"},
		{"ARES1321",		"JBO对象[{0}]状态未知！"},
		{"ARES1322",		"管理器执行SQL出错，[{0}]！"},
		{"ARES1323",		"管理器打开数据库连接失败！"},
		{"ARES1324",		"管理器设置参数[{0}]出错！"},
		{"ARES1325",		"生成JBO关键字错误，类[{0}]的主键不是单一属性构成！"},
		{"ARES1326",		"JBO类[{0}]主健属性的类型不正确，不能用来创建KEY，需要[{1}]，实际上是[{2}]！"},
		{"ARES1327",		"生成类[{0}]的关键字错误，执行的查询是：[{1}]！"},
		{"ARES1328",		"JBO查询执行SQL时出错,[{0}]！"},
		{"ARES1329",		"JBO查询打开数据库连接时候出错！"},
		{"ARES1330",		"JBO查询中计算汇总数据出错,[{0}]！"},
		{"ARES1331",		"JBO查询错误，管理器[{0}]未实现对象表映射接口！\t"},
		{"ARES1332",		"JBO配置错误，类[{0}]的管理器未定义！\t"},
		{"ARES1333",		"JBO查询错误，结果集超过最大限制[{0}]，查询语句[{1}]！\t"},
		{"ARES1334",		"JBO事务操作体不能同时加入多个事务！"},
		{"ARES1335",		"命名查询查询[{0}#{1}]未定义！"},
		{"ARES1336",		"JBO查询错误, 结果处理器参数是空！"},

		{"ARES1381",		"校验错误, 目标[ {0}#{1} ]已经存在！"},
		{"ARES1382",		"校验错误, 目标[ {0}#{1} ]不存在！"},
		{"ARES1383",		"校验错误, 对象[ {0}.{1} ]值不允许为空！"},
		{"ARES1384",		"校验错误, 对象[ {0}.{1} ]值[ {2} ]无效！"},
		{"ARES1385",		"校验错误, 对象[ {0}.{1} ]值[ {2} ]越界！"},
		{"ARES1386",		"校验错误, 对象[ {0}.{1} ]长度[ {2} ]超长！"},
		
		{"ARES1401",		"JBO-QL语法错误，查询语句是：[{0}]！"},
		{"ARES1402",		"JBO-QL语法错误，缺少左括号。查询语句是：[{0}]！"},
		{"ARES1403",		"JBO-QL语法错误，缺少右括号。查询语句是：[{0}]！"},
		{"ARES1404",		"JBO-QL语法错误，查询[{0}]中的字符常量[{1}]未正确用单引号包括！"},
		{"ARES1405",		"JBO-QL语法错误，查询[{0}]中的属性表达式[{1}]未正确用双引号包括！"},
		{"ARES1406",		"JBO-QL语法错误，查询[{0}]结束处有非法操作符[{1}]！"},
		{"ARES1407",		"JBO-QL语法错误，查询[{0}]结束处有非法关键字[{1}]！"},
		{"ARES1408",		"JBO-QL语法错误，查询[{0}]有非法的关键字[{1}]！"},
		{"ARES1409",		"JBO-QL语法错误，查询[{0}]中有非法函数标识[{1}]！"},
		{"ARES1410",		"JBO-QL语法错误，查询[{0}]中有非法参数标识[{1}]！"},
		{"ARES1411",		"JBO-QL语法错误，查询[{0}]中有非法别名名标识[{1}]！"},
		{"ARES1412",		"JBO-QL语法错误，查询[{0}]中有无效的类[{1}]！"},
		{"ARES1413",		"JBO-QL语法错误，查询[{0}]中有无效的属性[{1}]！"},
		{"ARES1414",		"JBO-QL语法错误，查询[{0}]中有非法虚拟属性标识[{1}]！"},
		{"ARES1415",		"JBO-QL语法错误，查询[{0}]不能以单词[{1}]开始，而必须以SELECT、UPDATE或DELETE开始！"},
		{"ARES1416",		"JBO-QL语法错误，查询[{0}]有不正确的数字格式[{1}]！"},
		{"ARES1417",		"JBO-QL语法错误，查询[{0}]中的函数语法错误，函数[{1}]后面必须是括号！"},
		{"ARES1418",		"JBO-QL语法错误，查询[{0}]的非主对象[{1}]必须使用别名标识！"},
		{"ARES1419",		"JBO-QL语法错误，查询语句为空！"},
		
		{"ARES1431",		"JBO-QL解析错误，解析器类名未定义！"},
		{"ARES1432",		"JBO-QL解析错误，解析器类名[{0}]无法找到！"},
		{"ARES1433",		"JBO-QL解析错误，初始化解析器[{0}]的对象出错！"},
		{"ARES1434",		"JBO-QL解析错误，访问解析器[{0}]的对象出错！"},
		
		{"ARES1501",		"数据处理一般错误错误！"},
		{"ARES1502",		"生产-消费处理中，生产者为空！"},
		{"ARES1503",		"生产-消费处理中，消费者为空！"},
		{"ARES1504",		"生产-消费处理过程出错！"},
		{"ARES1505",		"生产-消费处理结束，关闭资源出错！"},
		{"ARES1506",		"生产-消费处理过程线程中断！"},
		
		{"ARES1801",		"用户未登录！"},
		{"ARES1802",		"资源[{0}]未经授权！"},
		
		{"ARES1811",		"参数[{0}]错误!"},
		{"ARES1812",		"对象[{0}]不存在，!"},
		{"ARES1813",		"对象[{0}]访问错误!"},
		{"ARES1821",		"业务规则错误，{0}!"},
		{"ARES1822",		"违反系统约束，{0}！"},
		{"ARES1823",		"业务处理错误，{0}！"},
		{"ARES1824",		"流程处理错误，{0}！"},
		{"ARES1899",		"一般业务错误，{0}！"},
		
		{"ARES9999",		"系统错误：[{0}]"},
	};	

	/**
	 * ListResourceBundle calls this when it first builds its lookup map and copies each pair into
	 * that map. A row whose key or value is null would therefore make that load fail with a
	 * NullPointerException.
	 */
	@Override
	protected Object[][] getContents(){
		// Returns the static table itself rather than a copy, so every bundle instance reads the
		// same rows.
		return contents;
	}

}
