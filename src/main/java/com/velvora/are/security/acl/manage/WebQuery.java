/*
 * Holds query conditions, each a field name, an operator and a list of string values, and turns
 * them into in-memory predicates or a named-parameter where clause. Conditions are read from
 * servlet request parameters or JSON members whose name may end in an operator suffix, as in
 * "age_gt". The filter factories look up one condition per field of a string, integer, bean
 * (through its getters) or JSON object and require every field test to pass. createJboQuery keeps
 * only the conditions whose names are on a white list and has JboQuery.append write the clause
 * text and its parameters.
 */
package com.velvora.are.security.acl.manage;

import com.velvora.are.ARE;
import com.velvora.are.constant.BaseType;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.StringX;
import com.velvora.are.lang.element.MapElementSet;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonElement;
import com.velvora.are.security.acl.manage.WebQueryElement.Operator;
import com.velvora.are.sql.SQLConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Predicate;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据查询
 */
public class WebQuery extends MapElementSet<WebQueryElement> {

	private static final long serialVersionUID = 1L;

	public WebQuery() {
		super();
	}

	/**
	 * Each parameter name is split at its last underscore. "age_gt" gives field "age" with
	 * operator gt. "my_field" has the unknown suffix "field", so the whole key "my_field" is kept
	 * with eq. "age", "_x" and "age_" also keep the whole key with eq. All values of a repeated
	 * parameter go into one element.
	 */
	public WebQuery(HttpServletRequest req) {
		super();
		Map<String, String[]> params = req.getParameterMap();
		for (Map.Entry<String, String[]> e : params.entrySet()) {
			String key=e.getKey();
			String name=null;
			Operator op=Operator.eq;
			// idx>0 rules out a leading underscore, and the second test rules out a trailing one,
			// so both the name part and the operator part are non-empty.
			int idx=key.lastIndexOf('_');
			if(idx>0 && idx!=key.length()-1) {
				name=key.substring(0,idx);
				String oper=key.substring(idx+1);
				try {
					// Enum valueOf is case-sensitive and throws IllegalArgumentException for an
					// unknown name. Lower-casing first lets "AGE_GT" resolve to the same constant
					// as "age_gt".
					op=Operator.valueOf(oper.toLowerCase());
				}catch(IllegalArgumentException ex) {
					op=null;
				}
				if(op==null) {
					name=key;
					op=Operator.eq;
				}
			}else {
				name=key;
			}
			this.putElement(new WebQueryElement(name, op, e.getValue()));
		}
	}

	/**
	 * Parses each JSON member name exactly as the request constructor parses parameter names, and
	 * passes the member value through unchanged.
	 */
	public WebQuery(Json req) {
		super();
		List<JsonElement> params = req.elementList();
		for (JsonElement e : params) {
			String key=e.getName();
			String name=null;
			Operator op=Operator.eq;
			int idx=key.lastIndexOf('_');
			if(idx>0 && idx!=key.length()-1) {
				name=key.substring(0,idx);
				String oper=key.substring(idx+1);
				try {
					op=Operator.valueOf(oper.toLowerCase());
				}catch(IllegalArgumentException ex) {
					op=null;
				}
				if(op==null) {
					name=key;
					op=Operator.eq;
				}
			}else {
				name=key;
			}
			this.putElement(new WebQueryElement(name, op, e.getValue()));
		}
	}

	@Override
	public WebQueryElement element(String key, Object value) {
		return new WebQueryElement(key, Operator.eq, value);
	}

	@Override
	public String key(WebQueryElement element) {
		return element.getName().toUpperCase();
	}

	public String key(String key) {
		return key.toUpperCase();
	}
	
	@Override
	public WebQuery putElement(WebQueryElement element) {
		return (WebQuery)super.putElement(element);
	}
	
	@Override
	public WebQuery putElement(String name, Object value) {
		return putElement(new WebQueryElement(name,Operator.eq, value));
	}
	
	public WebQuery putElement(String name, Operator op, Object value) {
		return putElement(new WebQueryElement(name, op, value));
	}
	
	public WebQuery putElement(String name, String op, Object value) {
		// The operator is given as text, and WebQueryElement turns it into an Operator.
		return putElement(new WebQueryElement(name, op, value));
	}
	
	@Override
	protected WebQueryElement cloneElement(WebQueryElement element) {
		return element.clone();
	}

	/**
	 * Each typed getter returns a default when no condition has this name: null for String and
	 * Date, 0 for numbers, false for boolean.
	 */
	public String getString(String name) {
		WebQueryElement e=this.getElement(name);
		return e==null?null:e.getString();
	}

	public int getInt(String name) {
		WebQueryElement e=this.getElement(name);
		return e==null?0:e.getInt();
	}

	public long getLong(String name) {
		WebQueryElement e=this.getElement(name);
		return e==null?0:e.getLong();
	}

	public double getDouble(String name) {
		WebQueryElement e=this.getElement(name);
		return e==null?0:e.getDouble();
	}

