package com.velvora.are.lang;

import com.velvora.are.ARECoreException;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;

public class ObjectX {
    /** Number 基本类型和包装类型的对应表 */
    private static final Class<?>[][] numberClasses = {
        		{byte.class, Byte.class},
        		{char.class, Character.class},
        		{short.class, Short.class},
        		{int.class, Integer.class}, 
        		{long.class, Long.class}, 
        		{float.class, Float.class}, 
        		{double.class, Double.class}};
    
    /**
     * 传入类型是基本类型
     */
    public static boolean isPrimitive(Type type){
    	// The Class check comes first, so the casts cannot fail on other Type implementations.
    	// Wrappers, boolean/Boolean and void/Void all count here, unlike in isNumber.
    	return type.getClass() == Class.class && (((Class<?>)type).isPrimitive() || (Class<?>)type == Byte.class 
    			|| (Class<?>)type == Character.class || (Class<?>)type == Short.class || (Class<?>)type == Integer.class
    			|| (Class<?>)type == Long.class || (Class<?>)type == Float.class || (Class<?>)type == Double.class
    			|| (Class<?>)type == Boolean.class || (Class<?>)type == Void.class);
    }
    
    /**
     * 传入类型是数字类型。
     * 
     * 数字类型的定义： 包含所有基本类型和包装类型
     */
    public static boolean isNumber(Type type){
    	// Matches the numeric primitives and char, plus their wrappers. boolean and Boolean are
    	// not numbers.
    	for(int i = -1; ++i < numberClasses.length;)
    		if(numberClasses[i][0] == type || numberClasses[i][1] == type)
    			return true;

        return false;
    }
    
    /**
     * 基本类型不变，如果是包装类型返回对应的基本类型。
     */
    public static Class<?> getUnboxType(Class<?> clazz){
    	if(clazz == byte.class || clazz == Byte.class)
    		return byte.class;
    	else if(clazz == char.class || clazz == Character.class)
    		return char.class;
    	else if(clazz == short.class || clazz == Short.class)
    		return short.class;
    	else if(clazz == int.class || clazz == Integer.class)
    		return int.class;
    	else if(clazz == long.class || clazz == Long.class)
    		return long.class;
    	else if(clazz == float.class || clazz == Float.class)
    		return float.class;
    	else if(clazz == double.class || clazz == Double.class)
    		return double.class;
    	else if(clazz == boolean.class || clazz == Boolean.class)
    		return boolean.class;
    	else if(clazz == void.class || clazz == Void.class)
    		return void.class;
    	else
    		return clazz;
    }
    
    /**
     * 判读左值从类型是否能接收右值类型。 <br>
     * 左操作数可以是基本类型，也可以是对象类型。<p>
     * 需要注意的是，无论基本类型还是对象类型，有些可以允许更宽泛的类型赋值：
     * <ul>
     * <li>例如：* boolean 与 Boolean 类型
     * <li>例如：* byte, char, short, int, long, float, double 类型之间互相赋值
     * <li>例如：* Object 能接收所有对象类型
     * </ul>
     * 
     * @param leftType 左值类型
     * @param rightType 右值类型
     * @return 如果左值类型能接收右值类型，则返回不小于零的数字，否则返回负数
     */
    public static int leftAssignCompare(Type leftType, Type rightType){
    	if(leftType == null || rightType == null)
    		return -100;
    		
    	if(leftType == rightType)
    		return 0;
    	
    	// 确定左值可接收某些类型的右值
    	if((leftType == boolean.class && rightType == Boolean.class) || (leftType == Boolean.class && rightType == boolean.class))
    		return 0;

    	try{
    		// Any Type that is not a Class, such as a ParameterizedType, makes the cast throw. The
    		// exception is swallowed and only the numeric table decides. An assignable pair scores
    		// 100, which is larger than any numeric distance. Callers that prefer the smallest
    		// non-negative score therefore pick a numeric widening over a plain supertype such as
    		// Object.
    		if(((Class<?>)leftType).isAssignableFrom((Class<?>)rightType))
    			return 100;
    	} catch(Exception e) { }
    	
    	int l = -1000, r = 1000;
    	
    	// A primitive and its wrapper share one row, so int against Integer scores 0. Integer
    	// against long scores 3 - 4 = -1.
    	for(int i = -1; ++i<numberClasses.length;){
    		if(numberClasses[i][0] == leftType || numberClasses[i][1] == leftType)
    			l = i;
    		if(numberClasses[i][0] == rightType || numberClasses[i][1] == rightType)
    			r = i;
    		
    		if(l != -1000 && r != 1000)
    			break;
    	}
    	
		// When neither class assignability nor the boolean pair applies, the result is the
		// distance between table rows (byte 0 through double 6). Left long (4) against right int
		// (3) gives 1, a widening. Left int against right long gives -1. A non-numeric side keeps
		// its sentinel, so the result is at most -994 and always negative.
		return l - r;
    }    

