package com.velvora.are.sql.tools;

import com.velvora.are.ARE;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * DBKey 是系统用于管理流水号的工具类 通过数据库表里面的记录来保证生成的数字的唯一性
 * 用于生成编号，起到替代ORACLE sequence或者自行生成流水号的功能
 * 
 */
public class DBKeyUtil {

	private static String sDataSource = null;
	private static int iDBKeyCacheSize = 0;
	private static String sDBKeyTable = null;
	private static volatile String sAppendSuffix = null;
	private static boolean isAppendSuffix = false;
	/**
	 * One DBKeyInfo per key per JVM; entries are never removed.
	 */
	private static volatile Map<String, DBKeyInfo> keyCache = new ConcurrentHashMap<String, DBKeyInfo>(50);

	/**
	 * Built once at class load, so the key table name is read only once. sDBKeyTable must stay
	 * declared above these strings, or its null initializer would run after them and clear the
	 * cached name.
	 */
	static String sLockSql = "update " + DBKeyUtil.getDBKeyTable()
			+ " set MaxSerialNo=MaxSerialNo where TableName=:TableName"
			+ " and ColumnName=:ColumnName and DateFmt=:DateFmt and NoFmt=:NoFmt";

	static String sQuerySql = "select MaxSerialNo from " + DBKeyUtil.getDBKeyTable()
			+ " where TableName=:TableName and "
			+ "ColumnName=:ColumnName and DateFmt=:DateFmt and NoFmt=:NoFmt";

	static String sUpdateSql = "update " + DBKeyUtil.getDBKeyTable()
			+ " set MaxSerialNo=:MaxSerialNo where TableName=:TableName and ColumnName=:ColumnName"
			+ " and DateFmt=:DateFmt and NoFmt=:NoFmt and MaxSerialNo=:OldMaxSerialNo";

	static String sInsertSql = "insert into " + DBKeyUtil.getDBKeyTable()
			+ "(TableName,ColumnName,MaxSerialNo,DateFmt,NoFmt)"
			+ " values (:TableName,:ColumnName,:MaxSerialNo,:DateFmt,:NoFmt)";

	/**
	 * 获取缺省的DataSource，可以如下设置 Sys.DBKey.DataSource=zt
	 * 
	 * @return
	 */
	public static String getDataSource() {
		if (sDataSource == null) {
			try {
				// A failure leaves null, and the property is read again on the next call.
				sDataSource = ARE.getProperty("DBKey.DataSource", "als");
			} catch (Exception e) {
			}
		}
		return sDataSource;
	}

	/**
	 * 获取缺省的DBKeyTable，可以如下设置 Sys.DBKey.Table=RUNTIME_MAXSN
	 * 
	 * @return
	 */
	public static String getDBKeyTable() {
		if (sDBKeyTable == null) {
			try {
				sDBKeyTable = ARE.getProperty("DBKey.Table", "OBJECT_MAXSN");
			} catch (Exception e) {
			}
		}
		return sDBKeyTable;
	}

	/**
	 * 获取流水号缓存数量，使mas的流水号可以批量提取以减少服务器和数据库的交互，可以如下设置 Sys.DBKey.CacheSize=50
	 * 
	 * @return
	 */
	public static int getDBKeyCacheSize() {
		// 0 means not yet read, and the default of 1 sends every request to the database. A
		// configured 0 is re-read on every call.
		if (iDBKeyCacheSize == 0) {
			iDBKeyCacheSize = ARE.getProperty("DBKey.CacheSize", 1);
		}
		return iDBKeyCacheSize;
	}

	/**
	 * 是否对生成的流水号追加4位校验码 Sys.DBKey.AppendSuffix=true
	 * 
	 * @return
	 */
	public static boolean isAppendSuffix() {
		if (sAppendSuffix == null) {
			// Only the exact string true enables the suffix; the property is read once.
			String sValue = ARE.getProperty("DBKey.AppendSuffix", "false");
			isAppendSuffix = "true".equals(sValue);
			sAppendSuffix = sValue;
		}

		return isAppendSuffix;
	}

	/**
	 * 获取当前表下一个序号
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段名
	 * @return
	 * @throws Exception
	 */
	public static String getSerialNo(String sTable, String sColumn)
			throws Exception {
		// 缺省数据源
		return getSerialNoByDS(sTable, sColumn, getDataSource());
	}

	/**
	 * 按条数缓存获取
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段名
	 * @return
	 * @throws Exception
	 */
	public static String getSerialNo(String sTable, String sColumn, int cacheSize)
			throws Exception {
		// 缺省数据源
		return getSerialNoByDS(sTable, sColumn, getDataSource(), cacheSize);
	}

