/*
 * Serves business objects whose structure comes from table metadata obtained through
 * ARE.getMetaData. For each class, one snapshot object is built from the table's columns and
 * primary key and cached under its absolute name; new instances and query results are clones of
 * that snapshot. findInstances builds SQL from the table's configured query text plus the query's
 * condition and ordering, reads the rows into a record buffer and copies field values into clones
 * by name. storeInstance writes one object back through an update handler, generating a key first
 * when the table is configured for it. Only packages parsed by initManager from setPackages are
 * served.
 */
package com.velvora.are.jbo.manager;

import com.velvora.are.ARE;
import com.velvora.are.dpx.recordset.Field;
import com.velvora.are.dpx.recordset.Record;
import com.velvora.are.dpx.recordset.RecordBuffer;
import com.velvora.are.dpx.recordset.RecordSet;
import com.velvora.are.dpx.recordset.RecordSetException;
import com.velvora.are.dpx.recordset.UpdateDBHandler;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.BizObjectKey;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.DefaultBizObject;
import com.velvora.are.jbo.DefaultBizObjectKey;
import com.velvora.are.jbo.query.AttributesEqualsQuery;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;
import com.velvora.are.metadata.ColumnMetaData;
import com.velvora.are.metadata.TableMetaData;
import com.velvora.are.sql.DataSourceURI;
import com.velvora.are.sql.TabularReader;
import com.velvora.are.util.Property;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基于元数据 JBO管理实现
 * 
 * 
 */
public class MetaDataAdapterManager extends BizObjectManager {
	private String defaultPackage = null;
	private String packages = null;
	/**
	 * Filled by initManager; while null, validPackage rejects every package, so no class is
	 * served.
	 */
	private String[] packaeList = null;
	/**
	 * Absolute class name to snapshot object, created on first use.
	 */
	private HashMap snapshotMap = null;
	/**
	 * Uppercased package name to its cached class list, created on first use.
	 */
	private HashMap classMap = null;

