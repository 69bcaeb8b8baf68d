/*
 * Supplies the English text for each ARE message code as a table of key and pattern rows.
 * ListResourceBundle loads the table the first time getContents is needed, then serves it through
 * getString and getKeys. The numbered {n} slots in each pattern are left for a caller to fill;
 * nothing in this class formats them. Each code is the ARE prefix, a type letter and four digits,
 * and blocks of numbers group related messages, such as the JBO-QL syntax errors in the 1400s.
 * UTF8Control rewrites only properties bundles, so these class-based texts reach callers exactly
 * as written here.
 */
package com.velvora.are;

import java.util.ListResourceBundle;

/**
 * English texts for the ARE message keys. The _en suffix is what ResourceBundle lookup matches for
 * English locales, so a bundle for another locale should carry the same keys.
 */
public class AREExceptionMessage_en extends ListResourceBundle {
	/**
	 * Each row is {code, pattern}, and the number in braces names an argument position, not the
	 * slot's order in the text. For example, ARES1015 filled by index with the arguments ("user",
	 * "id") reads "Attribute [id] of configure node [user] missing!". The U+FF0C and U+FF01
	 * escapes are full-width comma and exclamation marks. They are decoded when the class is
	 * compiled, so the text does not depend on the source file's encoding. Keep keys unique: rows
	 * are put into a map in order, so a repeated key would keep only the text of its last row.
	 */
	private static String contents[][] = {
			// 输出信息(INFO),代码以I 开头
			{ "AREI0001", "Welcome To Sample Platform, Version {0}" },
			{ "AREI0002", "Copyright 2006-{0} Example Vendor Corp.. All rights reserved." },
			{ "AREI0003", "WARNING: Java version {0} too low to  run ARE, expect {1} or above!!!  " }, // 提示java版本低
			{ "AREI0004", "Initialize ARE Begin........................" }, // 初始化
			{ "AREI0005", "Initialize ARE Complete!" },
			{ "AREI0006", "Load System Properties......" },
			{ "AREI0007", "System Properties Loaded!" },
			{ "AREI0008", "Register ARE Services......" },
			{ "AREI0009", "Register ARE Services Complete!" },
			{ "AREI0010", "Service [{0}] Registered!" },
			{ "AREI0011", "Start Startup Services......" }, // 服务启动
			{ "AREI0012", "Service [{0}] Started!" },
			{ "AREI0013", "Start Startup Services Complete!" },
			{ "AREI0014", "Initialize With Configuration [{0}]......" },
			// 安全模块
			{ "AREI0015", "Initialize ACL......" },
			{ "AREI0016", "Initialize ACL Complete!" },

			{ "AREI1004", "Shutdow ARE Begin........................" }, // 关闭
			{ "AREI1005", "Shutdow ARE Complete!" },
			{ "AREI1006", "Clear System Properties......" },
			{ "AREI1007", "Clear System Properties Compelete!" },
			{ "AREI1008", "Shutdown ARE Services......" },
			{ "AREI1009", "Shutdown ARE Services Complete!" },
			{ "AREI1010", "Service [{0}] shutdown complete!" },
			// 安全模块
			{ "AREI1015", "Clear ACL......" },
			{ "AREI1016", "Clear ACL complete!" },

			// 错误(ERROR),代码以S 开头(Standard Exception，标准错误)
			// 系统错误
			{ "ARES0001", "General ARE error!" },
			{ "ARES0002", "Run mode [{0}] is not  ARE mode!" },
			{ "ARES0003", "ARE load property [{0}] error!" },
			{ "ARES0004", "ARE load service [{0}] error!" },
			{ "ARES0005", "ARE initialize service [{0}] failed!" },
			// 配置读取相关错误
			{ "ARES0006", "Configuration source [{0}] not exists!" }, // 配置读取错误
			{ "ARES0007", "Load configuration [{0}] error, relative data [{1}]!" },
			{ "ARES0008", "Parse configuration [{0}] error, relative data [{1}]!" },
			{ "ARES0009", "Configuration target [{0}] not exists!" }, // 配置写入错误
			{ "ARES0010", "Save configuration [{0}] error, relative data [{1}]!" },
			// 方法参数验证错误
			{ "ARES0011", "Method argument is null!" },
			{ "ARES0012", "Method argument is empty string!" },
			{ "ARES0013", "Method argument is white space!" },
			{ "ARES0014", "Configure node [{0}] missing!" }, // 参数配置错误
			{ "ARES0015", "Attribute [{1}] of configure node [{0}] missing!" },
			{ "ARES0016", "Property [{1}] of configure node [{0}] missing!" },
			{ "ARES0017", "OperationContext not initialized!" }, // SesionContext,OperationContext
			// 对象建立错误
			{ "ARES0021", "Create object error, class name is undefined!" },
			{ "ARES0022", "Create object error, class [{0}] not found!" },
			{ "ARES0023", "Create object error, initialize [{0}] failed!" },
			{ "ARES0024", "Create object error, access [{0}] error!" },
			// json
			{ "ARES0041", "General Json error!" },
			{ "ARES0042", "Decode json sequnce error\uff0cinvalid char near [{0}]!" },
			{ "ARES0043", "Decode json sequnce error\uff0cinvalid number char near [{0}]!" },
			{ "ARES0044", "Decode json sequnce error\uff0cunclosed object near [{0}]!" },
			{ "ARES0045", "Decode json sequnce error\uff0cunclosed array near [{0}]!" },
			{ "ARES0046", "Decode json sequnce error\uff0cunclosed token near [{0}]!" },
			{ "ARES0047", "Decode json sequnce error\uff0cunexpected char near [{0}]!" },
			{ "ARES0048", "Compile JsonPath error\uff0cinvalid char [{0}] at [{1}]!" },
			{ "ARES0049", "Compile JsonPath error, last ] missed!" },

			// 警告(WARNING),代码以W开头
			{ "AREW0001", "ARE initialize failed, application environment is unstable!" },
			{ "AREW0002", "ARE has initialized, can not do again!" },
			{ "AREW0003", "None System Property defined!" },
			{ "AREW0004", "Ignore service, because SID undefined!" },
			{ "AREW0005", "Ignore disabled service [{0}]!" },
			{ "AREW0006", "Ignore service [{0}], because service class undefied!" },
			{ "AREW0007", "Set property  of [{0}] error, [name={1},value={2}]!" },
			{ "AREW0008", "JBO Query result too large warning, get [{0}] record in query  [{1}]!" },
			{ "AREW0009", "Method [{0}] not implement!" },

			// 系统异常
			{ "AREW9999", "System warn. {0}!" },

			// 数据库相关错误
			{ "ARES1001", "General SQL error!" },
			{ "ARES1002", "Connection pool config error, file [{0}] not exists!" },
			{ "ARES1003", "Connection pool config error, open [{0}] error!" },
			{ "ARES1004", "Connection pool config error, resouce node\uff08resources\uff09not exists!" },
			{ "ARES1005", "Connection pool config error, JDBC driver [{0}] not found!" },
			{ "ARES1006", "Connection pool config error, JNDI resouce [{0}] not exists!" },
			// jbo
			{ "ARES1301", "Gerneral JBO error!" },
			{ "ARES1302", "JBO manager loading error!" },
			{ "ARES1303", "JBO class [{0}] not found!" }, // jbo 对象建立错误
			{ "ARES1304", "JBO class not match, expect [{0}], but get [{1}]!" },
			{ "ARES1305", "JBO object is not instance of class!" },
			{ "ARES1306", "attribute index [{0}] out of  JBO attributes range [{1},{2}]!" }, // jbo属性
			{ "ARES1307", "[{1}] is not attribute of JBO class [{0}]!" },
			{ "ARES1308", "attribute index [{0}] out of  key attributes range [{1},{2}]]!" },
			{ "ARES1309", "[{1}] is not key attribute of JBO class [{0}]!" },
			{ "ARES1310", "Key of class [{0}] undefined!" },
			{ "ARES1311", "Create JBO transaction failed!" }, // 事务错误
			{ "ARES1312", "Commit JBO transaction failed!" },
			{ "ARES1313", "Rollback JBO transaction failed!" },
			{ "ARES1314", "JBO operation [{0}] not in transaction!" },
			{ "ARES1315", "Local transaction connect to database [{0}] failed!" },
			{ "ARES1316", "Database of local transaction not set!" },
			{ "ARES1317", "Database of operation{1} not same as transaction's {0}!" },
			{ "ARES1318", "XML config file [{0}] not exists!" }, // 管理器加载错误
			{ "ARES1319", "Parse xml config file [{0}] error!" },
			{ "ARES1320", "Class [{0}] not managed by StateObjectManager!" }, // 状态对象管理器错误
			{ "ARES1321", "Status of object [{0}] unknown!" },
			{ "ARES1322", "Manager execute SQL error, [{0}]!" }, // jbo manager error
			{ "ARES1323", "Manager open database connection error!" },
			{ "ARES1324", "Manager set parameter [{0}] error!" },
			{ "ARES1325", "Create JBO key of [{0}] error, key  is not a single atrribute!" },
			{ "ARES1326", "Create JBO key of [{0}] error, attribute type [{2}] not supported ,only support [{1}]!" },
			{ "ARES1327", "Create JBO key of [{0}] error, execute SQL [{1}] error!" },
			{ "ARES1328", "JBO query execute sql [{0}] error!" },
			{ "ARES1329", "JBO query open database error!" },
			{ "ARES1330", "JBO query compute sumarry error, [{0}]!" },
			{ "ARES1331", "JBO manager [{0}] not instance of BizObjectTableMapper interface!\t" }, // jbo query
			{ "ARES1332", "JBO config error\uff0cmanager of  [{0}] undefined!\t" },
			{ "ARES1333", "JBO query error\uff0cresult exceed limit [{0}],cause by [{1}] !" },
			{ "ARES1334", "JBO Operation can't join transaction more then ones!" },
			{ "ARES1335", "Named query [{0}#{1}] undefined!" },
			{ "ARES1336", "JBO query error, result handler is null!" },
			// 业务对象验证
			{ "ARES1381", "Validation error, target [ {0}#{1} ] exists\uff01" },
			{ "ARES1382", "Validation error, target [ {0}#{1} ] not exists\uff01" },
			{ "ARES1383", "Validation error, object [ {0} ].[ {1} ] must not empty\uff01" },
			{ "ARES1384", "Validation error, value [ {2} ] of [ {0} ].[ {1} ] invalid\uff01" },
			{ "ARES1385", "Validation error, value [ {2} ] of [ {0} ].[ {1} ] exceeded\uff01" },
			{ "ARES1386", "Validation error, length [ {2} ]  too long for [ {0} ].[ {1} ]\uff01" },

			// jboql
			{ "ARES1401", "JBO-QL syntax error, the query is [{0}]!" },
			{ "ARES1402", "JBO-QL syntax error, '(' missing in query [{0}]!" },
			{ "ARES1403", "JBO-QL syntax error, ')' missing in query  [{0}]!" },
			{ "ARES1404", "JBO-QL syntax error, char constants [{1}] not enclosed with [']' in query [{0}] !" },
			{ "ARES1405", "JBO-QL syntax error, attribute expression [{1}] not enclosed with [\"] in query [{0}] !" },
			{ "ARES1406", "JBO-QL syntax error, query string [{0}] can not end with operator [{1}]!" },
			{ "ARES1407", "JBO-QL syntax error, query string [{0}] can not end with keyword [{1}]!" },
			{ "ARES1408", "JBO-QL syntax error, invalid keyword [{1}] in query string [{0}]!" },
			{ "ARES1409", "JBO-QL syntax error, invalid function [{1}] in query string [{0}]!" },
			{ "ARES1410", "JBO-QL syntax error, invalid parameter indentifier [{1}] in query string [{0}]!" },
			{ "ARES1411", "JBO-QL syntax error, invalid alias indentifier [{1}] in query string [{0}]!" },
			{ "ARES1412", "JBO-QL syntax error, invalid class [{1}] in query string [{0}]!" },
			{ "ARES1413", "JBO-QL syntax error, invalid attribute indentifier [{1}] in query string [{0}]!" },
			{ "ARES1414", "JBO-QL syntax error, invalid virtual attribute indentifier [{1}] in query string [{0}]!!" },
			{ "ARES1415", "JBO-QL syntax error, invalid start word [{1}] in query string [{0}],query must starts with [SELECT], [UPDATE] or [DELETE]!" },
			{ "ARES1416", "JBO-QL syntax error, invalid number expression [{1}] in query string [{0}]!" },
			{ "ARES1417", "JBO-QL syntax error, invalid function syntax [{1}] in query string [{0}], must follow with [(]!" },
			{ "ARES1418", "JBO-QL syntax error, alias of additional object [{1}] undefined in query string [{0}]!" },
			{ "ARES1419", "JBO-QL syntax error, query string is empty!" },
			{ "ARES1431", "JBO-QL parse error,parser class undefined!" },
			{ "ARES1432", "JBO-QL parse error, parser class [{0}] not found!" },
			{ "ARES1433", "JBO-QL parse error, initialize parser [{0}] error!" },
			{ "ARES1434", "JBO-QL parse error, access parser [{0}] error!" },

			// dpx
			{ "ARES1501", "Getneral DPX error!" },
			{ "ARES1502", "The producer is null in procucer-consumer process!" },
			{ "ARES1503", "The consumer is null in procucer-consumer process!" },
			{ "ARES1504", "Procucer-consumer run-time error!" },
			{ "ARES1505", "Close procucer-consumer resource error!" },
			{ "ARES1506", "Producer-consumer process interrupted!" },

			// 安全模块
			{ "ARES1801", "No logon user\uff01" },
			{ "ARES1802", "Resource [{0}] is unauthorize\uff01" },

			// 约束性系统错误
			{ "ARES1811", "Arguments [{0}] invalid!" },
			{ "ARES1812", "Object [{0}] not exists!" },
			{ "ARES1813", "Access object [{0}] error!" },
			// 业务逻辑错误
			{ "ARES1821", "Business rule error\uff0c{0}!" },
			{ "ARES1822", "Systen constraint violation\uff0c{0}\uff01" },
			{ "ARES1823", "Business process error\uff0c{0}\uff01" }, // ARES1823: 业务过程错误, {0}。
			{ "ARES1824", "Workflow process error\uff0c{0}\uff01" }, // ARES1824: 工作流处理错误, {0}。
			{ "ARES1899", "General business error\uff0c{0}\uff01" }, // ARES1899: 一般业务错误，{0}。

			// GLOBAL EXCEPTION
			{ "ARES9999", "System error. {0}" }

	};

	/**
	 * Returns the shared static array itself, and every row must be a {String key, value} pair.
	 * ListResourceBundle copies the rows into its own lookup table on first use and throws
	 * NullPointerException for a row whose key or value is null.
	 */
	protected Object[][] getContents() {
		// The array is private and static, so every instance of this class returns the same rows,
		// whichever English locale resolved to it; no other code in the class writes to the array.
		// An instance looks up its own copied table after the first use. A row changed through
		// this reference afterwards would therefore not alter the texts that instance already
		// serves.
		return contents;
	}
}