	public boolean getBoolean(String name) {
		WebQueryElement e=this.getElement(name);
		return e==null?false:e.getBoolean();
	}

	public java.util.Date getDate(String name) {
		WebQueryElement e=this.getElement(name);
		return e==null?null:e.getDate();
	}


	/**
	 * 对象条件过滤器
	 * @param <T>
	 */
	public static class ObjectFilter<T> implements Predicate<T> {

		/**
		 * Holds one predicate per getter that has a matching condition. When the list is empty,
		 * every object passes.
		 */
		private List<Predicate<T>> fieldFilters=null;

		/**
		 * Walks the property-to-getter map and looks up a condition under each property name.
		 * Conditions whose names match no getter are ignored, so they never restrict the result.
		 */
		ObjectFilter(MapElementSet<WebQueryElement> qe, Map<String,Method> fields) {
			fieldFilters=new ArrayList<>(Math.min(fields.size(), qe.size()));
			for(Entry<String, Method> m:fields.entrySet()) {
				String pn=m.getKey();
				WebQueryElement e=qe.getElement(pn);
				if(e!=null) {
					fieldFilters.add(createFilter(m.getValue(), e));
				}
			}
		}

		@Override
		public boolean test(T object) {
			// Field tests are ANDed and checking stops at the first failure. When no field has a
			// condition, every object passes.
			if(fieldFilters==null || fieldFilters.size()==0) {
				return true;
			}
			boolean match=true;
			for(Predicate<T> p:fieldFilters) {
				if(!p.test(object)) {
					match=false;
					break;
				}
			}
			return match;
		}
		
