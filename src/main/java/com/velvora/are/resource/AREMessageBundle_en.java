/*
 * Maps ARE message IDs to English message text for Java's ResourceBundle lookup. Under the
 * standard bundle naming convention, ResourceBundle.getBundle loads this class for the base name
 * com.velvora.are.resource.AREMessageBundle when the requested locale's language is English. Its
 * getContents method hands the static contents table to ListResourceBundle, which builds its
 * key-to-text map from that table the first time a message is looked up. If an ID is not in this
 * table, getString throws MissingResourceException unless a parent bundle supplies it.
 */
package com.velvora.are.resource;

import java.util.ListResourceBundle;

/**
 * English message resources for ARE, keyed by message ID.
 */
public class AREMessageBundle_en extends ListResourceBundle {

	    
	static private String[][] contents = {        
		// Initializer
		{"AREI0001", "Initialize ARE Begin........................"},
		{"AREI0002", "Initialize ARE Complete!"},
		{"AREI0003", "Load System Properties......"},
		{"AREI0004", "System Properties Loaded!"},
		{"AREI0005", "Register ARE Services......"},
		{"AREI0006", "Register ARE Services Complete!"},
		{"AREI0007", "Service [{0}] Registered!"},
		{"AREI0008", "Initialize Startup Services......"},
		{"AREI0009", "Service [{0}] Initialized!"},
		{"AREI0010", "Initialize Startup Services Complete!"},
		// ARE Exception - ARE
		{"ARES0001", "General ARE error!"},
		{"ARES0002", "Run mode [{0}] is not  ARE mode!"},
		{"ARES0003", "ARE load property [{0}] error!"},
		{"ARES0004", "ARE load service [{0}] error!"},
		{"ARES0005", "ARE initialize service [{0}] failed!"},		
		{"ARES0006", "Configuration source [{0}] not exists!"},
		{"ARES0007", "Load configuration [{0}] error, relative data [{1}]!"},
		{"ARES0008", "Parse configuration [{0}] error, relative data [{1}]!"},		
		{"ARES0009", "Configuration target [{0}] not exists!"},
		{"ARES0010", "Save configuration [{0}] error, relative data [{1}]!"},		
		{"ARES0011", "Method argument is null!"},
		{"ARES0012", "Method argument is empty string!"},
		{"ARES0013", "Method argument is white space!"},
		{"ARES0014", "Configure node [{0}] missing！"},
		{"ARES0015", "Attribute [{1}] of configure node [{0}] missing！"},
		{"ARES0016", "Property [{1}] of configure node [{0}] missing！"},
		// 创建对象
		{"ARES0021", "Create object error, class name is undefined!"},
		{"ARES0022", "Create object error, class [{0}] not found!"},
		{"ARES0023", "Create object error, initialize [{0}] failed!"},
		{"ARES0024", "Create object error, access [{0}] error!"},		
		// ARE Warning - ARE
		{"AREW0001", "ARE initialize failed, application environment is unstable!"},
		{"AREW0002", "ARE has initialized, can not do again!"},
		{"AREW0003", "None System Property defined!"},
		{"AREW0004", "Ignore service, because SID undefined!"},
		{"AREW0005", "Ignore disabled service [{0}]!"},
		{"AREW0006", "Ignore service [{0}], because service class undefied!"},
		{"AREW0007", "Set property  error [{0},{1}]!"},
		{"AREW0008", "JBO Query result too large warning, get [{0}] record in query  [{1}]！"},
		{"AREW0009", "Method [{0}] not implement！"},
		// System warn - SYS
		{"AREW9999", "System warn. {0}！"},
			
		// ARE Exception - SQL
		{"ARES1001", "General SQL error!"},
		{"ARES1002", "Connection pool config error, file [{0}] not exists!"},
		{"ARES1003", "Connection pool config error, open [{0}] error!"},
		{"ARES1004", "Connection pool config error, resouce node（resources）not exists!"},
		{"ARES1005", "Connection pool config error, JDBC driver [{0}] not found!"},
		{"ARES1006", "Connection pool config error, JNDI resouce [{0}] not exists!"},
		// JBO		
		{"ARES1301", "Gerneral JBO error!"},
		{"ARES1302", "JBO manager loading error!"},
		{"ARES1303", "JBO class [{0}] not found!"},
		{"ARES1304", "JBO class not match, expect [{0}], but get [{1}]!"},
		{"ARES1305", "JBO object is not instance of class!"},
		{"ARES1306", "attribute index [{0}] out of  JBO attributes range [{1},{2}]!"},
		{"ARES1307", "[{1}] is not attribute of JBO class [{0}]!"},
		{"ARES1308", "attribute index [{0}] out of  key attributes range [{1},{2}]]!"},
		{"ARES1309", "[{1}] is not key attribute of JBO class [{0}]!"},
		{"ARES1310", "Key of class [{0}] undefined!"},
		{"ARES1311", "Create JBO transaction failed!"},
		{"ARES1312", "Commit JBO transaction failed!"},
		{"ARES1313", "Rollback JBO transaction failed!"},
		{"ARES1314", "JBO operation [{0}] not in transaction!"},
		{"ARES1315", "Local transaction connect to database [{0}] failed!"},
		{"ARES1316", "Database of local transaction not set!"},
		{"ARES1317", "Database of operation{1} not same as transaction''s {0}!"},
		{"ARES1318", "XML config file [{0}] not exists!"},
		{"ARES1319", "Parse xml config file [{0}] error!"},
		{"ARES1320", "Class [{0}] not managed by StateObjectManager!"},
		{"ARES1321", "Status of object [{0}] unknown!"},
		{"ARES1322", "Manager execute SQL error, [{0}]!"},
		{"ARES1323", "Manager open database connection error!"},
		{"ARES1324", "Manager set parameter [{0}] error!"},
		{"ARES1325", "Create JBO key of [{0}] error, key  is not a single atrribute!"},
		{"ARES1326", "Create JBO key of [{0}] error, attribute type [{2}] not supported ,only support [{1}]!"},
		{"ARES1327", "Create JBO key of [{0}] error, execute SQL [{1}] error!"},
		{"ARES1328", "JBO query execute sql [{0}] error!"},
		{"ARES1329", "JBO query open database error!"},
		{"ARES1330", "JBO query compute sumarry error, [{0}]!"},
		{"ARES1331", "JBO manager [{0}] not instance of BizObjectTableMapper interface!\t"},
		{"ARES1332", "JBO config error，manager of  [{0}] undefined！\t"},	
		{"ARES1333", "JBO query error，result exceed limit [{0}],cause by [{1}] ！"},
		{"ARES1334", "JBO Operation can't join transaction more then ones！"},
		// JBO-QL		
		{"ARES1402", "JBO-QL syntax error, '(' missing in query [{0}]!"},
		{"ARES1403", "JBO-QL syntax error, ')' missing in query  [{0}]!"},
		{"ARES1404", "JBO-QL syntax error, char constants [{1}] not enclosed with [''] in query [{0}] !"},
		{"ARES1405", "JBO-QL syntax error, attribute expression [{1}] not enclosed with [\"] in query [{0}] !"},
		{"ARES1406", "JBO-QL syntax error, query string [{0}] can not end with operator [{1}]!"},
		{"ARES1407", "JBO-QL syntax error, query string [{0}] can not end with keyword [{1}]!"},
		{"ARES1408", "JBO-QL syntax error, invalid keyword [{1}] in query string [{0}]!"},
		{"ARES1409", "JBO-QL syntax error, invalid function [{1}] in query string [{0}]!"},
		{"ARES1410", "JBO-QL syntax error, invalid parameter indentifier [{1}] in query string [{0}]!"},
		{"ARES1411", "JBO-QL syntax error, invalid alias indentifier [{1}] in query string [{0}]!"},
		{"ARES1412", "JBO-QL syntax error, invalid class [{1}] in query string [{0}]!"},
		{"ARES1413", "JBO-QL syntax error, invalid attribute indentifier [{1}] in query string [{0}]!"},
		{"ARES1414", "JBO-QL syntax error, invalid virtual attribute indentifier [{1}] in query string [{0}]!!"},
		{"ARES1415", "JBO-QL syntax error, invalid start word [{1}] in query string [{0}],query must starts with [SELECT], [UPDATE] or [DELETE]!"},
		{"ARES1416", "JBO-QL syntax error, invalid number expression [{1}] in query string [{0}]!"},
		{"ARES1417", "JBO-QL syntax error, invalid function syntax [{1}] int query string [{0}], must follow with [(]!"},	
		{"ARES1418", "JBO-QL syntax error, alias of additional object [{1}] undefined in query string [{0}]!"},	
		{"ARES1419", "JBO-QL syntax error, query string is empty!"},	
		// JBO-QL Parse	
		{"ARES1431", "JBO-QL parse error,parser class undefined!"},
		{"ARES1432", "JBO-QL parse error, parser class [{0}] not found!"},
		{"ARES1433", "JBO-QL parse error, initialize parser [{0}] error!"},
		{"ARES1434", "JBO-QL parse error, access parser [{0}] error!"},			
		// Other exception
		{"ARES9999", "System error. {0}"}
		
	};

	/**
	 * 获取消息资源列表
	 * 
	 * @return 消息资源 Object[][]
	 */
	protected Object[][] getContents() {
		// This returns the shared static array, not a copy. ListResourceBundle reads it when it
		// builds its lookup table, so the rows must be complete before the first message is
		// requested.
		return contents;
	}

}
