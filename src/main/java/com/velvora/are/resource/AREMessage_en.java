/*
 * English message texts for the ARE runtime, published as a Java resource bundle that maps short
 * message codes to readable strings. The code prefix groups the texts: AREI codes are startup
 * progress notes, AREW codes are warnings, and ARES codes are errors, sub-ranged by area (general
 * and configuration, connection pool, JBO objects and transactions, JBO-QL syntax and parsing).
 * Because the class name ends in _en, ResourceBundle.getBundle picks it for English locales when
 * asked for the base name com.velvora.are.resource.AREMessage. Texts carry numbered placeholders
 * such as {0} that callers fill with their own arguments.
 */
package com.velvora.are.resource;

import java.util.ListResourceBundle;

/**
 * Lookups go through the inherited ResourceBundle methods, such as getString(key), which search
 * these pairs. A code with no row here, for example ARES0017 or ARES1401 in the gaps between
 * ranges, is not found in this bundle; getString then throws MissingResourceException unless a
 * parent bundle supplies the key.
 */
public class AREMessage_en extends ListResourceBundle {

	/**
	 * Each row is a pair of the message code and its text, and ListResourceBundle rejects a null
	 * key or value with NullPointerException when it loads the rows. Placeholder indexes need not
	 * appear in order or all together: ARES1307 puts {1} before {0}, and ARES1326 uses {2} before
	 * {1}. So callers must pass arguments by index position, not by where they appear in the text.
	 * For example, ARES0007 formatted with "a.xml" and "x" gives "Load configuration [a.xml]
	 * error, relative data [x]!". The two 9999 codes take a single free-text argument as a
	 * catch-all for cases that have no specific code.
	 */
	private static String[][] contents = { 
		{ "AREI0001", "Initialize ARE Begin........................" }, 
		{ "AREI0002", "Initialize ARE Complete!" }, 
		{ "AREI0003", "Load System Properties......" }, 
		{ "AREI0004", "System Properties Loaded!" }, 
		{ "AREI0005", "Register ARE Services......" }, 
		{ "AREI0006", "Register ARE Services Complete!" }, 
		{ "AREI0007", "Service [{0}] Registered!" }, 
		{ "AREI0008", "Initialize Startup Services......" }, 
		{ "AREI0009", "Service [{0}] Initialized!" },
		{ "AREI0010", "Initialize Startup Services Complete!" }, 
		
		{ "ARES0001", "General ARE error!" }, 
		{ "ARES0002", "Run mode [{0}] is not  ARE mode!" }, 
		{ "ARES0003", "ARE load property [{0}] error!" }, 
		{ "ARES0004", "ARE load service [{0}] error!" }, 
		{ "ARES0005", "ARE initialize service [{0}] failed!" },
		{ "ARES0006", "Configuration source [{0}] not exists!" },
		{ "ARES0007", "Load configuration [{0}] error, relative data [{1}]!" },
		{ "ARES0008", "Parse configuration [{0}] error, relative data [{1}]!" },
		{ "ARES0009", "Configuration target [{0}] not exists!" },
		{ "ARES0010", "Save configuration [{0}] error, relative data [{1}]!" },
		{ "ARES0011", "Method argument is null!" },
		{ "ARES0012", "Method argument is empty string!" },
		{ "ARES0013", "Method argument is white space!" },
		{ "ARES0014", "Configure node [{0}] missing！" },
		{ "ARES0015", "Attribute [{1}] of configure node [{0}] missing！" },
		{ "ARES0016", "Property [{1}] of configure node [{0}] missing！" },
		{ "ARES0021", "Create object error, class name is undefined!" },
		{ "ARES0022", "Create object error, class [{0}] not found!" },
		{ "ARES0023", "Create object error, initialize [{0}] failed!" },
		{ "ARES0024", "Create object error, access [{0}] error!" },

		
		{ "AREW0001", "ARE initialize failed, application environment is unstable!" }, 
		{ "AREW0002", "ARE has initialized, can not do again!" }, 
		{ "AREW0003", "None System Property defined!" }, 
		{ "AREW0004", "Ignore service, because SID undefined!" }, 
		{ "AREW0005", "Ignore disabled service [{0}]!" },
		{ "AREW0006", "Ignore service [{0}], because service class undefied!" }, 
		{ "AREW0007", "Set property  of {0} error, [name={1},value={2}]!" }, 		
		{ "AREW0008", "JBO Query result too large warning, get [{0}] record in query  [{1}]！" }, 
		{ "AREW0009", "Method [{0}] not implement！" }, 
		{ "AREW9999", "System warn. {0}！" },
		
		{ "ARES1001", "General SQL error!" }, 
		{ "ARES1002", "Connection pool config error, file [{0}] not exists!" },
		{ "ARES1003", "Connection pool config error, open [{0}] error!" },
		{ "ARES1004", "Connection pool config error, resouce node（resources）not exists!" },
		{ "ARES1005", "Connection pool config error, JDBC driver [{0}] not found!" },
		{ "ARES1006", "Connection pool config error, JNDI resouce [{0}] not exists!" },
		
		{ "ARES1301", "Gerneral JBO error!" }, 
		{ "ARES1302", "JBO manager loading error!" },
		{ "ARES1303", "JBO class [{0}] not found!" },
		{ "ARES1304", "JBO class not match, expect [{0}], but get [{1}]!" },
		{ "ARES1305", "JBO object is not instance of class!" },
		{ "ARES1306", "attribute index [{0}] out of  JBO attributes range [{1},{2}]!" },
		{ "ARES1307", "[{1}] is not attribute of JBO class [{0}]!" },
		{ "ARES1308", "attribute index [{0}] out of  key attributes range [{1},{2}]]!" },
		{ "ARES1309", "[{1}] is not key attribute of JBO class [{0}]!" },
		{ "ARES1310", "Key of class [{0}] undefined!" },
		{ "ARES1311", "Create JBO transaction failed!" },
		{ "ARES1312", "Commit JBO transaction failed!" },
		{ "ARES1313", "Rollback JBO transaction failed!" },
		{ "ARES1314", "JBO operation [{0}] not in transaction!" },
		{ "ARES1315", "Local transaction connect to database [{0}] failed!" },
		{ "ARES1316", "Database of local transaction not set!" },
		{ "ARES1317", "Database of operation{1} not same as transaction's {0}!" },
		{ "ARES1318", "XML config file [{0}] not exists!" },
		{ "ARES1319", "Parse xml config file [{0}] error!" },
		{ "ARES1320", "Class [{0}] not managed by StateObjectManager!" },
		{ "ARES1321", "Status of object [{0}] unknown!" },
		{ "ARES1322", "Manager execute SQL error, [{0}]!" },
		{ "ARES1323", "Manager open database connection error!" },
		{ "ARES1324", "Manager set parameter [{0}] error!" },
		{ "ARES1325", "Create JBO key of [{0}] error, key  is not a single atrribute!" },
		{ "ARES1326", "Create JBO key of [{0}] error, attribute type [{2}] not supported ,only support [{1}]!" },
		{ "ARES1327", "Create JBO key of [{0}] error, execute SQL [{1}] error!" },
		{ "ARES1328", "JBO query execute sql [{0}] error!" },
		{ "ARES1329", "JBO query open database error!" },
		{ "ARES1330", "JBO query compute sumarry error, [{0}]!" },
		{ "ARES1331", "JBO manager [{0}] not instance of BizObjectTableMapper interface!\t" },
		{ "ARES1332", "JBO config error，manager of  [{0}] undefined！\t" },
		{ "ARES1333", "JBO query error，result exceed limit [{0}],cause by [{1}] ！" },
		{ "ARES1334", "JBO Operation can't join transaction more then ones！" },
			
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
		{ "ARES1417", "JBO-QL syntax error, invalid function syntax [{1}] int query string [{0}], must follow with [(]!" },
		{ "ARES1418", "JBO-QL syntax error, alias of additional object [{1}] undefined in query string [{0}]!" },
		{ "ARES1419", "JBO-QL syntax error, query string is empty!" },
		
		{ "ARES1431", "JBO-QL parse error,parser class undefined!" },
		{ "ARES1432", "JBO-QL parse error, parser class [{0}] not found!" },
		{ "ARES1433", "JBO-QL parse error, initialize parser [{0}] error!" },
		{ "ARES1434", "JBO-QL parse error, access parser [{0}] error!" },
						
		{ "ARES9999", "System error. {0}" },	
		
		
	};

	/**
	 * ListResourceBundle calls this once, on the first lookup, and copies the pairs into its own
	 * key-to-text table. After that first lookup, later edits to the static array do not change
	 * what the bundle returns.
	 */
	protected Object[][] getContents() {

		// The shared static array itself is handed over, not a copy, so every instance of this
		// bundle reads the same rows.
		return contents;
	}

}