	/**
	 * 获取当前表下一个序号
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段名
	 * @param ds
	 *            数据源
	 * @return
	 * @throws Exception
	 */
	private static String getSerialNoByDS(String sTable, String sColumn,
			String ds) throws Exception {
		// 缺省的 序号格式
		return getSerialNoByDS(sTable, sColumn, "yyyyMMdd", "00000000", ds);
	}

	/**
	 * 按条数缓存获取
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段名
	 * @param ds
	 *            数据源
	 * @return
	 * @throws Exception
	 */
	private static String getSerialNoByDS(String sTable, String sColumn,
			String ds, int cacheSize) throws Exception {
		// 缺省的 序号格式
		return getSerialNoByDS(sTable, sColumn, "yyyyMMdd", "00000000", ds, cacheSize);
	}

	/**
	 * 获取当前表下一个序号
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段名
	 * @param sPrefix
	 *            前缀
	 */
	public static String getSerialNo(String sTable, String sColumn,
			String sPrefix) throws Exception {
		return getSerialNo(sTable, sColumn, sPrefix, getDBKeyCacheSize());
	}

	/**
	 * 按条数缓存获取
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段名
	 * @param sPrefix
	 *            前缀
	 * @param cacheSize
	 *            缓存长度
	 * @return
	 * @throws Exception
	 */
	public static String getSerialNo(String sTable, String sColumn,
			String sPrefix, int cacheSize) throws Exception {
		if (sPrefix == null || sPrefix.equals("")) {
			sPrefix = "";
		} else {
			// Quotes make SimpleDateFormat treat the prefix as literal text: BC becomes
			// 'BC'yyyyMMdd and formats as BC followed by the date.
			sPrefix = "'" + sPrefix + "'";
		}
		return getSerialNo(sTable, sColumn, sPrefix + "yyyyMMdd", "00000000", cacheSize);
	}

	/**
	 * 获取当前表下一个序号
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段名
	 * @param sPrefix
	 *            前缀
	 * @param ds
	 *            数据源
	 * @return
	 * @throws Exception
	 */
	public static String getSerialNoByDS(String sTable, String sColumn, String sPrefix, String ds) throws Exception {
		if (sPrefix == null || sPrefix.equals("")) {
			sPrefix = "";
		} else {
			sPrefix = "'" + sPrefix + "'";
		}
		return getSerialNoByDS(sTable, sColumn, sPrefix + "yyyyMMdd", "00000000", ds);
	}

	/**
	 * 按条数缓存获取,缺省数据源
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段名
	 * @param sDateFmt
	 *            日期格式
	 * @param sNoFmt
	 *            序号格式
	 * @return
	 * @throws Exception
	 */
	public static String getSerialNo(String sTable, String sColumn,
			String sDateFmt, String sNoFmt, int cacheSize) throws Exception {
		// 缺省数据源
		return getSerialNoByDS(sTable, sColumn, sDateFmt, sNoFmt, getDataSource(), cacheSize);
	}

	/**
	 * 获取当前表下一个序号
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段名
	 * @param sDateFmt
	 *            日期格式
	 * @param sNoFmt
	 *            序号格式
	 * @return
	 * @throws Exception
	 */
	public static String getSerialNo(String sTable, String sColumn,
			String sDateFmt, String sNoFmt) throws Exception {
		return getSerialNoByDS(sTable, sColumn, sDateFmt, sNoFmt, getDataSource());
	}

	/**
	 * 获取当前表下一个序号
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段名
	 * @param sDateFmt
	 *            日期格式
	 * @param sNoFmt
	 *            序号格式
	 * @param ds
	 *            数据源
	 * @return
	 * @throws Exception
	 */
	public static String getSerialNoByDS(String sTable, String sColumn,
			String sDateFmt, String sNoFmt, String ds) throws Exception {
		return getSerialNoByDS(sTable, sColumn, sDateFmt, sNoFmt, ds, getDBKeyCacheSize());
	}

