/*
 * Stores business objects of one class in one table through JDBC statements built from attribute
 * names. saveObject, deleteObject and getBrief assemble SQL text while collecting DataElement
 * parameters in the order of their "?" marks, then hand both to execute or query, which take a
 * connection, bind and close it afterwards. keyOf fills a fresh key from an object's attribute
 * values; getObject and existsObject both read through getBrief. The business object class must be
 * set before use, since every method reads it.
 */
package com.velvora.are.jbo.impl;

import com.velvora.are.constant.BaseType;
import com.velvora.are.jbo.AbstractBizObjectManager;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectKey;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.DefaultBizObject;
import com.velvora.are.jbo.DefaultBizObjectKey;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.jbo.QueryResultHandler;
import com.velvora.are.lang.DataElement;
import com.velvora.are.sql.Connection;
import com.velvora.are.sql.SQLConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 按对象状态存取一个表的管理器：新对象插入、已存储对象按主键更新，按主键读取和删除，
 * 查询用JBO-QL（BasicSQLQuery）。属性名即列名。
 */
public class StateBizObjectManager extends AbstractBizObjectManager implements BizObjectTableMapper {
	/**
	 * Null until setTable is called; getTable then falls back to the class name.
	 */
	private String table = null;

	/**
	 * @return 表名，未设置时为类名
	 */
	@Override
	public String getTable() {
		return table == null ? getBizObjectClass().getClassName() : table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	@Override
	public void saveObject(BizObject object) throws JBOException {
		// Objects of another class are rejected before any SQL is built.
		checkClass(object);
		DataElement[] attributes = object.getAttributes();
		List<DataElement> values = new ArrayList<DataElement>();
		StringBuilder sql = new StringBuilder();
		byte state = object.getState();
		// For attributes id,name a new object gives "insert into T (id,name) values (?,?)" with
		// values [id, name].
		if (state == BizObject.STATE_NEW) {
			StringBuilder marks = new StringBuilder();
			for (DataElement a : attributes) {
				sql.append(sql.length() == 0 ? "" : ",").append(a.getName());
				marks.append(marks.length() == 0 ? "?" : ",?");
				values.add(a);
			}
			sql.insert(0, "insert into " + getTable() + " (").append(") values (").append(marks).append(')');
		} else if (state == BizObject.STATE_STORED) {
			for (DataElement a : attributes) {
				sql.append(sql.length() == 0 ? "" : ",").append(a.getName()).append("=?");
				values.add(a);
			}
			// The key values follow the attribute values, matching "set id=?,name=? where id=?";
			// the object's stored key is used, so a changed key value still targets the old row.
			sql.insert(0, "update " + getTable() + " set ").append(where(object.getBizObjectKey(), values));
		} else {
			throw new JBOException(1321, getBizObjectClass().getAbsoluteName());
		}
		// The updated row count is not checked, so an update that matches no row returns normally.
		execute(sql.toString(), values, 1322);
		// The key is rebuilt from the current values so the next update or delete finds the row as
		// now stored.
		if (object instanceof DefaultBizObject)
			((DefaultBizObject) object).setObjectKey(keyOf(object));
	}

	@Override
	public void deleteObject(Object key) throws JBOException {
		BizObjectKey k;
		if (key instanceof BizObject) {
			BizObject o = (BizObject) key;
			checkClass(o);
			// An object with no stored key is keyed by its current attribute values.
			k = o.getBizObjectKey() == null ? keyOf(o) : o.getBizObjectKey();
		} else {
			k = toKey(key);
		}
		List<DataElement> values = new ArrayList<DataElement>();
		execute("delete from " + getTable() + where(k, values), values, 1322);
		// Clearing the key after the delete leaves the object unkeyed for any later save.
		if (key instanceof DefaultBizObject)
			((DefaultBizObject) key).setObjectKey(null);
	}

	@Override
	public BizObject getObject(Object key) throws JBOException {
		// No attribute names means every class attribute is read.
		return getBrief(key);
	}

	@Override
	public BizObject getBrief(Object key, String... attributes) throws JBOException {
		DataElement[] selected = getBizObjectClass().getAttributes();
		// Null or empty names select all class attributes; each given name must exist, else 1307.
		if (attributes != null && attributes.length > 0) {
			selected = new DataElement[attributes.length];
			for (int i = 0; i < attributes.length; i++) {
				selected[i] = getBizObjectClass().getAttribute(attributes[i]);
				if (selected[i] == null)
					throw new JBOException(1307, getBizObjectClass().getAbsoluteName(), attributes[i]);
			}
		}
		List<DataElement> values = new ArrayList<DataElement>();
		BizObjectKey k = toKey(key);
		String sql = "select " + columns(selected) + " from " + getTable() + where(k, values);
		QueryResult r = new QueryResult();
		// Packed, so the object holds only the selected attributes; r::add collects the rows read.
		query(sql, values, selected, QueryResult.limit(0, 0, 1).packed(true), 1322, r::add);
		if (r.size() == 0)
			return null;
		BizObject o = r.get(0);
		BizObjectKey ok = o.getBizObjectKey();
		// A brief read may omit key columns, leaving those key attributes unset; for a key on id
		// and a read of name only, id is copied from the lookup key.
		if (ok != null)
			for (DataElement a : ok.getAttributes()) {
				DataElement b = k.getAttribute(a.getName());
				if (b != null && o.indexOfAttribute(a.getName()) < 0)
					a.setValue(b.getValue());
			}
		return o;
	}

	@Override
	public boolean existsObject(Object key) throws JBOException {
		BizObjectKey k = toKey(key);
		// Only the first key attribute is selected, the smallest read that shows whether the row
		// exists.
		return getBrief(k, k.getAttributes()[0].getName()) != null;
	}

	@Override
	public BizObjectQuery createQuery(String queryString) throws JBOException {
		return new BasicSQLQuery(this, queryString);
	}

	/**
	 * 执行 insert、update 或 delete 语句
	 * @param values 参数，依次对应语句中的“?”
	 * @param errorCode 执行出错时的错误号
	 * @return 更新的记录数
	 */
	int execute(String sql, List<DataElement> values, int errorCode) throws JBOException {
		Connection c = getConnection();
		// The connection is closed in finally even when preparing or executing fails.
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			bind(ps, values);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new JBOException(errorCode, e, sql);
		} finally {
			closeConnection(c);
		}
	}