	/**
	 * 获取指定类型的所有 Getter 方法。Getter 方法定义为：<br>
	 * <ul>
	 * <li>以get/is开头，且方法名前缀后面有更多字符<br>
	 * <li>公开的<br>
	 * <li>无参数，且有返回值(不能是void)<br>
	 * <li>非static方法<br>
	 * </ul>
	 * 
	 * @param clazz 获取指定类型的Getter方法
	 * @return 返回符合规范的Getter方法或数组
	 */
	public static Method[] getGetters(Class<?> clazz){
		Method[] methods = clazz.getMethods();
		ArrayList<Method> getters = new ArrayList<Method>();
		for(Method m: methods){
			int modifiers = m.getModifiers();
			if(!Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && m.getReturnType() != void.class && m.getParameterTypes().length <= 0){
				String methodName = m.getName();
				// getMethods yields only public methods, inherited ones included. "is" getters are
				// accepted with any non-void return type. getClass is excluded because every
				// object inherits it publicly.
				if(!methodName.equals("getClass") && (methodName.startsWith("is") && methodName.length() > 2 || methodName.startsWith("get") && methodName.length() > 3))
					getters.add(m);
			}
		}
		return getters.toArray(new Method[getters.size()]);
	}

	/**
	 * 获取指定类型的所有 Setter 方法。Setter 方法定义为：<br>
	 * <ul>
	 * <li>以set开头，且方法名前缀后面有更多字符<br>
	 * <li>公开的<br>
	 * <li>有1个参数<br>
	 * <li>非static方法<br>
	 * </ul>
	 * 
	 * @param c 使用指定类获取方法
	 * @param ignoreReturnType 是否忽略方法的返回值类型，是则返回值不为void的方法也获取
	 * @return 返回符合规范的Setter方法数组
	 */
	public static Method[] getSetters(Class<?> c, boolean ignoreReturnType){
		Method[] methods = c.getMethods();
		ArrayList<Method> setters = new ArrayList<Method>();
		for(Method m: methods){
			int modifiers = m.getModifiers();
			// With ignoreReturnType, setters that return a value, such as fluent ones, are
			// collected too.
			if(!Modifier.isStatic(modifiers) && (Modifier.isPublic(m.getModifiers())) && (ignoreReturnType || m.getReturnType() == void.class)
				&& m.getParameterTypes().length == 1 ){
				String methodName = m.getName();
				if(methodName.startsWith("set") && methodName.length() > 3)
					setters.add(m);
			}
		}
		return setters.toArray(new Method[setters.size()]);
	}

	/**
	 * 判读传入类型是否是普通类型。<p>
	 * 定义其为Class类型。
	 */
	public static boolean isClass(Type type){
		return type != null && type.getClass() == Class.class;
	}

	/**
	 * 判读传入类型是否是数组类型。<p>
	 */
	public static boolean isArray(Type type){
		// Array classes have names beginning with '[', for example "[I" for int[].
		return isClass(type) && ((Class<?>)type).getName().charAt(0) == '[';
	}