	/**
	 * 获取当前表下一个序号
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段名
	 * @param sDateFmt
	 *            日期格式(有下划线的部分为序号的公共前缀部分)
	 * 
	 * @param sNoFmt
	 *            序号格式 0的位数代表序号长度
	 * @param ds
	 *            数据源
	 * @param cacheSize
	 *            流水号缓存数量
	 * @return
	 * @throws Exception
	 */
	public static String getSerialNoByDS(String sTable, String sColumn,
			String sDateFmt, String sNoFmt, String ds, int cacheSize)
			throws Exception {
		//缺省值
		String sNewSerialNo = "DBERROR";
		
		DBKeyInfo cachekey = keyCache.get(DBKeyInfo.getKey(sTable, sColumn, sDateFmt,
				sNoFmt, ds));
		
		if (cachekey == null) {// 若集合中没有取到构造信息，新增序号信息并放入集合
			// Double-checked under the class lock so concurrent first calls create only one
			// DBKeyInfo per key.
			synchronized (DBKeyUtil.class) {
				DBKeyInfo newkey = keyCache.get(DBKeyInfo.getKey(sTable, sColumn, sDateFmt, sNoFmt, ds));
				if (newkey == null) {
					// cacheSize is only used when the entry is first created; later calls with
					// another size reuse the existing step.
					newkey = new DBKeyInfo(sTable, sColumn, sDateFmt, sNoFmt, ds, cacheSize);
					keyCache.put(newkey.getInfoKey(), newkey);
					
				    //调试
					ARE.getLog(DBKeyUtil.class).debug(
						"DBKey firstCacheKey [" + newkey.getInfoKey() + "]["
								+ newkey.getCurrent() + "/" + newkey.getStep() + "]="
								+ "[" + sNewSerialNo + "][" + newkey.getMaxSerialNo() + "]");
				}
				cachekey = newkey;
			}
		}
		
		// Synchronized on the entry, so different keys proceed in parallel.
		sNewSerialNo = cachekey.getNextSerilNo();
		//调试
		if(ARE.getLog(DBKeyUtil.class).isTraceEnabled()) {
			ARE.getLog(DBKeyUtil.class).trace(
					"DBKey getSerialNo [" + cachekey.getInfoKey() + "]["
							+ cachekey.getCurrent()+"/"+cachekey.getStep() + "]=" + "["+sNewSerialNo + "][" + cachekey.getMaxSerialNo() + "]");
		}
		
		// 是否增加4位校验码
		if (isAppendSuffix()) {
			return getSuffixSerialNo(sNewSerialNo); // serialno + suffix(4)
		} else {
			return sNewSerialNo;
		}
	}

	/**
	 * 获取序列号尾部校验后缀
	 */
	public static String getSuffixSerialNo(String sNo) {
		//方式1 通过System.currentTimeMillis()和sNo生成尾部校验码(13位时间戳+sNo  序列号)
		int i = 0;
		// Sum of the bytes of sNo. An empty sNo makes it 0, and the modulo below throws
		// ArithmeticException.
		for (byte b : sNo.getBytes()) {
			i += b;
		}
		
		//随机序列号部分
		int ir = (int) (System.currentTimeMillis() % i) % 89 ;//89是质数
		
		i *= (13 + ir);//13是质数,把sNo,ir多进行一次消除无用结构映射
		
		// For ASCII input both parts lie in 10 to 98, so the suffix is always 4 digits. Example:
		// sNo 12 sums to 99; with ir 50, 99 * 63 = 6237 and 6237 % 89 = 7, giving 126017.
		return sNo + (ir + 10) + (i % 89 + 10);
	}

	public static boolean checkSuffix(String sNo) {
		//方式1 通过System.currentTimeMillis()和sNo生成尾部校验码(13位时间戳+sNo  序列号)
		boolean check = false;
		int ilen = sNo.length();
		// Four characters or fewer, or a non-numeric suffix, yields false.
		if (ilen > 4) {
			int i = 0;
			for (byte b : sNo.substring(0, ilen - 4).getBytes()) {
				i += b;
			}
			try {
				//随机序列号部分
				int ir = Integer.parseInt(sNo.substring(ilen - 4, ilen - 2)) - 10;
				int is = Integer.parseInt(sNo.substring(ilen - 2, ilen));
				i *= (13 + ir);
				
				return is == (i % 89 + 10);
			} catch (NumberFormatException e) {
			}
		}
		
		return check;
	}

	/**
	 * 获取UUID
	 */
	public static String getUUID() {
		// 32 hex characters without hyphens.
		return UUID.randomUUID().toString().replace("-", "");
	}
	
	//方式2 通过时间戳和循环计数生成
	private static AtomicLong circleSequnce = new AtomicLong(100000);
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	public static String getSerialNo(String sPrefix) {
		synchronized (sdf) {
			//循环计数
			circleSequnce.compareAndSet(1000000, 100000);
			return sPrefix+ sdf.format(System.currentTimeMillis()) + circleSequnce.getAndIncrement();
		}
	}
	
	public static String getSerialNo() {
		return getSerialNo("T");
	}
}