	/**
	 * 执行 select 语句，把每条记录作为对象交给处理器
	 * @param attributes 语句所选的属性，依次对应结果的各列
	 * @param limit 结果限制，可为null
	 */
	void query(String sql, List<DataElement> values, DataElement[] attributes, QueryResult.Limit limit,
			int errorCode, QueryResultHandler handler) throws JBOException {
		// A null limit means start at row 0, no row cap and objects that are not packed.
		int start = limit == null ? 0 : limit.getStart();
		Connection c = getConnection();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			bind(ps, values);
			// For start 20 and size 10 the cap is 30 rows, of which the first 20 are read and
			// dropped.
			if (limit != null && limit.getSize() > 0)
				ps.setMaxRows(start + limit.getSize());
			if (limit != null && limit.getFetchSize() > 0)
				ps.setFetchSize(ps.getMaxRows() > 0 ? Math.min(limit.getFetchSize(), ps.getMaxRows()) : limit.getFetchSize());
			try (ResultSet rs = ps.executeQuery()) {
				// isContinue is checked before next, so a handler can stop the read without
				// another row being fetched.
				for (int row = 0; handler.isContinue() && rs.next(); row++) {
					if (row >= start)
						handler.handlObject(readObject(rs, attributes, limit != null && limit.isPacked()));
				}
			}
		} catch (SQLException e) {
			throw new JBOException(errorCode, e, sql);
		} finally {
			closeConnection(c);
		}
	}

	/**
	 * @param packed 为true时对象只含所选属性，否则含类的全部属性
	 */
	private DefaultBizObject readObject(ResultSet rs, DataElement[] attributes, boolean packed)
			throws SQLException, JBOException {
		// Unpacked objects carry every class attribute, but only the selected ones receive values.
		DefaultBizObject o = new DefaultBizObject(getBizObjectClass(), packed ? attributes : getBizObjectClass().getAttributes());
		for (int i = 0; i < attributes.length; i++) {
			BaseType t = attributes[i].getBaseType();
			boolean text = t == BaseType.STRING || t == BaseType.OBJECT || t == BaseType.ARRAY;
			// Columns are read by position, so attributes must be in the select list's order; text
			// types are read with getString, others with getObject.
			o.setAttributeValue(attributes[i].getName(), text ? rs.getString(i + 1) : rs.getObject(i + 1));
		}
		// The key is derived after all values are set so it sees them.
		o.setObjectKey(keyOf(o));
		return o;
	}

	/**
	 * @return 由对象的属性值生成的主键，类无主键时为null
	 */
	private DefaultBizObjectKey keyOf(BizObject object) throws JBOException {
		// A class without key attributes gives no key.
		if (getBizObjectClass().getKeyAttributes().length == 0)
			return null;
		DefaultBizObjectKey key = (DefaultBizObjectKey) getKey();
		for (DataElement k : key.getAttributes()) {
			int i = object.indexOfAttribute(k.getName());
			// Key attributes missing from the object keep what getKey gave them; getBrief fills
			// them afterwards.
			if (i >= 0)
				k.setValue(object.getAttribute(i).getValue());
		}
		return key;
	}

	private void checkClass(BizObject object) throws JBOException {
		String name = object.getBizObjectClass().getAbsoluteName();
		if (!name.equals(getBizObjectClass().getAbsoluteName()))
			throw new JBOException(1304, getBizObjectClass().getAbsoluteName(), name);
	}

	/**
	 * @return 主键条件 " where k1=? and k2=?"，主键值加入 values
	 */
	private static String where(BizObjectKey key, List<DataElement> values) {
		StringBuilder sb = new StringBuilder();
		for (DataElement k : key.getAttributes()) {
			// Key attributes id and code give " where id=? and code=?" and add id then code to
			// values.
			sb.append(sb.length() == 0 ? " where " : " and ").append(k.getName()).append("=?");
			values.add(k);
		}
		return sb.toString();
	}

	private static String columns(DataElement[] attributes) {
		StringBuilder sb = new StringBuilder();
		for (DataElement a : attributes)
			sb.append(sb.length() == 0 ? "" : ",").append(a.getName());
		return sb.toString();
	}

	private static void bind(PreparedStatement ps, List<DataElement> values) throws SQLException {
		for (int i = 0; i < values.size(); i++) {
			// JDBC parameters are numbered from 1.
			ps.setObject(i + 1, SQLConstants.toSQLValue(values.get(i)));
		}
	}
}