		/**
		 * The predicate reads the operator and the value list once, when it is built. Later tests
		 * reuse them together with the given getter.
		 */
		private Predicate<T> createFilter(Method m, WebQueryElement qe) {
			Predicate<T> filter = new Predicate<T>() {

				private Operator op=qe.getOperator();
				private List<String> value=qe.getValue();
				private int vsize=value==null?0:value.size();
				
				@Override
				public boolean test(T object) {
					try {
						// The getter is called by reflection. Any exception, including one thrown
						// by the getter itself, is logged at debug level and makes the object
						// fail.
						Object a=m.invoke(object);
						// For nu and em, the first value is parsed as a boolean. When it is true,
						// the property must be null (or empty); otherwise it must not be. With no
						// values, the "must not be" branch applies.
						if(op==Operator.nu) {
							return vsize>0 && StringX.parseBoolean(value.get(0))?a==null:a!=null;
						}else if(op==Operator.em) {
							return vsize>0 && StringX.parseBoolean(value.get(0))?ObjectX.empty(a):!ObjectX.empty(a);
						}else if(a==null) {
							return false;
						}else if(op==Operator.eq) {
							// With several values, eq passes when any value is equal and ne passes
							// when none is. The range operators pass when any value satisfies
							// them, so lt with [5, 10] accepts 7.
							return vsize>0 && ((vsize==1 ? comp(a, value.get(0))==0 : value.stream().anyMatch(vi->comp(a, vi)==0)));
						}else if(op==Operator.ne) {
							return vsize>0 && ((vsize==1 ? comp(a, value.get(0))!=0 : value.stream().noneMatch(vi->comp(a, vi)==0)));
						}else if(op==Operator.lt) {
							return vsize>0 && ((vsize==1 ? comp(a, value.get(0))<0 : value.stream().anyMatch(vi->comp(a, vi)<0)));
						}else if(op==Operator.le) {
							return vsize>0 && ((vsize==1 ? comp(a, value.get(0))<=0 : value.stream().anyMatch(vi->comp(a, vi)<=0)));
						}else if(op==Operator.gt) {
							return vsize>0 && ((vsize==1 ? comp(a, value.get(0))>0 : value.stream().anyMatch(vi->comp(a, vi)>0)));
						}else if(op==Operator.ge) {
							return vsize>0 && ((vsize==1 ? comp(a, value.get(0))>=0 : value.stream().anyMatch(vi->comp(a, vi)>=0)));
						}else if(op==Operator.ba) {
							// ba is an inclusive range: with [1, 10], a property of 10 passes. nb
							// passes when the property is below the first bound or above the
							// second. Both need two values.
							return vsize>1 && comp(a, value.get(0))>=0 && comp(a, value.get(1))<=0;
						}else if(op==Operator.nb) {
							return vsize>1 && (comp(a, value.get(0))<0 || comp(a, value.get(1))>0);
						}else if(op==Operator.ma) {
							// ma and nm match wildcards against toString(). nm also passes when
							// there are no values.
							return vsize>0 && a!=null && (vsize==1 ? StringX.matchWildcard(a.toString(), value.get(0)) : value.stream().anyMatch(vi->StringX.matchWildcard(a.toString(), vi)));
						}else if(op==Operator.nm) {
							return vsize==0 || a==null || (vsize==1 ? !StringX.matchWildcard(a.toString(), value.get(0)) : value.stream().noneMatch(vi->StringX.matchWildcard(a.toString(), vi)));
						}else if(op==Operator.sw) {
							// sw, ew and co test plain substrings of the text form, with no
							// wildcard handling.
							String s=String.valueOf(a);
							return vsize>0 && a!=null && (vsize==1 ? s.startsWith(value.get(0)) : value.stream().anyMatch(vi->s.startsWith(vi)));
						}else if(op==Operator.ew) {
							String s=String.valueOf(a);
							return vsize>0 && a!=null && (vsize==1 ? s.endsWith(value.get(0)) : value.stream().anyMatch(vi->s.endsWith(vi)));
						}else if(op==Operator.co) {
							String s=String.valueOf(a);
							return vsize>0 && a!=null && (vsize==1 ? s.indexOf(value.get(0))>=0 : value.stream().anyMatch(vi->s.indexOf(vi)>=0));
						}
					}catch(Exception e) {
						ARE.getLog(getClass()).debug("Invoke object method error!", e);
					}
					return false;
				}
				
				// Orders the property against a condition value, parsing the string to match the
				// property's runtime type. When the string cannot be parsed, the result is
				// Integer.MAX_VALUE. For example, Integer 7 against "abc" counts as greater, so eq
				// fails while ne, gt and ge pass.
				private int comp(Object o, String s) {
					// A null property sorts below any string, and any property sorts above a null
					// string.
					if(o==null && s==null) {
						return 0;
					}else if(o==null && s!=null) {
						return Integer.MIN_VALUE;
					}else if(o!=null && s==null) {
						return Integer.MAX_VALUE;
					}
					if(o instanceof Integer) {
						Integer sn=null;
						try {
							sn=Integer.parseInt(s);
						}catch(Exception ex) {
							ARE.getLog(getClass()).debug("Parse integer error!", ex);
						}
						// Numbers compare by value, e.g. property 7 against "5" gives a positive result.
						return sn==null?Integer.MAX_VALUE:Integer.compare((Integer)o,sn);
					}else if(o instanceof Long) {
						Long sn=null;
						try {
							sn=Long.parseLong(s);
						}catch(Exception ex) {
							ARE.getLog(getClass()).debug("Parse long error!", ex);
						}
						return sn==null?Integer.MAX_VALUE:Long.compare((Long)o,sn);
					}else if(o instanceof Double) {
						Double sn=null;
						try {
							sn=Double.parseDouble(s);
						}catch(Exception ex) {
							ARE.getLog(getClass()).debug("Parse double error!", ex);
						}
						return sn==null?Integer.MAX_VALUE:Double.compare((Double)o,sn);
					}else if(o instanceof Date) {
						// A Date property is compared with the string as parsed by
						// StringX.parseDate. A failed parse counts as greater, like the numeric
						// branches.
						Date sn=null;
						try {
							sn=StringX.parseDate(s);
						}catch(Exception ex) {
							ARE.getLog(getClass()).debug("Parse long error!", ex);
						}
						return sn==null?Integer.MAX_VALUE:((Date)o).compareTo(sn);
					}else {
						// Any other type is compared as text. For example, Float 10.0 against "9"
						// compares "10.0" with "9" and comes out smaller.
						return String.valueOf(o).compareTo(s);
					}
				}
				
			};
			return filter;
		}
		
	}

	/**
	 * JSON对象条件过滤器
	 */
	public static class JsonFilter implements Predicate<Json> {

		/**
		 * Holds one predicate per described element that has a matching condition. When the list
		 * is empty, every JSON object passes.
		 */
		private List<Predicate<Json>> elementFilters=null;

		/**
		 * The element descriptions decide which members are tested and which comparison type each
		 * one uses. A condition whose name matches no description is ignored.
		 */
		JsonFilter(MapElementSet<WebQueryElement> qe, DataElement ...elements) {
			elementFilters=new ArrayList<>(Math.min(elements.length, qe.size()));
			for(DataElement en:elements) {
				WebQueryElement e=qe.getElement(en.getName());
				if(e!=null) {
					elementFilters.add(createElementFilter(en,e));
				}
			}
		}

		@Override
		public boolean test(Json object) {
			if(elementFilters==null || elementFilters.size()==0) {
				return true;
			}
			boolean match=true;
			for(Predicate<Json> p:elementFilters) {
				if(!p.test(object)) {
					match=false;
					break;
				}
			}
			return match;
		}
		
