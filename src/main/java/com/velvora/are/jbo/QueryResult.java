/*
 * Collects the business objects a query returns, in order, and can be iterated with for-each.
 * Limit carries the paging settings: fetch size, start index, maximum count, and whether objects
 * are packed down to the queried attributes. Each of these stays zero or false unless set through
 * limit(...) and packed(...).
 */
package com.velvora.are.jbo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 查询结果：查询到的业务对象列表
 */
public class QueryResult implements Iterable<BizObject> {
	private final List<BizObject> objects = new ArrayList<BizObject>();

	public int size() {
		return objects.size();
	}

	public BizObject get(int index) {
		return objects.get(index);
	}

	public void add(BizObject object) {
		objects.add(object);
	}

	@Override
	public Iterator<BizObject> iterator() {
		return objects.iterator();
	}

	/**
	 * @return 不限数量的结果限制
	 */
	public static Limit limit() {
		return new Limit();
	}

	/**
	 * @param fetchSize 每次从数据库读取的记录数（0 为驱动缺省）
	 * @param start 第一个结果的序号（从0起）
	 * @param size 结果的最大数量（0 为不限）
	 */
	public static Limit limit(int fetchSize, int start, int size) {
		// For example, limit(100, 20, 10) reads 100 rows per round trip and asks for at most 10
		// results starting at index 20.
		Limit l = new Limit();
		l.fetchSize = fetchSize;
		l.start = start;
		l.size = size;
		return l;
	}

	/**
	 * 结果限制
	 */
	public static class Limit {
		private int fetchSize = 0;
		private int start = 0;
		private int size = 0;
		private boolean packed = false;

		/**
		 * @param packed 为true时，结果对象只含查询的属性；否则含类的全部属性，未查询的为空
		 */
		public Limit packed(boolean packed) {
			// Returns this so the call can be chained, as in limit(0, 0, 50).packed(true).
			this.packed = packed;
			return this;
		}

		public boolean isPacked() {
			return packed;
		}

		public int getFetchSize() {
			return fetchSize;
		}

		public int getStart() {
			return start;
		}

		public int getSize() {
			return size;
		}
	}
}
