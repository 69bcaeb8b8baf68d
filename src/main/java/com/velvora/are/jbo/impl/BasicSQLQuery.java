/*
 * Translates a JBO-QL statement into SQL for the manager's table once, in the constructor, and
 * runs it through the manager. tokenize splits the text and checks the brackets and the last
 * token. translate then finds the outer from, set, where and order by clauses, builds the head,
 * and passes the condition and ordering to the SQLQuery parent. Along the way, expression maps
 * attributes to columns and parameters to "?", recording the parameter names in order. At run
 * time, sql() reassembles the statement and values() lines the parameter values up with the "?"
 * marks.
 */
package com.velvora.are.jbo.impl;

import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.jbo.QueryResultHandler;
import com.velvora.are.jbo.query.SQLQuery;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.StringX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JBO-QL查询：把管理器所管理的类的JBO-QL语句译为该类的表上的SQL并执行。
 * <pre>
 * select * from o where o.name like :name order by id desc
 * select id, name from o where (status = '10' or status in ('20','30')) and id &gt; :id
 * update o set name = :name where id = :id
 * delete from o where id = :id
 * </pre>
 * o 为所管理的类，o.attr 或 attr 为其属性（译为同名列），:name 为参数（译为 JDBC 的“?”）。
 */
public class BasicSQLQuery extends SQLQuery {
	/** 所管理的类在语句中的别名 */
	public static final String ALIAS = "o";
	/**
	 * The alternatives are tried in order: a quoted string with doubled quotes inside, even if
	 * unclosed; a colon and a name; a name with an optional .name or .*; a number with optional
	 * decimals; two-character operators; any other single non-space character.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"'[^']*(?:''[^']*)*'?|:[\\w$]*|[A-Za-z_][\\w$]*(?:\\.(?:[A-Za-z_][\\w$]*|\\*))?|\\d+(?:\\.\\d+)?|<>|!=|<=|>=|\\|\\||\\S");
	/**
	 * Tokens that cannot end a statement; expression passes them through unchanged.
	 */
	private static final Set<String> OPERATORS = new HashSet<String>(
			Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=", "+", "-", "*", "/", "||", ",", "("));
	/**
	 * Words that expression keeps as they are instead of treating them as attribute names.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("and", "or", "not", "in", "like",
			"is", "null", "between", "escape", "asc", "desc", "true", "false"));
	/** 语句不能以之结尾的关键字 */
	private static final Set<String> OPEN_KEYWORDS = new HashSet<String>(Arrays.asList("select", "update", "delete",
			"from", "where", "set", "order", "by", "and", "or", "not", "in", "like", "is", "between", "escape"));

	private final StateBizObjectManager manager;
	private final String queryString;
	private final int queryType;
	/** 语句的头部："select 列 from 表"、"update 表 set ..." 或 "delete from 表" */
	private String head;
	/** select 所选的属性 */
	private DataElement[] selected = null;
	/**
	 * Parameter names in the order of their "?" marks; a name used twice appears twice.
	 */
	private final List<String> parameterNames = new ArrayList<String>();
	/**
	 * Values by name; setting the same name again replaces the value.
	 */
	private final Map<String, DataElement> parameters = new HashMap<String, DataElement>();
	private QueryResult.Limit limit = null;

	public BasicSQLQuery(StateBizObjectManager manager, String queryString) throws JBOException {
		super(manager.getBizObjectClass(), null);
		this.manager = manager;
		this.queryString = queryString;
		List<String> t = tokenize();
		// The first word decides the statement type, without regard to case.
		String first = t.get(0).toLowerCase();
		queryType = first.equals("select") ? SELECT : first.equals("update") ? UPDATE : first.equals("delete") ? DELETE : 0;
		if (queryType == 0)
			throw new JBOException(1415, queryString, t.get(0));
		translate(t);
		// The translated SQL is logged only when the property named after this class plus
		// ".traceQuery" is true.
		if (StringX.parseBoolean(ARE.getProperty(BasicSQLQuery.class.getName() + ".traceQuery", "false")))
			ARE.getLog(BasicSQLQuery.class).debug("JBO-QL [" + queryString + "] : " + sql(false));
	}

	@Override
	public int getQueryType() {
		return queryType;
	}

	@Override
	public BizObjectQuery setParameter(DataElement parameter) {
		parameters.put(parameter.getName(), parameter);
		return this;
	}

	@Override
	public BizObjectQuery setResultLimit(QueryResult.Limit limit) {
		this.limit = limit;
		// The limit's size also becomes the result cap; a null limit gives 0, which means no cap.
		setMaxQueryResult(limit == null ? 0 : limit.getSize());
		return this;
	}

	@Override
	public QueryResult getResultList(boolean forUpdate) throws JBOException {
		QueryResult r = new QueryResult();
		// QueryResultHandler has one abstract method, so add works as a handler that never stops.
		forEach(r::add, forUpdate);
		return r;
	}

	@Override
	public void forEach(QueryResultHandler handler, boolean forUpdate) throws JBOException {
		if (handler == null)
			throw new JBOException(1336);
		if (queryType != SELECT)
			throw new JBOException(1401, "Not select query!");
		// SQL and values are rebuilt on each call, so parameters set after construction take
		// effect.
		manager.query(sql(forUpdate), values(), selected, limit, 1328, handler);
	}

	@Override
	public BizObject getSingleResult(boolean forUpdate) throws JBOException {
		QueryResult r = new QueryResult();
		// The handler asks for no more objects once it holds one.
		forEach(new QueryResultHandler() {
			public void handlObject(BizObject object) {
				r.add(object);
			}

			public boolean isContinue() {
				return r.size() == 0;
			}
		}, forUpdate);
		return r.size() == 0 ? null : r.get(0);
	}

	@Override
	public int executeUpdate() throws JBOException {
		if (queryType == SELECT)
			throw new JBOException(1401, "Not update or delete query!");
		return manager.execute(sql(false), values(), 1328);
	}

	/**
	 * For example, head "select id,name from T", condition "name like ?", order "id desc" and
	 * forUpdate true give "select id,name from T where name like ? order by id desc for update".
	 */
	private String sql(boolean forUpdate) {
		StringBuilder sb = new StringBuilder(head);
		if (getQueryExpression() != null)
			sb.append(" where ").append(getQueryExpression());
		if (getOrderExpression() != null)
			sb.append(" order by ").append(getOrderExpression());
		return forUpdate ? sb.append(" for update").toString() : sb.toString();
	}

	/**
	 * @return 参数值，依次对应SQL中的“?”
	 */
	private List<DataElement> values() throws JBOException {
		List<DataElement> v = new ArrayList<DataElement>();
		for (String n : parameterNames) {
			DataElement p = parameters.get(n);
			// A parameter used in the statement but never set fails with 1324; values that are set
			// but not used are ignored.
			if (p == null)
				throw new JBOException(1324, n);
			v.add(p);
		}
		return v;
	}

	/**
	 * Splits the statement into tokens (string constants stay whole), and checks what can be checked
	 * on the tokens alone: emptiness, parentheses and the last token.
	 */
	private List<String> tokenize() throws JBOException {
		List<String> t = new ArrayList<String>();
		// A null statement gives no tokens and fails below with 1419.
		Matcher m = TOKEN.matcher(queryString == null ? "" : queryString);
		int depth = 0;
		while (m.find()) {
			String s = m.group();
			if (s.equals("("))
				depth++;
			else if (s.equals(")") && --depth < 0)
				throw new JBOException(1402, queryString);
			t.add(s);
		}
		if (t.isEmpty())
			throw new JBOException(1419);
		if (depth > 0)
			throw new JBOException(1403, queryString);
		String last = t.get(t.size() - 1);
		// For example, "select * from o where id =" fails with 1406, and a statement ending in
		// "and" fails with 1407.
		if (OPERATORS.contains(last))
			throw new JBOException(1406, queryString, last);
		if (OPEN_KEYWORDS.contains(last.toLowerCase()))
			throw new JBOException(1407, queryString, last);
		return t;
	}

	/**
	 * Finds the clauses at the outer level and translates each of them.
	 */
	private void translate(List<String> t) throws JBOException {
		// where and order default to the end of the list so that they can bound ranges when their
		// clause is absent.
		int from = -1, set = -1, where = t.size(), order = t.size(), depth = 0;
		for (int i = 1; i < t.size(); i++) {
			String s = t.get(i).toLowerCase();
			depth += s.equals("(") ? 1 : s.equals(")") ? -1 : 0;
			// Words inside brackets are not clause boundaries.
			if (depth > 0)
				continue;
			// Only the first outer from, set and where count, while each later order by replaces
			// an earlier one.
			if (from < 0 && s.equals("from"))
				from = i;
			else if (set < 0 && s.equals("set"))
				set = i;
			else if (where == t.size() && s.equals("where"))
				where = i;
			else if (s.equals("order") && i + 1 < t.size() && t.get(i + 1).equalsIgnoreCase("by"))
				order = i;
		}
		String table = manager.getTable();
		int alias;
		if (queryType == SELECT) {
			alias = from + 1;
			// Without from, the alias check fails with 1412 before subList could get a negative
			// end.
			checkAlias(t, from < 0 ? t.size() : alias);
			selected = select(t.subList(1, from));
			String columns = "";
			for (DataElement a : selected)
				columns += (columns.isEmpty() ? "" : ",") + a.getName();
			// For example, "select id, name from o" gives "select id,name from" plus the table,
			// using the attribute names as defined in the class.
			head = "select " + columns + " from " + table;
		} else if (queryType == UPDATE) {
			alias = 1;
			checkAlias(t, alias);
			// set must come right after the alias; otherwise the token in its place is reported
			// with 1408.
			if (set != 2)
				throw new JBOException(1408, queryString, t.size() > 2 ? t.get(2) : t.get(1));
			// The set clause runs up to where or order by; in "update o set name = :name where id
			// = :id", tokens 3 to 5 give "name = ?".
			alias = Math.min(where, order) - 1;
			head = "update " + table + " set " + expression(t, 3, alias + 1);
		} else {
			// Both "delete from o" and "delete o" are accepted.
			alias = from == 1 ? 2 : 1;
			checkAlias(t, alias);
			head = "delete from " + table;
		}
		// Any token between the alias and where or order by is rejected, such as the x in "select
		// * from o x".
		if (alias + 1 < Math.min(where, order))
			throw new JBOException(1408, queryString, t.get(alias + 1));
		// The head is translated before the condition, and the condition before the order, so
		// parameterNames follows the "?" order of the final SQL.
		if (where < t.size())
			setSqlExpression(expression(t, where + 1, order));
		// order + 2 skips both "order" and "by".
		if (order < t.size())
			setOrderExpression(expression(t, order + 2, t.size()));
	}

	private void checkAlias(List<String> t, int i) throws JBOException {
		// The alias must be o in any case; a position past the end reports an empty token.
		if (i >= t.size() || !t.get(i).equalsIgnoreCase(ALIAS))
			throw new JBOException(1412, queryString, i < t.size() ? t.get(i) : "");
	}

	/**
	 * @return 所选的属性："*"、"o.*" 或以逗号分隔的属性
	 */
	private DataElement[] select(List<String> t) throws JBOException {
		if (t.size() == 1 && (t.get(0).equals("*") || t.get(0).equalsIgnoreCase(ALIAS + ".*")))
			return getBizObjectClass().getAttributes();
		if (t.isEmpty())
			throw new JBOException(1413, queryString, "");
		List<DataElement> a = new ArrayList<DataElement>();
		// Names stand at even positions and commas at odd ones; for example, [id, ",", name] gives
		// id and name, while [id, name] fails at name.
		for (int i = 0; i < t.size(); i += 2) {
			if (i + 1 < t.size() && !t.get(i + 1).equals(","))
				throw new JBOException(1413, queryString, t.get(i + 1));
			a.add(attribute(t.get(i)));
		}
		return a.toArray(new DataElement[a.size()]);
	}

	/**
	 * Translates the tokens [from, to): attributes to columns, parameters to "?", the rest as it is.
	 */
	private String expression(List<String> t, int from, int to) throws JBOException {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			String s = t.get(i);
			char c = s.charAt(0);
			if (c == '\'') {
				// A constant must be closed and hold an even number of quotes, so 'it''s' passes
				// and 'abc fails with 1404.
				if (s.length() < 2 || (s.length() - s.replace("'", "").length()) % 2 != 0)
					throw new JBOException(1404, queryString, s);
			} else if (c == ':') {
				// A parameter needs a name starting with a letter or underscore, so ":" or ":1"
				// fails with 1410.
				if (!s.matches(":[A-Za-z_][\\w$]*"))
					throw new JBOException(1410, queryString, s);
				parameterNames.add(s.substring(1));
				s = "?";
			} else if (Character.isLetter(c) || c == '_') {
				// A name followed by "(" is kept as a function, as are keywords; for example,
				// upper(o.name) becomes "upper ( name )".
				boolean function = i + 1 < to && t.get(i + 1).equals("(");
				if (!KEYWORDS.contains(s.toLowerCase()) && !function)
					s = attribute(s).getName();
			} else if (!Character.isDigit(c) && !OPERATORS.contains(s) && !s.equals(")")) {
				// Reached for tokens that are not numbers, operators or ")", such as ";" or a lone
				// ".".
				throw new JBOException(1408, queryString, s);
			}
			// Tokens are rejoined with single spaces, so the original spacing is lost.
			sb.append(sb.length() == 0 ? "" : " ").append(s);
		}
		return sb.toString();
	}

	/**
	 * @param name "o.attr" 或 "attr"
	 */
	private DataElement attribute(String name) throws JBOException {
		int p = name.indexOf('.');
		// Any prefix other than o fails with 1411. Without a dot, p is -1 and the whole name is
		// looked up.
		if (p > 0 && !name.substring(0, p).equalsIgnoreCase(ALIAS))
			throw new JBOException(1411, queryString, name.substring(0, p));
		DataElement a = getBizObjectClass().getAttribute(name.substring(p + 1));
		// A name that is not an attribute of the class fails with 1413.
		if (a == null)
			throw new JBOException(1413, queryString, name);
		return a;
	}
}