		private Predicate<Json> createElementFilter(DataElement je, WebQueryElement qe) {
			Predicate<Json> filter = new Predicate<Json>() {

				private String name=je.getName();
				private byte type=je.getType();
				private Operator op=qe.getOperator();
				private List<String> value=qe.getValue();
				private int vsize=value==null?0:value.size();
				
				@Override
				public boolean test(Json object) {
					// The member is looked up by the description's name. A missing member and a
					// JSON null are treated the same way throughout.
					JsonElement a=object.getElement(name);
					if(op==Operator.nu) {
						return vsize>0 && StringX.parseBoolean(value.get(0))?(a==null || a.isNull()):(a!=null && !a.isNull());
					}else if(op==Operator.em) {
						// em also treats a member whose string form is empty as empty.
						return vsize>0 && StringX.parseBoolean(value.get(0))?(a==null || a.isNull() || StringX.isEmpty(a.getString())):(a!=null && !a.isNull() && !StringX.isEmpty(a.getString()));
					}else if(a==null || a.isNull()) {
						return false;
					}else if(op==Operator.eq) {
						return vsize>0 && ((vsize==1 ? comp(a, value.get(0))==0 : value.stream().anyMatch(vi->comp(a, vi)==0)));
					}else if(op==Operator.ne) {
						return vsize>0 && ((vsize==1 ? comp(a, value.get(0))!=0 : value.stream().noneMatch(vi->comp(a, vi)==0)));
					}else if(op==Operator.lt) {
						return vsize>0 && ((vsize==1 ? comp(a, value.get(0))<0 : value.stream().anyMatch(vi->comp(a, vi)<0)));
					}else if(op==Operator.le) {
						return vsize>0 && ((vsize==1 ? comp(a, value.get(0))<=0 : value.stream().anyMatch(vi->comp(a, vi)<=0)));
					}else if(op==Operator.gt) {
						return vsize>0 && ((vsize==1 ? comp(a, value.get(0))>0 : value.stream().anyMatch(vi->comp(a, vi)>0)));
					}else if(op==Operator.ge) {
						return vsize>0 && ((vsize==1 ? comp(a, value.get(0))>=0 : value.stream().anyMatch(vi->comp(a, vi)>=0)));
					}else if(op==Operator.ba) {
						return vsize>1 && comp(a, value.get(0))>=0 && comp(a, value.get(1))<=0;
					}else if(op==Operator.nb) {
						return vsize>1 && (comp(a, value.get(0))<0 || comp(a, value.get(1))>0);
					}else if(op==Operator.ma) {
						// Here nm needs at least one value and passes when the member's string
						// matches no wildcard pattern.
						return vsize>0 && !a.isNull() && (vsize==1 ? StringX.matchWildcard(a.getString(), value.get(0)) : value.stream().anyMatch(vi->StringX.matchWildcard(a.getString(), vi)));
					}else if(op==Operator.nm) {
						return vsize>0 && !a.isNull() && (vsize==1 ? !StringX.matchWildcard(a.getString(), value.get(0)) : value.stream().noneMatch(vi->StringX.matchWildcard(a.getString(), vi)));
					}else if(op==Operator.sw) {
						String s=a.getString();
						return vsize>0 && a!=null && (vsize==1 ? s.startsWith(value.get(0)) : value.stream().anyMatch(vi->s.startsWith(vi)));
					}else if(op==Operator.ew) {
						String s=a.getString();
						return vsize>0 && a!=null && (vsize==1 ? s.endsWith(value.get(0)) : value.stream().anyMatch(vi->s.endsWith(vi)));
					}else if(op==Operator.co) {
						String s=a.getString();
						return vsize>0 && a!=null && (vsize==1 ? s.indexOf(value.get(0))>=0 : value.stream().anyMatch(vi->s.indexOf(vi)>=0));
					}
					return false;
				}
				
				// The comparison is chosen by the declared element type, following the inline
				// notes: 1 integer, 2 long, 4 double, 16 date, 8 boolean, and anything else as
				// string. The member is read through the matching JsonElement getter.
				private int comp(JsonElement o, String s) {
					if(o.isNull() && s==null) {
						return 0;
					}else if(o.isNull() && s!=null) {
						return Integer.MIN_VALUE;
					}else if(!o.isNull() && s==null) {
						return Integer.MAX_VALUE;
					}
					if(type==1) {//整数
						Integer sn=null;
						try {
							sn=Integer.parseInt(s);
						}catch(Exception ex) {
							ARE.getLog(getClass()).debug("Parse integer error!", ex);
						}
						return sn==null?Integer.MAX_VALUE:Integer.compare(o.getInt(),sn);
					}else if(type==2) {//长整数
						Long sn=null;
						try {
							sn=Long.parseLong(s);
						}catch(Exception ex) {
							ARE.getLog(getClass()).debug("Parse long error!", ex);
						}
						return sn==null?Integer.MAX_VALUE:Long.compare(o.getLong(),sn);
					}else if(type==4) {//浮点数
						Double sn=null;
						try {
							sn=Double.parseDouble(s);
						}catch(Exception ex) {
							ARE.getLog(getClass()).debug("Parse double error!", ex);
						}
						return sn==null?Integer.MAX_VALUE:Double.compare(o.getDouble(),sn);
					}else if(type==16) {//日期
						Date sn=null;
						try {
							sn=StringX.parseDate(s);
						}catch(Exception ex) {
							ARE.getLog(getClass()).debug("Parse long error!", ex);
						}
						return sn==null?Integer.MAX_VALUE:(o.getDate().compareTo(sn));
					}else if(type==8) {//布尔
						// Booleans compare as 1 or 0. For example, true against "false" gives 1 -
						// 0 = 1, so eq fails and gt passes.
						return (o.getBoolean()?1:0)-(StringX.parseBoolean(s)?1:0);
					}else {
						return o.getString().compareTo(s);
					}
				}
				
			};
			return filter;
		}
		
	}
	
