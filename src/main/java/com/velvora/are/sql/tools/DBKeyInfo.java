/*
 * Hands out date-prefixed serial numbers for one table, column, format pair and data source,
 * reserving a block of iStep numbers at a time in a key table and serving them from memory.
 * getNextSerilNo resets the block through init when it is used up or the day window has passed,
 * formats the next number from iMaxNo plus iCurrent while a block is held, and otherwise calls
 * getSerialNoFromDB. That method reads the stored maximum, inserts an "INIT" row when none exists,
 * and scans the business table for the first number or after a date change. It then writes the new
 * maximum with an update that only matches the old value, retrying once under a row lock. The
 * prefix date, iMaxNo and iCurrent are shared state changed inside the synchronized methods.
 */
package com.velvora.are.sql.tools;

import com.velvora.are.ARE;
import com.velvora.are.sql.Connection;
import com.velvora.are.sql.Query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DBKeyInfo { 
	private int iStep;// 步长
	private int iCurrent;// 当前步序
	private long iMaxNo;// 最大序号
	
	private long createTime;//创建时间
	private long switchTime;//跨天时间
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static long SWITCH_DAY_STEP_TIME = 24L * 60 * 60 * 1000;// 切换跨天的时间段
	/**
	 * The constructor overwrites this with the real length of the formatted date, e.g. 10 for a
	 * quoted two-letter literal followed by yyyyMMdd.
	 */
	private int iPrefixDateLen = 8;// 日期部分的长度
	
	private String infoKey;// 个体KEY
	private String prefixDate;// 最后一次生成的日期固定部分
	private String table;// 表名
	private String column;// 字段名
	private String dateFmt;// 日期格式
	private String noFmt;// 序号格式
	private String ds;// 数据源
	
	/**
	 * Stays "DBERROR" until setMaxNo first runs.
	 */
	private String maxSerialNo = "DBERROR";// 当前序号

	DecimalFormat df = null; // 序号数字格式化对象
	SimpleDateFormat sdf = null; // 序号默认日期格式化对象

	/**
	 * 构造
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段名
	 * @param sDateFmt
	 *            日期格式
	 * @param sNoFmt
	 *            序号格式
	 */
	DBKeyInfo(String sTable, String sColumn, String sDateFmt, String sNoFmt,
			String ds, int iStep) {
		this.table = sTable;
		this.column = sColumn;
		
		this.dateFmt = sDateFmt;
		this.sdf = new SimpleDateFormat(sDateFmt);
		this.prefixDate = sdf.format(System.currentTimeMillis());
		// Stored serials are split at this offset, so the date format is assumed to give output of
		// the same length on every day.
		this.iPrefixDateLen = getPrefixDate().length();
		this.noFmt = sNoFmt;
		this.df = new DecimalFormat(sNoFmt);
		
		this.ds = ds;
		this.iStep = iStep;
		
		// Step is clamped to 1..20000: 0 becomes 1, and 50000 becomes 20000 with a warning.
		if (iStep < 1) {
			this.iStep = 1;
		} else if (iStep > 20000) {
			this.iStep = 20000;
			ARE.getLog(getClass()).warn(
					"要求getSerialNo一次取[" + iStep + "]个,系统限制一次最多取["
							+ this.iStep + "]个!");
		}
		
		// The key leaves out the step, so DBKeyUtil keeps whichever step first created the
		// instance for a key.
		this.infoKey = getKey(sTable, sColumn, sDateFmt, sNoFmt, ds);
		
		init();
	}

	/**
	 * 获取缓存key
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
	 */
	protected synchronized static String getKey(String sTable, String sColumn,
			String sDateFmt, String sNoFmt, String ds) {
		// Table and column are upper-cased but the formats are not, so "t_a" and "T_A" share a key
		// while differently cased formats do not.
		StringBuffer sb = new StringBuffer(sTable.toUpperCase()).append("@");
		sb.append(sColumn.toUpperCase()).append("@");
		sb.append(sDateFmt).append("@");
		sb.append(sNoFmt).append("@");
		sb.append(ds);
		return sb.toString();
	}
	
	private void init() {
		this.iMaxNo = -1; // 最大序号
		this.createTime = System.currentTimeMillis();
		try {
			// Milliseconds from creation to the end of the current date period: parse(format(now))
			// truncates to its start. Created at 22:00 with yyyyMMdd, that is midnight + 24h − 22h
			// = 7,200,000 ms. An unparseable prefix allows a full day.
			this.switchTime = sdf.parse(sdf.format(this.createTime)).getTime() + SWITCH_DAY_STEP_TIME-this.createTime;
		}catch(ParseException e) {
			this.switchTime = SWITCH_DAY_STEP_TIME;
		}
		// iMaxNo of -1 with iCurrent 0 means no block is held, which sends the next request to the
		// database.
		this.iCurrent = 0;
	}
	
	//最后一个序号
	public long getMaxNo(){
		return iMaxNo;
	}
	//步长
	public int getStep(){
		return iStep;
	}
	public int getCurrent() {
		return iCurrent;
	}
	//最后一个业务号码
	public String getMaxSerialNo(){
		return maxSerialNo;
	}
	
	//getter setter
	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getDS() {
		return ds;
	}

	public String getDateFmt() {
		return dateFmt;
	}

	public void setDateFmt(String dateFmt) {
		this.dateFmt = dateFmt;
	}

	public String getNoFmt() {
		return noFmt;
	}

	public void setNoFmt(String noFmt) {
		this.noFmt = noFmt;
	}
	
	/**
	 * 获取日期前缀
	 * 
	 * @return
	 */
	public String getPrefixDate() {
		return prefixDate;
	}
	

	/**
	 * 获取缓存key
	 * 
	 * @return
	 */
	String getInfoKey() {
		return infoKey;
	}
	
	//设置最后一个业务号码
	protected void setMaxNo(long iMaxNo) {
		this.iMaxNo = iMaxNo;
		// Stores the top of the reserved block: with iMaxNo 100, step 20 and format "00000000"
		// this is prefix + "00000120", and getNextNo then hands out 101 to 120.
		this.maxSerialNo = getPrefixDate() + df.format(iMaxNo + iStep);
	}
	
	//获取下一个业务号码
	private synchronized String getNextNo() {
		// Incremented before use, so the first number of a block is iMaxNo + 1.
		this.iCurrent += 1;
		return getPrefixDate() + df.format(iMaxNo + iCurrent);
	}
	
	/**
	 * 获取当前表下一个序号
	 * 
	 * @return
	 * @throws Exception
	 */
	protected synchronized String getNextSerilNo() throws Exception {
		String sNextSerilNo = null;
		
		// True when the block is used up, the day window has passed, or the clock went back by
		// more than a day.
		if (notExistKey()) { // 终极判断
			init();//重置
		}
		
		if (iMaxNo != -1) { // 缓存已经初始化
			sNextSerilNo = getNextNo();
		} else {
			// 从DB获取数据(加synchronized可以避免)
			// 但仍然需要放入getSerialNoFromDB,避免DBKeyInfo前已经缓存几个，被采用getSerialNoFromDB的方式占用几个值
			sNextSerilNo = getSerialNoFromDB();
		}
		
		// Even a number from memory is checked against the current date. On a change, isSwitchDay
		// has already reset state and moved the prefix, so a fresh number is fetched.
		if(isSwitchDay(sNextSerilNo)){// 跨天
			sNextSerilNo = getSerialNoFromDB();
		}
			
		return sNextSerilNo;
	}

	//根据序号获得最大序号
	private long getMaxNo(String sMaxSerialNo) {
		// Takes the digits right after the date prefix, up to noFmt's length, ignoring any
		// trailing suffix. With prefix length 8 and noFmt "00000000", "PPPPPPPP00000120XXXX" gives
		// substring(8,16) = 120. Non-digits throw NumberFormatException.
		int iEnd = sMaxSerialNo.length();
		if (iEnd > iPrefixDateLen + noFmt.length()) {
			iEnd = iPrefixDateLen + noFmt.length();
		}
		return Long.valueOf(sMaxSerialNo.substring(iPrefixDateLen, iEnd));
	}
	
	private boolean isDBSwitchDay(String sMaxSerialNo){
		if(!isSwitchDay(sMaxSerialNo)){
			// Not a switch: the in-memory prefix adopts the stored serial's prefix.
			prefixDate = sMaxSerialNo.substring(0,iPrefixDateLen);//设置跨天
			return false;
		}
		String curPrefixDate = sdf.format(System.currentTimeMillis());
		// The stored row already carries today's prefix, so its number can be used directly.
		if(curPrefixDate.equals(sMaxSerialNo.substring(0, iPrefixDateLen))) {//已经在DBSwitchDay处更改或初始化
			return false;
		}
		ARE.getLog(getClass()).warn("DBSwitchDay[" + getTable() + "][" + getColumn() + "][" + getPrefixDate() + "]["+curPrefixDate+"] MaxSerialNo["+sMaxSerialNo+"]");
		return true;
	}

	//切换日期(跨天)
	private boolean isSwitchDay(String sMaxSerialNo){
		Long curTime = System.currentTimeMillis();
		// No switch only when the serial starts with both the held prefix and the current
		// formatted date.
		if (sMaxSerialNo.startsWith(prefixDate) && sMaxSerialNo.startsWith(sdf.format(curTime))) {
			return false;
		}
		//字段有误
		Long dbTime = curTime;
		try{
			// If the prefix cannot be parsed, dbTime stays curTime, the difference is 0, and the
			// case counts as a switch.
			dbTime = sdf.parse(sMaxSerialNo.substring(0,iPrefixDateLen)).getTime();
		}catch(ParseException e){
		    
		}
		Long iStepCount = (dbTime - curTime);//(先到时间)
		// A serial dated ahead by under a day is tolerated: at 23:59:50, the next day's prefix
		// parses to 10,000 ms ahead, so the prefix is kept and only switchTime is recomputed.
		if (iStepCount > 0 && iStepCount < SWITCH_DAY_STEP_TIME) {//跨天用两天短时间切换（不够可以调整这个时间）
			try{
				this.switchTime = sdf.parse(sdf.format(curTime)).getTime() + SWITCH_DAY_STEP_TIME-this.createTime;
			}catch(ParseException e) {
				this.switchTime = SWITCH_DAY_STEP_TIME;
			}
			return false;
		}
		// Any other mismatch drops the block and moves the prefix to the current date, and true
		// tells the caller to refetch.
		init();
		ARE.getLog(getClass()).warn("SwitchDay[" + getTable() + "][" + getColumn() + "][" + getPrefixDate() + "]["+sdf.format(curTime) +"] MaxSerialNo["+sMaxSerialNo+"]");
		this.prefixDate = sdf.format(curTime); //日期
		return true;
	}
	
	//最终判断验证是否存在
	private boolean notExistKey() throws Exception {
		Long iStepCount = (System.currentTimeMillis() - this.createTime);
		// The second test catches the clock moving backwards by more than a day.
		if (iStepCount > this.switchTime || iStepCount + SWITCH_DAY_STEP_TIME < 0) {//跨天用两天短时间切换（不够可以调整这个时间）
			return true;
		}
		return iCurrent >= iStep;
	}


	//从数据库获取下一个序号
	private String getSerialNoFromDB() throws SQLException, InterruptedException{
		String sTable = getTable();
		String sColumn = getColumn();
		String sDateFmt = getDateFmt();
		String sNoFmt = getNoFmt();
		
		String sTableUpper = sTable.toUpperCase();
		String sColumnUpper = sColumn.toUpperCase();
		Connection con = ARE.getDBConnection(getDS());
		// Auto-commit is turned off so the lock and the update commit explicitly; the finally
		// block restores it.
		boolean isAutoCommit = con.getAutoCommit();
		if(isAutoCommit) {
			con.setAutoCommit(false);
		}
		
		try {
			long iDBMaxNo = 0;
			//必须在一个事务中
			for(int iTry = 0; iTry < 2; iTry++) {
				//A提交后,B继续
				String sOldMaxSerialNo = "";
				// The second attempt first takes the row lock, so competing callers wait until
				// this transaction commits.
				if(iTry > 0) {// 重复处理，而不是退出
					ARE.getLog(getClass()).debug("getSerialNo[" + getInfoKey() + "/"
							+ getMaxSerialNo() + "] Update Failed. Lock Try!");
					//锁行
					LockDBKeyTable(sTableUpper, sColumnUpper, sDateFmt, sNoFmt, con);
				}
				//查询数据
				sOldMaxSerialNo = queryDBKeyTable(sTableUpper, sColumnUpper, sDateFmt, sNoFmt, con);
	
				//提交解锁
				if(iTry == 0) {//锁行只提交一次
					// Only the first pass commits right after reading; on the retry the lock is
					// held until the commit after the update.
					con.commit();
				}
				if(sOldMaxSerialNo == null) {//插入DB
					// InsertDBKeyTable returns "INIT" even when the insert fails, so the INIT
					// branch still follows.
					sOldMaxSerialNo = InsertDBKeyTable(sTableUpper, sColumnUpper, sDateFmt, sNoFmt, con);
				}
				
				// A fresh row has no stored maximum, so the highest existing value with the
				// current prefix is read from the business table under the lock.
				if("INIT".equals(sOldMaxSerialNo)){//第一个序号(必须加锁)
					LockDBKeyTable(sTableUpper, sColumnUpper, sDateFmt, sNoFmt, con);
					iDBMaxNo = getMaxNoFromBusiTable(sTable, sColumn, getPrefixDate(), sOldMaxSerialNo, con);
				} else if(isDBSwitchDay(sOldMaxSerialNo)) {//跨天
					if(iTry == 0) {
						//锁行
						LockDBKeyTable(sTableUpper, sColumnUpper, sDateFmt, sNoFmt, con);
					}
					iDBMaxNo = getMaxNoFromBusiTable(sTable, sColumn, getPrefixDate(), sOldMaxSerialNo, con);
				} else {
					iDBMaxNo = getMaxNo(sOldMaxSerialNo);
				}
				//设置最大序号
				setMaxNo(iDBMaxNo);
				
				//更新DB(当前序号)
				int iUpd = updateDBKeyTable(sTableUpper, sColumnUpper, sDateFmt, sNoFmt, getMaxSerialNo(), sOldMaxSerialNo, con);
				con.commit();//解锁
				// One updated row means the stored value still equalled sOldMaxSerialNo. Zero
				// means another process changed it, so state is reset and the loop tries once
				// more.
				if(iUpd == 1) {//成功
					break;
				} else {
					init();//重置
					ARE.getLog(getClass()).debug("getSerialNo[" + getInfoKey() + "/"
							+ sOldMaxSerialNo +"-"+getMaxSerialNo() + "] Update Failed. Try!");
				}
			}
			// After two failed updates init has left iMaxNo at -1, so the call fails instead of
			// returning a number.
			if(iMaxNo == -1) {
				throw new SQLException("getSerialNo[" + getInfoKey() + "] Update Failed!");
			}
		}catch(SQLException e) {
			// Resets state so the next request goes back to the database.
			init();//重置
			ARE.getLog(getClass()).error("getSerialNo...失败["+e.getMessage()+"]!",e);
			throw e;
		}finally {
			if(con != null) {// 解锁
				try {
					// Commits again so any row lock is released even after a failure, before the
					// connection is closed.
					con.commit();
					if(isAutoCommit) {//恢复默认
						con.setAutoCommit(true);
					}
				} catch(SQLException e) {
					ARE.getLog(getClass()).warn("getSerialNo[" + getInfoKey() + "] commit failed!", e);
				} finally {
					con.close();
				}
			}
		}
		// Returns the first number of the newly reserved block.
		return getNextNo();
	}

	//查询数据
	private String queryDBKeyTable(String sTableUpper, String sColumnUpper,
			String sDateFmt, String sNoFmt, Connection con) throws SQLException {
		String sMaxSerialNo = null;
		// Reads only the first column of the first row; null means no row exists for this key.
		Query q = con.createQuery(DBKeyUtil.sQuerySql)
				.setParameter("TableName", sTableUpper)
				.setParameter("ColumnName", sColumnUpper)
				.setParameter("DateFmt", sDateFmt)
				.setParameter("NoFmt", sNoFmt);
		ResultSet rs = null;
		try {
			rs = q.getResultSet();
			if (rs.next()) { // 表有记录
				sMaxSerialNo = rs.getString(1);
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
				
			}
			if (q != null)
				q.close();
		}
		return sMaxSerialNo;
	}

	//更新数据
	private int updateDBKeyTable(String sTableUpper, String sColumnUpper,
			String sDateFmt, String sNoFmt,String sMaxSerialNo,
			String sOldMaxSerialNo,Connection con) throws SQLException {
		Query q = con.createQuery(DBKeyUtil.sUpdateSql)
				.setParameter("TableName", sTableUpper)
				.setParameter("ColumnName", sColumnUpper)
				.setParameter("DateFmt", sDateFmt)
				.setParameter("NoFmt", sNoFmt);
				// OldMaxSerialNo is bound so the update only matches if the row still holds the
				// value read earlier.
				q.setParameter("MaxSerialNo", sMaxSerialNo)
				.setParameter("OldMaxSerialNo", sOldMaxSerialNo);
		int iUpd = 0;
		try {
			iUpd = q.executeUpdate();
		} finally {
			if (q != null)
				q.close();
		}
		return iUpd;
	}
	
	//锁行
	private void LockDBKeyTable(String sTableUpper, String sColumnUpper,
			String sDateFmt, String sNoFmt, Connection con) throws SQLException {
		// Sets MaxSerialNo to itself: no data changes, but the row is locked in the current
		// transaction.
		Query q = con.createQuery(DBKeyUtil.sLockSql)
				.setParameter("TableName", sTableUpper)
				.setParameter("ColumnName", sColumnUpper)
				.setParameter("DateFmt", sDateFmt)
				.setParameter("NoFmt", sNoFmt);
		try {
			//更新[锁行]
			q.executeUpdate();
		} finally {
			if (q != null)
				q.close();
		}
	}

	// 插入表数据
	private String InsertDBKeyTable(final String sTableUpper,
			final String sColumnUpper, final String sDateFmt,
			final String sNoFmt, Connection con) throws SQLException {
		String sOldMaxSerialNo = "INIT";
		Query q = con.createQuery(DBKeyUtil.sInsertSql)
				.setParameter("MaxSerialNo", sOldMaxSerialNo)
				.setParameter("TableName", sTableUpper)
				.setParameter("ColumnName", sColumnUpper)
				.setParameter("DateFmt", sDateFmt)
				.setParameter("NoFmt", sNoFmt);
		try {
			// A failed or empty insert is only logged; "INIT" is returned either way.
			if (q.executeUpdate() < 1) {
				ARE.getLog(getClass()).warn(
						"getSerialNo[" + getInfoKey() + "] Insert Failed!");
			}
			con.commit();
		} catch (SQLException e) {
			ARE.getLog(getClass()).warn(
					"getSerialNo[" + getInfoKey() + "] Insert Failed!", e);
			return sOldMaxSerialNo;
		} finally {
			if (q != null)
				q.close();
		}
		return sOldMaxSerialNo;
	}

	
	/**
	 * 获取业务表中最大的序号
	 * 
	 * @param sTable
	 *            表名
	 * @param sColumn
	 *            字段
	 * @param sPrefix
	 *            前缀
	 * @param sOldMaxSerialNo
	 *            更新前序号
	 * @return
	 * @throws InterruptedException 
	 */
	private long getMaxNoFromBusiTable(String sTable, String sColumn,
			String sPrefix, String sOldMaxSerialNo, Connection con)
			throws InterruptedException {
		ARE.getLog(getClass()).warn(
				"InitTableSerialNo[" + sTable + "][" + sColumn + "]["
						+ sPrefix + "] OLD[" + sOldMaxSerialNo + "]");
		Thread.sleep(100);
		// Uses max() over values LIKE prefix%. Comparison is by string, which matches numeric
		// order for zero-padded fixed-width numbers.
		String sSql = "select max(" + sColumn + ") from " + sTable + " where " + sColumn + " like :" + sColumn;
		String sMaxSerialNo = "";
		long iDBMaxNo = 0;
		ResultSet rs = null;
		Query q = null;
		try {
			q = con.createQuery(sSql).setParameter(sColumn, sPrefix + "%");
			rs = q.getResultSet();
			if (rs.next()) {
				sMaxSerialNo = rs.getString(1);
				// A null max means no rows, leaving iDBMaxNo at 0, so numbering starts at 1.
				if (sMaxSerialNo != null) {
					iDBMaxNo = getMaxNo(sMaxSerialNo);
				}
			}
		} catch (SQLException e) {
			// A query error makes the block start above 10000.
			iDBMaxNo = 10000;
			ARE.getLog(getClass()).warn(
					"getMaxNoFromBusiTable[" + sTable + "][" + sColumn + "]["
							+ sPrefix + "]=[" + sMaxSerialNo + "][" + iDBMaxNo
							+ "]", e);
		} catch (NumberFormatException e1) {
			// A value whose number part does not parse makes the block start above 50000.
			iDBMaxNo = 50000;
			ARE.getLog(getClass()).warn(
					"getMaxNoFromBusiTable[" + sTable + "][" + sColumn + "]["
							+ sPrefix + "]=[" + sMaxSerialNo + "][" + iDBMaxNo
							+ "]", e1);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
			if (q != null)
				q.close();
		}
		ARE.getLog(getClass()).info(
				"getMaxNoFromBusiTable[" + sTable + "][" + sColumn + "]["
						+ sPrefix + "]=[" + sMaxSerialNo + "][" + iDBMaxNo
						+ "] OLD[" + sOldMaxSerialNo + "]");
		return iDBMaxNo;
	}
}