	/**
	 * 判读传入类型是否是范型类型。<p>
	 */
	public static boolean isParameterizedType(Type type){
		return ParameterizedType.class.isAssignableFrom(type.getClass());
	}

	/**
	 * 判读传入类型是否是泛型数组类型。<p>
	 */
	public static boolean isGenericArrayType(Type type){
		return GenericArrayType.class.isAssignableFrom(type.getClass());
	}

	/**
	 * 创建参数范型
	 * 
	 * @param rawType 有范型的类型 
	 * @param argType 范型的具体类型
	 */
	public static ParameterizedType createParameterizedType(final Type rawType, final Type[] argType){
		// The returned type holds the given rawType and argType array as passed and reports no
		// owner type.
		return new ParameterizedType(){
			public Type[] getActualTypeArguments() {
				return argType;
			}
			
			public Type getRawType() {
				return rawType;
			}
			
			public Type getOwnerType() {
				return null;
			}
		};
	}

	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue int 参数值
	 * @param fullClassName boolean propName中是否包括包类名信息
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, int propValue, boolean fullClassName){
		return setProperty(targetObject, propName, Integer.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue int 参数值
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, int propValue){
		return setProperty(targetObject, propName, Integer.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue long 参数值
	 * @param fullClassName boolean propName中是否包括包类名信息
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, long propValue, boolean fullClassName){
		return setProperty(targetObject, propName, Long.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue long 参数值
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, long propValue){
		return setProperty(targetObject, propName, Long.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue float 参数值
	 * @param fullClassName boolean propName中是否包括包类名信息
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, float propValue, boolean fullClassName){
		return setProperty(targetObject, propName, Float.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue float 参数值
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, float propValue){
		return setProperty(targetObject, propName, Float.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue double 参数值
	 * @param fullClassName boolean propName中是否包括包类名信息
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, double propValue, boolean fullClassName){
		return setProperty(targetObject, propName, Double.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue double 参数值
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, double propValue){
		return setProperty(targetObject, propName, Double.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue char 参数值
	 * @param fullClassName boolean propName中是否包括包类名信息
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, char propValue, boolean fullClassName){
		return setProperty(targetObject, propName, Character.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue char 参数值
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, char propValue){
		return setProperty(targetObject, propName, Character.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue byte 参数值
	 * @param fullClassName boolean propName中是否包括包类名信息
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, byte propValue, boolean fullClassName){
		return setProperty(targetObject, propName, Byte.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue byte 参数值
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, byte propValue){
		return setProperty(targetObject, propName, Byte.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue short 参数值
	 * @param fullClassName boolean propName中是否包括包类名信息
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, short propValue, boolean fullClassName){
		return setProperty(targetObject, propName, Short.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue short 参数值
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, short propValue){
		return setProperty(targetObject, propName, Short.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue boolean 参数值
	 * @param fullClassName boolean propName中是否包括包类名信息
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, boolean propValue, boolean fullClassName){
		return setProperty(targetObject, propName, Boolean.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue boolean 参数值
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, boolean propValue){
		return setProperty(targetObject, propName, Boolean.valueOf(propValue));
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue java.util.Date 参数值
	 * @param fullClassName boolean propName中是否包括包类名信息
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, Date propValue, boolean fullClassName){
		return setProperty(targetObject, propName, (Object)propValue);
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue java.lang.String 参数值
	 * @param fullClassName boolean propName中是否包括包类名信息
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, String propValue, boolean fullClassName){
		return setProperty(targetObject, propName, (Object)propValue);
	}
	
	/**
	 * 设置对象(不含范型)参数
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue Object 参数值
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setProperty(Object targetObject, String propName, Object propValue){
		// A null target, blank name or null value returns false without touching the object. Any
		// exception from lookup or invocation is logged at trace and also yields false.
		if(targetObject == null || StringX.isSpace(propName) || propValue == null)
			return false;

		boolean success = false;
		try {
			setObjectProperty(targetObject, propName, propValue.getClass(), propValue);
			success = true;
		} catch (Exception e) {
			//TODO 可忽略
			LoggerFactory.getLogger(ObjectX.class).trace("Set property error!", e);
		}
		return success;
	}
	
	private static void setObjectProperty(Object targetObject, String propName, Class<?> propType, Object propValue) throws Exception{
		String fieldName = null;
		Class<? extends Object> targetClass = targetObject.getClass();
		int dot = propName.lastIndexOf('.');
		
		//确定成员变量名和匹配参数方法的类名
		if(dot>=0){
			// A dotted name must carry the target's exact class name before the last dot. For
			// example, "a.b.Foo.name" on an a.b.Foo calls setName. A mismatch throws, and
			// setProperty turns that into false.
			if(!targetClass.getName().equals(propName.substring(0, dot)))
				throw new IllegalArgumentException("Class not match: " + propName);
			fieldName = propName.substring(dot+1);
		} else
			fieldName = propName;

		//查询参数设置方法。找不到对应参数的设置方法，则尝试查找参数是String类型的方法
		String setterName = "set" + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
		// propType is the value's runtime class, never a primitive. A setX(int) therefore accepts
		// an Integer only through the shared numeric row (score 0). Setters that return a value
		// are included in the search.
		Method	method = searchAssignableMethod(getSetters(targetClass, true), setterName, propType);
		
		//找到匹配的设置方法，直接设置属性值
		if(method != null)
			method.invoke(targetObject, propValue);
		else{
			//没有找到参数类型匹配的参数，从string类型的参数设置中尝试使用。
			LoggerFactory.getLogger(ObjectX.class).trace("No matched setter, try as string arguments!");
			
			//找不到参数设置方法，组装异常信息
			try{
				// The value is passed to a public setX(String) as String.valueOf(propValue). Any
				// failure here, including an exception thrown by that setter, is reported as
				// NoSuchMethodException naming the value's type.
				method = targetClass.getMethod(setterName, String.class);
				method.invoke(targetObject, String.valueOf(propValue));
			}catch(Exception ex){
				throw new NoSuchMethodException(setterName + "(" + propType.getName() + " arg)");
			}
		}
	}

	/**
	 * 依次尝试以字符串、日期、布尔值和数字类型设置属性值<p>
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param propName String 参数名，不能为空
	 * @param propValue String 参数值
	 * @param fullClassName boolean propName中是否包括包类名信息
	 * @return boolean 返回是否成功设置参数
	 */
	public static boolean setPropertyX(Object targetObject, String propName, String propValue, boolean fullClassName){
		if(targetObject == null || StringX.isSpace(propName) || propValue == null)
			return false;

		Class<? extends Object> targetClass = targetObject.getClass();
		int dot = propName.lastIndexOf('.');
		if(dot>=0){
			// A prefix that is not the target's class name returns false. Otherwise the prefix is
			// removed before any setter lookup.
			if(!targetClass.getName().equals(propName.substring(0, dot)))
				return false;
			propName = propName.substring(dot+1);
		}
		
		//先尝试用连续能转换的类型设置属性值
		try {
			if(setProperty(targetObject, propName, propValue))
				return true;
		} catch(Exception e) {}
		try {
			if(setProperty(targetObject, propName, StringX.parseDate(propValue)))
				return true;
		} catch(Exception e) {}
		try {
			if(setProperty(targetObject, propName, new Boolean(StringX.parseBoolean(propValue))))
				return true;
		} catch(Exception e) {}
		
		//尝试设置属性值
		if(StringX.isSpace(propValue))
			return false;
		
		Object value = null;
		String expression = StringX.trimAll(propValue);
		// A '.' after the first character selects floating point. "3.5" becomes a Float. Negatives
		// and zero stay Double ("-3.5", "0.0") because Float.MIN_VALUE is the smallest positive
		// float, not the most negative one. A leading '.', as in ".5", takes the integer branch.
		// Malformed text throws NumberFormatException to the caller instead of returning false.
		if(expression.indexOf('.') > 0){
			Double d = Double.parseDouble(expression);
			if(d >= Float.MIN_VALUE && d <= Float.MAX_VALUE)
				value = new Float(d.floatValue());
			else
				value = d;
		}else{
			Long n = Long.parseLong(expression);
			// Integers get the narrowest box that holds them: "100" gives a Byte, "300" a Short,
			// "70000" an Integer and "5000000000" a Long.
			if(n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE)
				value = new Byte(n.byteValue());
			else if(n >= Short.MIN_VALUE && n <= Short.MAX_VALUE)
				value = new Short(n.shortValue());
			else if(n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE)
				value = new Integer(n.intValue());
			else
				value = n;
		}
		//为对象设置数字属性
		return value != null && setProperty(targetObject, propName, value);
	}
	
	/**
	 * 根据属性项设置参数
	 * 
	 * @param targetObject 目标对象
	 * @param prop 设置的属性，属性名为xx.xx.propName格式
	 */
	public static void setPropertyX(Object targetObject, Element prop){
		setProperties(targetObject, prop);
	}

	/**
	 * 从Properties对象中读取属性并设置对象的相应属性
	 * 
	 * @param targetObject Object 目标对象，不能为null
	 * @param properties Properties 设置的参数，属性名需要为xx.xx.propName，属性值为String类型
	 * @param fullPath boolean 指定是否属性名是否包含对象类名，如为false，属性名中将不包含对象类名
	 */
	public static void setProperties(Object targetObject, Properties properties, boolean fullPath){
		String key, value;
		for(Enumeration<?> propertyNames = properties.keys(); propertyNames.hasMoreElements();){
			// Keys must be Strings or the cast throws. getProperty returns null for a non-String
			// value, which setPropertyX rejects. Only the table's own entries are visited, not its
			// defaults.
			key = (String)propertyNames.nextElement();
			value = properties.getProperty(key);
			setPropertyX(targetObject, key, value, fullPath);
		}
	}

	/**
	 * 遍历List中所有的Element属性，根据属性名[ClassPath.PropName]找到属任项，给targetObject的相应属性赋值。
	 * @param targetObject
	 * @param props
	 */
	public static void setProperties(Object targetObject, List<? extends Element> props){
		if(targetObject == null || empty(props)) return;

		Class<? extends Object> c = targetObject.getClass();
		String className = c.getName();
		Map<String, List<Method>> methods = new TreeMap<String, List<Method>>();
		for(Method m: c.getMethods()){
			if(Modifier.isPublic(m.getModifiers()) && m.getParameterTypes().length == 1){
				String methodName = m.getName();
				if(methodName.startsWith("set") && methodName.length() > 3){
					// The property key is the setter name minus "set", with its first letter
					// lowercased: setUserName maps to userName. Overloads share one key. Unlike
					// getSetters, static setters and setters with any return type are accepted
					// here.
					String propName = Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
					List<Method> sameNameMethods = methods.get(propName);
					if(sameNameMethods == null)
						methods.put(propName, sameNameMethods = new ArrayList<Method>());
					sameNameMethods.add(m);
				}
			}
		}

		// The TreeMap iterates property names alphabetically, so setters run in that order, not in
		// the order of props.
		for(String p: methods.keySet()){
			//查找对应的Property
			Object v = null;
			for(Element e: props){
				String name = e.getName();
				int q = -1;
				// The dotted prefix is stripped only when it equals the target's class name. Any
				// other prefixed name keeps its dots and cannot match a key. Matching is
				// case-insensitive, and the first matching element wins.
				if((q = name.lastIndexOf('.')) >= 0 && className.equals(name.substring(0, q)))
					name = name.substring(q + 1);
				if(name.equalsIgnoreCase(p)){
					v = e.getValue();
					break;
				}
			}

			// A null element value is treated as absent, and no setter is called.
			if(v != null){
				List<Method> m = methods.get(p);
				Method method = null;
				int bestMatch = -1000;
				for(int i = 0; i < m.size(); i++){
					Type t = m.get(i).getParameterTypes()[0];
					int ex = leftAssignCompare(t, v.getClass());
					// Keeps the smallest non-negative score. For an Integer value with setX(long)
					// (score 1) and setX(Object) (score 100), setX(long) wins. On equal scores the
					// earlier method in getMethods order is kept, and the JVM does not specify
					// that order.
					if(ex >= 0 && (bestMatch < 0 || ex < bestMatch)){
						bestMatch = ex;
						method = m.get(i);
					}
				}

				try{
					if(bestMatch >= 0 && method != null)
						method.invoke(targetObject, v);
					else{
						//没有找到最佳匹配的方法
						for(int i = 0; i < m.size(); i++){
							Type t = m.get(i).getParameterTypes()[0];
							if(t == String.class){
								method = m.get(i);
								method.invoke(targetObject, String.valueOf(v));
								break;
							}else if(t == Date.class){
								method = m.get(i);
								method.invoke(targetObject, DateX.castDate(v));
								break;
							} else if(t == boolean.class || t == Boolean.class){
								method = m.get(i);
								method.invoke(targetObject, StringX.parseBoolean(String.valueOf(v)));
								break;
							}
						}
					}
				}catch(Exception e){
					// Failures are logged at debug, and the loop goes on with the remaining
					// properties.
					LoggerFactory.getLogger(ObjectX.class).debug("Try set value to " + className + "." + method.getName() + " error", e);
				}
			}
		}
	}

	/**
	 * 给 targetObject 的指定属性赋值
	 * @param targetObject
	 * @param props
	 */
	public static void setProperties(Object targetObject, Map<String, Object> props){
		if(targetObject == null || empty(props)) return;

		// Each entry becomes a SimpleElement named by its key, so keys follow the same dotted-name
		// rules as in the list overload.
		List<Element> param = new ArrayList<Element>(props.size());
		for(Map.Entry<String, ?> e: props.entrySet()){
			Element p = new SimpleElement(e.getKey());
			p.setValue(e.getValue());
			param.add(p);
		}
		
		setProperties(targetObject, param);
	}
	
	/**
	 * 给 targetObject 的指定属性赋值
	 * @param targetObject
	 * @param props
	 */
	public static void setProperties(Object targetObject, Element... props){
		if(targetObject == null || empty(props)) return;
		
		setProperties(targetObject, Arrays.asList(props));
	}

	/**
	 * 创建类clazz的新实例并使用 initValues 给该实例进行初始化。
	 * 
	 * @param clazz 必须是非静态类
	 * @param initValues 对应需要调用的setter方法的参数名称
	 * 
	 * @return newInstance(java.lang.Class)
	 * 
	 * @see      Class#newInstance()
	 * @throw  ARECoreException : 23, 24
	 */
	public static <T> T createObject(Class<?> clazz, List<? extends Element> initValues) throws ARECoreException{
		T o = null;
		try {
			// This needs an accessible no-arg constructor. The cast to T is unchecked, so a type
			// mismatch surfaces at the caller's assignment. Code 23 means instantiation failed and
			// 24 means access was denied.
			o = (T)clazz.newInstance();
		} catch (InstantiationException e) {
			LoggerFactory.getLogger(ObjectX.class).debug("Create object Failed, construct Object error!", e);
			throw new ARECoreException(ARECoreException.OBJ_OBJECT_INITIALIZE_ERROR, e, clazz.getName());
		} catch (IllegalAccessException e) {
			LoggerFactory.getLogger(ObjectX.class).debug("Create object Failed, illegal access!", e);
			throw new ARECoreException(ARECoreException.OBJ_OBJECT_ACCESS_ERROR, e, clazz.getName());
		}
		
		if(!empty(initValues))
			setProperties(o, initValues);
		
		return o;
	}
	
	/**
	 * 创建类clazz的新实例并使用 props 给该实例进行初始化。
	 * 
	 * @param clazz 必须是非静态类
	 * @param props 对应需要调用的setter方法的参数名称
	 * 
	 * @return newInstance(java.lang.Class)
	 * 
	 * @see      Class#newInstance()
	 * @throw  ARECoreException : 23, 24
	 */
	public static <T> T createObject(Class<?> clazz, Element... props) throws ARECoreException{
		// Null or zero-length props create the object without calling any setter.
		if(empty(props))
			return createObject(clazz, (List<?extends Element>)null);
		else
			return createObject(clazz, Arrays.asList(props));
	}
	
	/**
	 * 创建类clazz的新实例并使用 initValues 给该实例进行初始化。
	 * 
	 * @param clazz 必须是非静态类
	 * @param initValues 对应需要调用的setter方法的参数名称
	 * 
	 * @return newInstance(java.lang.Class)
	 * 
	 * @see      Class#newInstance()
	 * @throw  ARECoreException : 23, 24
	 */
	public static <T> T createObject(Class<?> clazz, Map<String, ?> initValues) throws ARECoreException{
		if(empty(initValues))
			return createObject(clazz, (List<?extends Element>)null);

		List<Element> param = new ArrayList<Element>(initValues.size());
		for(Map.Entry<String, ?> e: initValues.entrySet()){
			Element p = new SimpleElement(e.getKey());
			p.setValue(e.getValue());
			param.add(p);
		}
		return createObject(clazz, param);
	}
	
	
	/**
	 * 创建类className的新实例并使用 initValues 给该实例进行初始化。
	 * 
	 * @param className 必须是非静态类名
	 * @param initValues 对应需要调用的setter方法的参数名称
	 * 
	 * @return newInstance(java.lang.Class)
	 * 
	 * @see      Class#newInstance()
	 * @throw  ARECoreException : 21, 22, 23, 24
	 */
	public static <T> T createObject(String className, List<? extends Element> initValues) throws ARECoreException{
		Class<?> c = null;
		// A blank name fails with code 21 before any loading, and an unknown class gives 22.
		if(StringX.isSpace(className))
			throw new ARECoreException(ARECoreException.OBJ_CLASS_UNDEFINE);
		
		try {
			c = Class.forName(StringX.trimAll(className));
		} catch (ClassNotFoundException e) {
			throw new ARECoreException(ARECoreException.OBJ_CLASS_NOT_FOUND, e, className);
		}
		
		return createObject(c, initValues);
	}
	
	/**
	 * 创建类className的新实例并使用 props 给该实例进行初始化。
	 * 
	 * @param className 必须是非静态类名
	 * @param props 对应需要调用的setter方法的参数名称
	 * 
	 * @return newInstance(java.lang.Class)
	 * 
	 * @see      Class#newInstance()
	 * @throw  ARECoreException : 21, 22, 23, 24
	 */
	public static <T> T createObject(String className, Element... props) throws ARECoreException{
		if(empty(props))
			return createObject(className, (List<?extends Element>)null);
		else
			return createObject(className, Arrays.asList(props));
	}
	
	/**
	 * 创建类className的新实例并使用 initValues 给该实例进行初始化。
	 * 
	 * @param className 必须是非静态类名
	 * @param initValues 对应需要调用的setter方法的参数名称
	 * 
	 * @return newInstance(java.lang.Class)
	 * 
	 * @see      Class#newInstance()
	 * @throw  ARECoreException : 21, 22, 23, 24
	 */
	public static <T> T createObject(String className, Map<String, ?> initValues) throws ARECoreException{
		if(empty(initValues))
			return createObject(className, (List<?extends Element>)null);

		List<Element> param = new ArrayList<Element>(initValues.size());
		for(Map.Entry<String, ?> e: initValues.entrySet()){
			Element p = new SimpleElement(e.getKey());
			p.setValue(e.getValue());
			param.add(p);
		}
		return createObject(className, param);
	}
	
	
	/**
	 * 从同名方法中选出参数类型最匹配的一个：优先参数类型完全匹配的，其次第一个可接收该类型的
	 * 
	 * @param methods 候选方法
	 * @param name 方法名
	 * @param paramClass 查询的类型
	 * 
	 * @return java.lang.reflect.Method
	 */
	private static Method searchAssignableMethod(Method[] methods, String name, Class<?> paramClass){
		Class<?> pt;
		Method m = null, m0 = null;
		for(Method mt: methods){
			if(mt.getName().equals(name)){
				pt = mt.getParameterTypes()[0];
				
				int dif = leftAssignCompare(pt, paramClass);
				// A score of 0 ends the search; this covers the same type, a primitive/wrapper
				// pair, or boolean/Boolean. Otherwise the first positive score is kept, so the
				// result depends on getMethods order.
				if(dif == 0){
					m = mt;
					break;
				}else if(dif > 0 && m0 == null) 
					m0 = mt;
			}
		}

		return m == null ? m0 : m;
	}
	
	/**
	 * 比较两个变量是否相等。<p/>
	 * 
	 * 与Object.equals() 方法的区别是，允许 first 与 second 是空值。<p/>
	 * <ul>
	 * <li>first == null && second != null -> false;
	 * <li>first == null && second == null -> true;
	 * <li>first != null && second == null -> false;
	 * <li>first != null && second != null -> first.equals(second);
	 * </ul>
	 * 
	 * @param first Object
	 * @param second Object
	 * @return boolean
	 */
	public static boolean equals(Object first, Object second){
		if(first == null && second == null)
			return true;
		
		if(first == null && second != null || second == null && first != null)
			return false;
			
		return first.equals(second);
	}
	
	/**
	 * 将comp封装，使其支持空值
	 * @param <T>
	 * @param comp
	 * @return
	 */
	public static <T> Comparator<T> comparator(Comparator<T> comp){
		final Comparator<T> delegate = comp;
		return new Comparator<T>(){
			public int compare(T o1, T o2){
				int result = 0;
				// Nulls sort before non-null values, and two nulls compare equal. compare(null, x)
				// is 0 - 1 = -1. The delegate never sees null.
				if(o1 == null || o2 == null)
					result = (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
				else
					result = delegate.compare(o1, o2);
				return result;
			}
		};
	}

	/**
	 * 以下类型为空：
	 * <ul>
	 * <li>null
	 * <li>"" 空字符串
	 * <li>StringBuffer对象，长度为0
	 * <li>StringBuilder对象，长度为0
	 * <li>Collection对象，大小为0
	 * <li>Map对象，大小为0
	 * <li>数组，长度为0
	 * <li>ElementSet对象，没有元素
	 * <li>File对象，不存在、长度为0的文件或没有内容的目录
	 * </ul>
	 * 
	 * @param value 需要判断的对象
	 * @return 该对象是否为空
	 */
	public static boolean empty(Object value){
		if(value == null)
			return true;
		else if(value instanceof String)
			return ((String)value).length() == 0;
		else if(value instanceof StringBuffer)
			return ((StringBuffer)value).length() == 0;
		else if(value instanceof StringBuilder)
			return ((StringBuilder)value).length() == 0;
		else if(value instanceof Collection<?>)
			return ((Collection<?>)value).isEmpty();
		else if(value instanceof Map<?, ?>)
			return ((Map<?, ?>)value).isEmpty();
		else if(value.getClass().isArray())
			return Array.getLength(value) == 0;
		else if(value instanceof ElementSet)
			return ((ElementSet)value).isEmpty();
		else if(value instanceof File){
			File file = (File)value;
			if(!file.exists())
				return true;
			if(file.isFile())
				return file.length() == 0;
			else if(file.isDirectory()){
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return !name.equals(".") && !name.equals("..");
					}
				};
				// A directory counts as empty when it lists no entries. An existing path that is
				// neither a file nor a directory falls through to false.
				return file.list(filter).length == 0;
			}
		}
			
		return false;
	}
}