	/**
	 * 字符串条件过滤器
	 * @param element
	 * @return
	 */
	public Predicate<String> createStringFilter(String element){
		// Returns null for a blank element name, and also when no condition has that name. Callers
		// must handle null as "no filter".
		if(StringX.isSpace(element)) {
			return null;
		}
		Predicate<String> filter=null;
		WebQueryElement qe=this.getElement(element);
		if(qe!=null) {
			filter=new Predicate<String>() {

				private Operator op=qe.getOperator();
				private List<String> value=qe.getValue();
				private int vsize=value==null?0:value.size();
				
				@Override
				public boolean test(String a) {
					boolean tt=false;
					if(op==Operator.nu) {
						tt=vsize>0 && StringX.parseBoolean(value.get(0))?a==null:a!=null;
					}else if(op==Operator.em) {
						tt=vsize>0 && StringX.parseBoolean(value.get(0))?StringX.isEmpty(a):!StringX.isEmpty(a);
					}else if(op==Operator.eq) {
						// eq checks exact, case-sensitive membership in the value list. ne passes
						// when there are no values or the string is not in the list.
						tt=vsize>0 && value.contains(a);
					}else if(op==Operator.ne) {
						tt=vsize==0 || !value.contains(a);
					}else if(op==Operator.lt) {
						// The ordering operators use only the first value, compared
						// lexicographically. ba and nb use the first two values, and ba includes
						// both bounds.
						tt=vsize>0 && a!=null && a.compareTo(value.get(0))<0;
					}else if(op==Operator.le) {
						tt=vsize>0 && a!=null && a.compareTo(value.get(0))<=0;
					}else if(op==Operator.gt) {
						tt=vsize>0 && a!=null && a.compareTo(value.get(0))>0;
					}else if(op==Operator.ge) {
						tt=vsize>0 && a!=null && a.compareTo(value.get(0))>=0;
					}else if(op==Operator.ba) {
						tt=vsize>1 && a!=null && a.compareTo(value.get(0))>=0 && a.compareTo(value.get(1))<=0;
					}else if(op==Operator.nb) {
						// A null string counts as outside the range, so nb accepts it.
						tt=vsize>1 && (a==null || (a.compareTo(value.get(0))<0 || a.compareTo(value.get(1))>0));
					}else if(op==Operator.ma) {
						tt=vsize>0 && a!=null && (vsize==1 ? StringX.matchWildcard(a, value.get(0)) : value.stream().anyMatch(vi->StringX.matchWildcard(a, vi)));
					}else if(op==Operator.nm) {
						tt=vsize==0 || a==null || (vsize==1 ? !StringX.matchWildcard(a, value.get(0)) : value.stream().noneMatch(vi->StringX.matchWildcard(a, vi)));
					}else if(op==Operator.sw) {
						tt=vsize>0 && a!=null && (vsize==1 ? a.startsWith(value.get(0)) : value.stream().anyMatch(vi->a.startsWith(vi)));
					}else if(op==Operator.ew) {
						tt=vsize>0 && a!=null && (vsize==1 ? a.endsWith(value.get(0)) : value.stream().anyMatch(vi->a.endsWith(vi)));
					}else if(op==Operator.co) {
						tt=vsize>0 && a!=null && (vsize==1 ? a.indexOf(value.get(0))>=0 : value.stream().anyMatch(vi->a.indexOf(vi)>=0));
					}
					return tt;
				}
				
			};
		}
		return filter;
	}
	