	/**
	 * 查询业务对象
	 * 
	 * @param query
	 *            查询条件
	 * @return 业务对象
	 */
	public BizObject[] findInstances(BizObjectQuery query) {
		DefaultBizObject bo;
		bo = null;
		BizObjectClass boc = query.getBizObjectClass();
		// An unknown or unaccepted class gives an empty array, not null.
		bo = (DefaultBizObject) getSnapshot(boc);
		if (bo == null)
			return new BizObject[0];
		DefaultBizObject[] dbos;
		TableMetaData tmd;
		try {
			tmd = ARE.getMetaData(boc.getPackageName()).getTable(
					boc.getClassName());
			StringBuffer sb = new StringBuffer();
			if (tmd == null) {
				throw new SQLException("Metadata not defined!");
			}
			// Missing metadata or a missing query property is raised as SQLException and caught
			// below, so the caller gets an empty result.
			String dataSourceStr = tmd.getProperty("jbo.query.dataSource");
			if (dataSourceStr == null) {
				throw new SQLException("DataSource not defined!");
			}
			sb.append(dataSourceStr);
			// The where clause has to go before the first GROUP BY; e.g. "select a from t group by
			// a" with expression "a>1" becomes "select a from t where a>1  group by a".
			Pattern p = Pattern.compile("\\s+group\\s+by\\s+",
					Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(dataSourceStr);
			int insertpos = 0;
			if (m.find()) {
				insertpos = m.start();
			} else {
				insertpos = sb.length();
			}
			if (query != null) {
				String expression = null;
				expression = query.getQueryExpression();
				if (expression != null) {
					sb.insert(insertpos,
							new StringBuffer().append(" where ")
									.append(expression).append(" ").toString());
				}
				// ORDER BY is appended at the very end, after any GROUP BY.
				expression = query.getOrderExpression();
				if (expression != null) {
					sb.append(" order by ").append(expression);
				}
			}
			ARE.getLog().debug(sb);
			dbos = createObjects(bo,
					RecordBuffer.getRecordBuffer(tmd, sb.toString()),
					query.getMaxQueryResult());
		} catch (SQLException e) {
			ARE.getLog().debug("Retrive bo error", e);
			dbos = new DefaultBizObject[0];
		} catch (RecordSetException e) {
			ARE.getLog().debug("Retrive bo error", e);
			dbos = new DefaultBizObject[0];
		}
		return dbos;
	}

	public String getDefaultPackage() {
		return defaultPackage;
	}

	public BizObject getInstance(BizObjectKey key) {
		BizObjectKey bizobjectkey;
		DataElement dataelement1;
		BizObjectClass boc = key.getBizObjectClass();
		BizObject bo = getSnapshot(boc);
		if (bo == null)
			return null;
		bizobjectkey = bo.getBizObjectKey();
		// The key must have as many attributes as the snapshot key, and every snapshot key name
		// must be present with the same type; otherwise null is returned without querying.
		if (bizobjectkey.getAttributeNumber() != key.getAttributeNumber())
			return null;
		DataElement[] dataelements = bizobjectkey.getAttributes();
		for (int i = 0; i < dataelements.length; i++) {
			dataelement1 = key.getAttribute(dataelements[i].getName());
			if (dataelement1 == null
					|| dataelement1.getType() != dataelements[i].getType())
				return null;
		}
		BizObject[] objects = findInstances(new AttributesEqualsQuery(boc, key
				.getAttributes()));
		// When several rows match, only the first object is returned.
		return objects.length > 0 ? objects[0] : null;
	}

	/**
	 * 创建业务对象
	 * 
	 * @param base
	 *            基类
	 * @param rb
	 *            数据
	 * @param maxResult
	 *            最大结果
	 * @return 业务对象数组
	 */
	private DefaultBizObject[] createObjects(DefaultBizObject base,
			RecordBuffer rb, int maxResult) {
		// A maxResult of zero or below means no cap; e.g. 25 records with maxResult 10 give 10
		// objects, and with 0 they give 25.
		DefaultBizObject[] dbos = new DefaultBizObject[Math.min(rb
				.getRecordNumber(), maxResult > 0 ? maxResult : Integer.MAX_VALUE)];
		for (int i = 0; i < dbos.length; i++) {
			dbos[i] = createObject(base, rb.getRecord(i));
		}
		return dbos;
	}

	/**
	 * 创建业务对象
	 * 
	 * @param base
	 *            基类
	 * @param record
	 *            记录
	 * @return 业务对象
	 */
	private DefaultBizObject createObject(DefaultBizObject base, Record record) {
		DataElement de;
		Field field;
		DefaultBizObject dbo = (DefaultBizObject) base.clone();
		for (int i = 0; i < record.getFieldNumber(); i++) {
			// Record fields are numbered from 1, hence i + 1. Fields whose names match no
			// attribute are skipped.
			field = record.getField(i + 1);
			de = dbo.getAttribute(field.getName());
			if (de != null) {
				de.setValue(field);
			}
		}
		return dbo;
	}

	public void initManager() {
		if (this.packages != null) {
			// Trims the whole list and the spaces around commas before splitting; e.g. " A , B "
			// becomes ["A", "B"].
			this.packaeList = this.packages.replaceAll("^\\s+", "").replaceAll(
					"\\s+$", "").replaceAll("\\s*,\\s*", ",").split(",");
		} else {
			this.packaeList = null;
		}
	}

	public String getServiceDescribe() {
		return "\u57fa\u4e8e\u5143\u6570\u636e\u7ba1\u7406\u7684\u4e1a\u52a1\u6a21\u578b\u5b9e\u73b0";
	}

	public String getServiceProvider() {
		return "Sample Vendor Inc.";
	}

	public String getServiceVersion() {
		return "1.0";
	}

	public void shutdown() {
	}

	public final void setDefaultPackage(String defaultPackage) {
		this.defaultPackage = defaultPackage;
	}

	public final String[] getPackages() {
		return this.packaeList;
	}

	public final void setPackages(String paramString) {
		this.packages = paramString;
	}

	/**
	 * 验证包名的正确性
	 * 
	 * @param packageName
	 *            包名
	 * @return true or false
	 */
	private boolean validPackage(String packageName) {
		if (packageName == null || this.packaeList == null)
			return false;
		for (int i = 0; i < this.packaeList.length; i++) {
			// Comparison ignores case, so "abc" is accepted when "ABC" is listed.
			if (packageName.equalsIgnoreCase(this.packaeList[i]))
				return true;
		}
		return false;
	}

	public Property[] getClasses(String packageName) {
		if (!validPackage(packageName))
			return new Property[0];
		// Uppercased so that case variants of a package share one cache entry.
		packageName = packageName.toUpperCase();
		TableMetaData[] tmds;
		if (this.classMap == null)
			this.classMap = new HashMap();
		Property[] ps = (Property[]) this.classMap.get(packageName);
		if (ps == null) {
			try {
				tmds = ARE.getMetaData(packageName).getTables();
				ps = new Property[tmds.length];
				for (int i = 0; i < ps.length; i++) {
					ps[i] = new Property(tmds[i].getName(), tmds[i].getLabel());
				}
				// Cached only when the read succeeds; after a failure the next call tries again.
				this.classMap.put(packageName, ps);
			} catch (SQLException e) {
				ARE.getLog().debug("Retrive bo error", e);
				ps = new Property[0];
			}
		}
		return ps;
	}

	public BizObject getSnapshot(BizObjectClass boc) {
		if (!validPackage(boc.getPackageName()))
			return null;
		if (boc.getPackageName() == null)
			return null;
		if (this.snapshotMap == null)
			this.snapshotMap = new HashMap();
		String key = boc.getAbsoluteName();
		DefaultBizObject bo = (DefaultBizObject) this.snapshotMap.get(key);
		if (bo == null) {
			bo = createSnapshot(boc);
			// A class without metadata is not cached, so each call looks it up again.
			if (bo != null)
				this.snapshotMap.put(key, bo);

		}
		return bo;
	}

	/**
	 * 创建快照
	 * 
	 * @param boc
	 *            业务对类型定义
	 * @return 业务对象
	 */
	private DefaultBizObject createSnapshot(BizObjectClass boc) {
		DefaultBizObject bo = null;
		try {
			TableMetaData tmd = ARE.getMetaData(boc.getPackageName()).getTable(
					boc.getClassName());
			if (tmd == null)
				return null;
			// The key elements are new fields built from the primary-key columns, so they carry no
			// values yet.
			ColumnMetaData[] cmds = tmd.getPrimaryKey();
			DataElement[] keyAttributes = new DataElement[cmds.length];
			for (int i = 0; i < cmds.length; i++) {
				keyAttributes[i] = new Field(cmds[i]);
			}
			DefaultBizObjectKey key = new DefaultBizObjectKey();
			key.setBizObjectClass(boc);
			key.setAttributes(keyAttributes);
			String brief = tmd.getProperty("jbo.brief");
			String[] briefAttributes = null;
			if (brief != null && brief != null) {
				// Parsed the same way as the package list, e.g. "NAME , CODE" gives ["NAME",
				// "CODE"].
				briefAttributes = brief.replaceAll("^\\s+", "").replaceAll(
						"\\s+$", "").replaceAll("\\s*,\\s*", ",").split(",");
			}
			bo = new DefaultBizObject(boc);
			bo.setBriefAttributes(briefAttributes);
			RecordSet rs = new RecordSet(tmd);
			DataElement[] attributes = rs.createRecord().internalData();
			// Slot 0 of the record's internal array is left out, so attribute j lines up with slot
			// j + 1; storeInstance relies on this offset when it copies attributes back.
			bo.setAttributes(attributes, 1, attributes.length - 1);
			bo.setObjectKey(key);
		} catch (SQLException e) {
			ARE.getLog().debug("Retrive bo error", e);
		}
		return bo;
	}

	public BizObjectKey getBizObjectKey(BizObjectClass boc) {
		DefaultBizObject snapshot = (DefaultBizObject) getSnapshot(boc);
		if (snapshot == null)
			return null;
		// Returns the snapshot's own key instance, not a copy.
		return snapshot.getBizObjectKey();
	}

	public BizObject newInstance(BizObjectClass boc) {
		DefaultBizObject bo = null;
		bo = (DefaultBizObject) getSnapshot(boc);
		if (bo == null)
			return null;
		// Callers receive a clone, so setting values on the returned object leaves the cached
		// snapshot unchanged.
		return (DefaultBizObject) bo.clone();
	}

	public boolean storeInstance(BizObject bo) {
		TableMetaData tmd = null;
		UpdateDBHandler dbhandler = null;
		RecordSet rs = null;
		TabularReader tabularreader = null;
		StringBuffer sb1 = new StringBuffer();//保存key的Colums
		long maxNumber = 0L;
		String keyColumn = null;
		String datePrefix = null;
		String specialPrefix = null;
		int numberLength = 4;
		boolean flag = false;
		boolean isNumber = false;
		DataElement[] attributes = bo.getAttributes();
		BizObjectKey key = bo.getBizObjectKey();
		if (key == null) {
			ARE.getLog().debug(
					new StringBuffer().append("No key defined for ").append(
							bo.getBizObjectClass()).append(",cant store!")
							.toString());
			return false;
		}
		DataElement[] keys = key.getAttributes();
		// Storing needs more attributes than key elements, i.e. at least one attribute beyond the
		// key count.
		if (attributes.length <= keys.length) {
			ARE.getLog().debug(
					new StringBuffer().append("No update field defined for ")
							.append(bo.getBizObjectClass()).append(
									",cant store!").toString());
			return false;
		}
		DataSourceURI dsu = null;

		try {
			String classPackage = bo.getBizObjectClass().getPackageName();
			String className = bo.getBizObjectClass().getClassName();

			tmd = ARE.getMetaData(classPackage).getTable(className);

			//得到数据库配置
			String database = tmd.getProperty("jbo.store.database");
			// Without configuration, the database defaults to the package name and the table to
			// the class name.
			if (database == null)
				database = classPackage;

			//得到数据表
			String table = tmd.getProperty("jbo.store.table");
			if (table == null)
				table = className;

			//得到字段Mappint
			String columnMapping = tmd.getProperty("jbo.store.columnMapping");

			//是否要生成Key
			flag = StringX.parseBoolean(tmd
					.getProperty("jbo.store.createKey"));
			if (flag) {
				keyColumn = tmd.getProperty("jbo.store.createKey.column");
				DataElement keyElement = null;
				// Without a configured column, the first primary-key element is the one generated.
				if (keyColumn == null) {
					keyColumn = keys[0].getName();
					keyElement = keys[0];
				} else {
					keyElement = bo.getAttribute(keyColumn);
				}
				if (keyElement != null) {
					int type = keyElement.getType();
					// 数值类型的Key按最大值加一生成
					if (type == 1 || type == 2 || type == 4) {
						isNumber = true;
					}
				}
				// Non-numeric keys are built as a prefix plus a zero-padded counter. numberLength
				// sets the padding, defaults to 4, and falls back to 4 when it cannot be parsed.
				if (!isNumber) {
					datePrefix = tmd.getProperty("jbo.store.createKey.datePrefix");
					specialPrefix = tmd
							.getProperty("jbo.store.createKey.specialPrefix");
					String numberLengthStr = tmd
							.getProperty("jbo.store.createKey.numberLength");
					if (numberLengthStr != null)
						try {
							numberLength = Integer.parseInt(numberLengthStr);
						} catch (Exception e) {
							numberLength = 4;
						}
				}
			}
			for (int j = 0; j < keys.length; j++) {
				// Key names are joined with commas, e.g. "ID,SEQ".
				sb1.append(j == 0 ? "" : ",").append(keys[j].getName());
			}

			// Key字段同样作为更新字段
			StringBuffer sb = new StringBuffer();
			// Every attribute, key columns included, goes into the update column list.
			for (int k = 0; k < attributes.length; k++) {
				String fieldName = attributes[k].getName();
				for (int i2 = 0; i2 < keys.length; i2++) {
					if (fieldName.equalsIgnoreCase(keys[i2].getName())) {
					}
				}
				sb.append(k == 0 ? "" : ",").append(fieldName);
			}

			dbhandler = new UpdateDBHandler();
			dbhandler.setDatabase(database);
			dbhandler.setTable(table);
			dbhandler.setKeyColumns(sb1.toString());
			dbhandler.setUpdateColumns(sb.toString());
			dbhandler.setColumnMapping(columnMapping);
			dbhandler.setCheckDBRecord(true);
			dbhandler.setInsertUnexists(true);
			dbhandler.setUpdateDifferent(true);
			rs = new RecordSet(tmd);
			// A key is generated only when generation is enabled and the key attribute is still
			// null; a key set by the caller is kept.
			if (flag && bo.getAttribute(keyColumn).isNull()) {
				try {
					if (isNumber) {
						// Numeric keys take the current maximum plus one; an empty table or a NULL
						// maximum gives 1.
						String sql = "select max(" + keyColumn + ") from " + table;
						dsu = new DataSourceURI(database, sql);
						tabularreader = new TabularReader(dsu);
						maxNumber = 0L;
						if (tabularreader.next()) {
							maxNumber = tabularreader.getLong(1);
							if (tabularreader.wasNull())
								maxNumber = 0L;
						}
						bo.getAttribute(keyColumn).setValue(maxNumber + 1L);
					} else {
						String prefix = specialPrefix;
						char zeros[];
						if (prefix == null)
							prefix = "";
						if (datePrefix != null)
							prefix = (new SimpleDateFormat(new StringBuffer().append(prefix).append(datePrefix).toString()))
									.format(new Date());
						String sqlString = "select max(" + keyColumn + ") from "
								+ table + " where " + keyColumn + " like '" + prefix
								+ "%'";
						dsu = new DataSourceURI(database, sqlString);
						tabularreader = new TabularReader(dsu);
						maxNumber = 0L;
						if (tabularreader.next()) {
							String maxValue = tabularreader.getString(1);
							if (maxValue == null) {
								maxNumber = 0L;
							} else
								try {
									// The counter is the text after the prefix; a remainder that
									// is not a number counts as 0.
									maxNumber = Long.parseLong(maxValue.substring(prefix
											.length()));
								} catch (Exception e) {
									maxNumber = 0L;
								}
						}
						maxNumber++;
						// E.g. prefix "P", numberLength 4 and a largest key "P0041" give "P0042";
						// counters wider than the padding just grow longer.
						zeros = new char[numberLength];
						Arrays.fill(zeros, '0');
						String newKey = new StringBuffer().append(prefix).append(
								(new DecimalFormat(String.valueOf(zeros)))
										.format(maxNumber)).toString();
						bo.getAttribute(keyColumn).setValue(newKey);
						
					}
					if (tabularreader != null)
						tabularreader.close();
				} catch (Exception e) {
					ARE.getLog().debug(e);
					if (tabularreader != null)
						tabularreader.close();
					// Any failure while generating the key aborts the store and returns false.
					return false;
				}
			}
		
			try {
				Record r = rs.createRecord();
				Field fields[] = r.internalData();
				for (int j = 0; j < bo.getAttributeNumber(); j++) {
					// Attribute j goes to record slot j + 1, the same offset used when the
					// snapshot was built.
					fields[j + 1].setValue(bo.getAttribute(j));
				}

				// start, handleRecord and end are called in this order for the single record.
				dbhandler.start(rs);
				dbhandler.handleRecord(rs, r);
				dbhandler.end(rs);
			} catch (RecordSetException e) {
				ARE.getLog().debug(e);
				return false;
			}

		} catch (SQLException e) {
			// Metadata failures end the store with false; the handler is not used.
			ARE.getLog().debug("Store bo error", e);
			return false;
		}
		return true;
	}
}