	/**
	 * 数字条件过滤器
	 * @param element
	 * @return
	 */
	public Predicate<Integer> createIntegerFilter(String element){
		if(StringX.isSpace(element)) {
			return null;
		}
		Predicate<Integer> filter=null;
		WebQueryElement qe=this.getElement(element);
		if(qe!=null) {
			filter=new Predicate<Integer>() {

				private Operator op=qe.getOperator();
				private List<String> value=qe.getValue();
				private int vsize=value==null?0:value.size();
				
				@Override
				public boolean test(Integer a) {
					boolean tt=false;
					// For integers, em means the same as nu: the first value, read as a boolean,
					// chooses between null and not null.
					if(op==Operator.nu || op==Operator.em) {
						tt=vsize>0 && StringX.parseBoolean(value.get(0))?a==null:a!=null;
					}else if(op==Operator.eq) {
						// Each condition value is parsed with Integer.valueOf inside test. A value
						// that is not a decimal integer throws NumberFormatException to the caller
						// instead of failing the match.
						tt=vsize>0 && ((vsize==1 && a.equals(Integer.valueOf(value.get(0))) || value.stream().anyMatch(vi->a.equals(Integer.valueOf(vi)))));
					}else if(op==Operator.ne) {
						tt=vsize==0 || ((vsize==1 && !a.equals(Integer.valueOf(value.get(0))) || value.stream().noneMatch(vi->a.equals(Integer.valueOf(vi)))));
					}else if(op==Operator.lt) {
						tt=vsize>0 && a!=null && a.compareTo(Integer.valueOf(value.get(0)))<0;
					}else if(op==Operator.le) {
						tt=vsize>0 && a!=null && a.compareTo(Integer.valueOf(value.get(0)))<=0;
					}else if(op==Operator.gt) {
						tt=vsize>0 && a!=null && a.compareTo(Integer.valueOf(value.get(0)))>0;
					}else if(op==Operator.ge) {
						tt=vsize>0 && a!=null && a.compareTo(Integer.valueOf(value.get(0)))>=0;
					}else if(op==Operator.ba) {
						tt=vsize>1 && a!=null && a.compareTo(Integer.valueOf(value.get(0)))>=0 && a.compareTo(Integer.valueOf(value.get(1)))<=0;
					}else if(op==Operator.nb) {
						tt=vsize>1 && (a==null || (a.compareTo(Integer.valueOf(value.get(0)))<0 || a.compareTo(Integer.valueOf(value.get(1)))>0));
					}else if(op==Operator.ma) {
						tt=vsize>0 && a!=null && (vsize==1 ? StringX.matchWildcard(String.valueOf(a), value.get(0)) : value.stream().anyMatch(vi->StringX.matchWildcard(String.valueOf(a), vi)));
					}else if(op==Operator.nm) {
						tt=vsize==0 || a==null || (value.stream().noneMatch(vi->StringX.matchWildcard(String.valueOf(a), vi)));//多个条件为 AND
					}else if(op==Operator.sw) {
						String s=String.valueOf(a);
						tt=vsize>0 && a!=null && (vsize==1 ? s.startsWith(value.get(0)) : value.stream().anyMatch(vi->s.startsWith(vi)));
					}else if(op==Operator.ew) {
						String s=String.valueOf(a);
						tt=vsize>0 && a!=null && (vsize==1 ? s.endsWith(value.get(0)) : value.stream().anyMatch(vi->s.endsWith(vi)));
					}else if(op==Operator.co) {
						String s=String.valueOf(a);
						tt=vsize>0 && a!=null && (vsize==1 ? s.indexOf(value.get(0))>=0 : value.stream().anyMatch(vi->s.indexOf(vi)>=0));
					}
					return tt;
				}
				
			};
		}
		return filter;
	}
	
	/**
	 * Builds the property map from the class's getters and wraps it in an ObjectFilter. When props
	 * is given, only getters whose property name equals one of them are kept. A null class gives
	 * null rather than a pass-all filter.
	 */
	public <T> Predicate<T> createObjectFilter(Class<T> objectClass, String ...props){
		if(objectClass==null) {
			return null;
		}
		Method[] mt=ObjectX.getGetters(objectClass);
		// The map keeps getter order, and the field tests run in that order. The initial capacity
		// is at most 100 when props is empty.
		Map<String,Method> fields=new LinkedHashMap<>(Math.min(mt.length, props==null || props.length==0?100:props.length));
		for(Method m:mt) {
			char[] mn=m.getName().toCharArray();
			// A getter whose name starts with 'i' is taken to have the two-letter "is" prefix; any
			// other getter is taken to have a three-letter prefix. So "isActive" becomes "active"
			// and "getUserName" becomes "userName".
			int pstart=mn[0]=='i'?2:3;//is
			mn[pstart]=Character.toLowerCase(mn[pstart]);
			String pn=String.copyValueOf(mn, pstart, mn.length-pstart);
			if(props!=null && props.length!=0) {
				for(String p:props) {
					if(pn.equals(p)) {
						fields.put(pn, m);
						break;
					}
				}
			}else {
				fields.put(pn, m);
			}
		}
		return new ObjectFilter<>(this, fields);
	}

	/**
	 * Returns null for a null or empty description list, so without descriptions there is no
	 * filter at all.
	 */
	public Predicate<Json> createJsonFilter(DataElement ...attrs){
		if(attrs==null || attrs.length==0) {
			return null;
		}
		return new JsonFilter(this, attrs);
	}

	/**
	 * 匹配SQL条件表达式
	 */
	public static class JboQuery {
		
		/**
		 * The alias prefixes every column in the clause. queryString collects conditions joined
		 * with " and ", and parameters holds the named values in the order they appear.
		 */
		private String objectAlias="O";
		private StringBuilder queryString;
		private List<DataElement> parameters=null;
		
		JboQuery(){
			queryString=new StringBuilder();
			parameters=new ArrayList<>();
		}
		
		JboQuery(String objectAlias){
			if(objectAlias!=null) {
				this.objectAlias=objectAlias;
			}
			queryString=new StringBuilder();
			parameters=new ArrayList<>();
		}
		
		/**
		 * Returns the live builder itself, so anything a caller appends becomes part of the
		 * clause.
		 */
		public StringBuilder getQueryString() {
			return queryString;
		}
		
		public List<DataElement> getParameters() {
			return Collections.unmodifiableList(parameters);
		}
		
		/**
		 * Conditions with no values add nothing. sw, ew and co are rewritten as ma with '*'
		 * wildcards and appended again: "ab" becomes "ab*", "*ab" or "*ab*".
		 */
		private JboQuery append(WebQueryElement qe, byte dataType) {
			Operator op=qe.getOperator();
			String name=qe.getName();
			List<String> value=qe.getValue();
			if(value==null || value.isEmpty()) {
				return this;
			}
			if(op==Operator.sw || op==Operator.ew || op==Operator.co) {
				WebQueryElement nq=new WebQueryElement(qe.getName(), Operator.ma);
				// When qe.isNull() is true, the rewritten element gets no value list set.
				if(!qe.isNull()) {
					List<String> vl=new ArrayList<>(value.size());
					for(String v:qe.getValue()) {
						vl.add(op==Operator.sw?v+'*':op==Operator.ew?'*'+v:'*'+v+'*');
					}
					nq.setValue(vl);
				}
				return append(nq, dataType);
			}
			// A range with one missing end becomes a single comparison. For ba, [null, "10"]
			// becomes le 10 and ["5"] becomes ge 5. For nb, [null, "10"] becomes gt 10 and ["5"]
			// becomes lt 5. With no usable ends, nothing is appended.
			if(op==Operator.ba || op==Operator.nb) {
				String v0=null, v1=null;
				if(value.size()==1) {
					v0=value.get(0);
				}else if(value.size()>1) {
					v0=value.get(0);
					v1=value.get(1);
				}
				WebQueryElement nq=null;
				if(v0==null && v1!=null) {
					nq=new WebQueryElement(qe.getName(), op==Operator.ba?Operator.le:Operator.gt);
					nq.setValue(v1);
					return append(nq, dataType);
				}else if(v0!=null && v1==null) {
					nq=new WebQueryElement(qe.getName(), op==Operator.ba?Operator.ge:Operator.lt);
					nq.setValue(v0);
					return append(nq, dataType);
				}else if(v0==null && v1==null) {
					return this;
				}
			}
			// Every condition after the first is joined with " and ", so the finished clause
			// requires all conditions to hold.
			if(queryString.length()>0) {
				queryString.append(" and ");
			}
			// Writes "(O.name is null)" when the first value parses as true, and "is not null"
			// otherwise.
			if(op==Operator.nu) {
				queryString.append('(').append(objectAlias).append('.').append(name)
					.append(" is").append(StringX.parseBoolean(value.get(0))?" null":" not null").append(')');
				return this;
			}else if(op==Operator.em) {
				queryString.append('(').append(objectAlias).append('.').append(name)
					.append(" is").append(StringX.parseBoolean(value.get(0))?" null or ":" not null and ")
					.append(objectAlias).append('.').append(name).append(StringX.parseBoolean(value.get(0))?"=''":"<>''")
					.append(')');
				return this;
			}
			// Writes one named parameter per value, called name_i. For field "code", eq with
			// ["a","b"] gives "(O.code=:code_0 or O.code=:code_1)" with two parameters. ne joins
			// the same terms with and.
			if(op==Operator.eq || op==Operator.ne) {
				String andor=op==Operator.eq?" or ":" and ";
				String operator=op==Operator.eq?"=:":"<>:";
				queryString.append('(');
				for(int i=0;i<value.size();i++) {
					// Each parameter is typed with BaseType.typeOf applied to the data type that
					// came from the white list.
					DataElement p=new DataElement(name+"_"+i, BaseType.typeOf(dataType));
					p.setValue(value.get(i));
					if(i>0) {
						queryString.append(andor);
					}
					queryString.append(objectAlias).append('.').append(name).append(operator).append(p.getName());
					parameters.add(p);
				}
				queryString.append(')');
				return this;
			}else if(op==Operator.ma || op==Operator.nm) {
				String andor=op==Operator.ma?" or ":" and ";
				String operator=op==Operator.ma?" like :":" not like :";
				queryString.append('(');
				for(int i=0;i<value.size();i++) {
					DataElement p=new DataElement(name+"_"+i, BaseType.typeOf(dataType));
					p.setValue(value.get(i));
					if(i>0) {
						queryString.append(andor);
					}
					queryString.append(objectAlias).append('.').append(name).append(operator).append(p.getName());
					// The parameter name goes into the text first. The '*' wildcards in the value
					// are then turned into SQL '%', so "*ab*" is bound as "%ab%".
					String s=p.getString();
					if(s!=null) {
						p.setValue(s.replace('*', '%'));
					}
					parameters.add(p);
				}
				queryString.append(')');
				return this;
			}else if(op==Operator.ba || op==Operator.nb) {
				// ba with both ends gives "(O.n>=:n_0 and O.n<=:n_1)". nb gives "(O.n<:n_0 or
				// O.n>:n_1)".
				String andor=op==Operator.ba?" and ":" or ";
				String[] operator=op==Operator.ba?new String[] {">=:","<=:"}:new String[] {"<:",">:"};
				String v0=value.get(0),v1=value.size()>1?value.get(1):v0;
				DataElement p0=new DataElement(name+"_0", BaseType.typeOf(dataType));
				DataElement p1=new DataElement(name+"_1", BaseType.typeOf(dataType));
				p0.setValue(v0);
				p1.setValue(v1);
				queryString.append('(');
				queryString.append(objectAlias).append('.').append(name).append(operator[0]).append(p0.getName())
					.append(andor)
					.append(objectAlias).append('.').append(name).append(operator[1]).append(p1.getName());
				queryString.append(')');
				parameters.add(p0);
				parameters.add(p1);
				return this;
			}else {
				// Handles gt, ge, lt and le using the first value only. Any other operator that
				// reaches this point is written as equality.
				DataElement p=new DataElement(name+"_0", BaseType.typeOf(dataType));
				p.setValue(value.get(0));
				queryString.append('(').append(objectAlias).append('.').append(name);
				if(op==Operator.gt) {
					queryString.append(">:");
				}else if(op==Operator.ge) {
					queryString.append(">=:");
				}else if(op==Operator.lt) {
					queryString.append("<:");
				}else if(op==Operator.le) {
					queryString.append("<=:");
				}else {
					queryString.append("=:");
				}
				queryString.append(p.getName())
					.append(")");
				parameters.add(p);
				return this;
			}
		}
	}

	/**
	 * Entity查询
	 * @param objectAlias 表/数据类别/实体别名
	 * @param attributeWhiteList 字段白名单
	 * @return
	 */
	public JboQuery createJboQuery(String objectAlias, DataElement...attributeWhiteList) {
		// Walks the stored condition keys. Each key is matched case-insensitively against the
		// white-list names, and a matching condition is appended with that entry's type. Keys not
		// on the list are dropped, and an empty list gives an empty clause.
		JboQuery jboQuery = new JboQuery(objectAlias);
		if(attributeWhiteList!=null && attributeWhiteList.length>0 && this.size()>0) {
			//取出每一个查询元素
			for(String qek:backset.keySet()) {
				//检查白名单，并获取属性
				for(DataElement we:attributeWhiteList) {
					if(qek.equalsIgnoreCase(we.getName())) {
						jboQuery.append(this.getElement(qek),we.getType());
						break;
					}
				}
			}
		}
		return jboQuery;
	}
	
	/**
	 * Entity查询
	 * @param attributeWhiteList 字段白名单
	 * @return
	 */
	public JboQuery createJboQuery(DataElement...attributeWhiteList) {
		// Uses the default alias "O", the same one as JboQuery's no-argument constructor.
		return createJboQuery("O", attributeWhiteList);
	}
	
	/**
	 * Entity查询
	 * @param attributeWhiteList 字段白名单
	 * @return
	 */
	public JboQuery createJboQuery(String ...attributeWhiteList) {
		return createJboQuery("O", attributeWhiteList);
	}
	
	/**
	 * Entity查询
	 * @param objectAlias 表/数据类别/实体别名
	 * @param attributeWhiteList 字段白名单，含类型
	 * @return
	 */
	public JboQuery createJboQuery(String objectAlias, String ...attributeWhiteList) {
		// White-list entries have the form "name" or "name:TYPE". The text after the first ':' is
		// mapped by SQLConstants.getBaseDataType, and an entry without a type uses 0. Keys are
		// matched case-insensitively against the name part only.
		JboQuery jboQuery = new JboQuery(objectAlias);
		if(attributeWhiteList!=null && attributeWhiteList.length>0 && this.size()>0) {
			//取出每一个查询元素
			for(String qek:backset.keySet()) {
				//检查白名单，并获取属性
				for(String we:attributeWhiteList) {
					String name=we;
					byte type=0;
					int idx=we.indexOf(':');
					if(idx>=0) {
						name=we.substring(0, idx);
						type=SQLConstants.getBaseDataType(we.substring(idx+1));
					}
					if(qek.equalsIgnoreCase(name)) {
						jboQuery.append(this.getElement(qek),type);
						break;
					}
				}
			}
		}
		return jboQuery;
	}

}
