package com.velvora.are.security;

import com.velvora.are.ARE;
import com.velvora.are.lang.StringX;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

/**
 * 当使用者需要将一些关键的的字符串数据放在配置文件中（例如jdbc的连接密码，第三方接口的连接密码等）而又不适宜采用简单的明文方式时，
 * 可以直接定义在keystore文件中，从而在在组装代码时，使用$${keystore.[key_name]}来表述，运行时，ARE底层会自动进行替换。
 * 例如：
 * 	<Qry id="QRY_CODELIB_TYPE" type="RULEN" src="todo/jdbc" cache="codelib">
        <Reference type="default" target="raw" />
        <Sql name="getCodeLibSource()">
            <![CDATA[
                select CodeNo,ItemNo,ItemName from CODE_LIBRARY
            ]]>
        </Sql>
        <DSQL driver="db" connectTo="filedb">
            <![CDATA[
                select name,value from datadict where name like '%cuba%' or name like '%tomcat%' 
            ]]>
        </DSQL>
    </Qry>
    如果不想暴露连接的密码，可以用上述方式，
    则实现的xml如下
    <Qry id="QRY_CODELIB_TYPE" type="RULEN" src="todo/jdbc" cache="codelib">
        <Reference type="default" target="raw" />
        <Sql name="getCodeLibSource()">
            <![CDATA[
                select CodeNo,ItemNo,ItemName from CODE_LIBRARY
            ]]>
        </Sql>
        <DSQL driver="db" connectTo="filedb">
            <![CDATA[
                select name,value from datadict where name like '%cuba%' or name like '%tomcat%' 
            ]]>
        </DSQL>
        <provider>
	        <create>
	        	<Property name="url">$${keystore.jdbc_url}</Property>
	        	<Property name="username">$${keystore.jdbc_username}</Property>
                <Property name="password">$${keystore.jdbc_password}</Property>
	        </create>
        </provider>
    </Qry>
    $${keystore.jdbc_url}实际对应的秘钥名称为jdbc_url
 * 
 */
public interface KeyStore {
	/**
	 * A reference is this prefix, the key name and a closing brace. For example,
	 * "$${keystore.jdbc_password}" refers to the key jdbc_password.
	 */
	String KEY_REFER_PREFIX="$${keystore.";
	/**
	 * 系统内有一些地方会用到用户自定的变量替换，例如产品定义库连接中，或者第三方代码集调用中
	 * 变量替换的目的是为了不在组装代码中透露数据库用户名密码等秘钥，一次组装可以在多个环境中使用，而不用频繁修改组装代码
	 * 默认的变量替换为$${keystore.[key_name]}来表述，运行时，ARE底层会自动进行替换
	 */
	String getKeyValue(String name);
	
	/**
	 * 配置文件中的数据可以直接以明文，或者keystore的方式存放
	 * 例如
	 * tomcat-users.xml文件中
	 * <user username="demo_user" password="$${keystore.tomcat_demo_user}" roles="*"/>
	 * 当前函数目的就是找到$${keystore.}引用并替换成真正的秘钥；指定keynames时只替换这些名称对应的值
	 */
	static Properties replaceSecurityKey(Properties props,String... keynames) {
		Properties sp=new Properties();
		// Always returns a new Properties, with the input left unchanged. Null or empty input
		// gives an empty result.
		if(props==null || props.isEmpty())return sp;
		
		String[] keys=null;
		if(keynames!=null && keynames.length>0) {
			// keys is the caller's array, so sorting it reorders the caller's keynames in place.
			keys=keynames;
			//名称较多时排序后用二分查找
			if(keys.length>5)
				Arrays.sort(keys);
		}
		
		for(Map.Entry<Object, Object> e:props.entrySet()) {
			String pk=(String)e.getKey();
			String pv=StringX.trimAll((String)e.getValue());
			// A value this short cannot hold a reference and is copied as StringX.trimAll returned
			// it.
			if(pv==null || pv.length()<KEY_REFER_PREFIX.length()+1 ){
				sp.put(pk,pv);
				continue;
			}
			// With no keynames every property is checked. Up to five names are compared directly,
			// and more than five use binary search on the sorted array.
			if((keys==null || ((keys.length==1 && pk.equals(keys[0])) 
					|| (keys.length==2 && (pk.equals(keys[0]) || pk.equals(keys[1])))
					|| (keys.length==3 && (pk.equals(keys[0]) || pk.equals(keys[1]) || pk.equals(keys[2])))
					|| (keys.length==4 && (pk.equals(keys[0]) || pk.equals(keys[1]) || pk.equals(keys[2]) || pk.equals(keys[3])))
					|| (keys.length==5 && (pk.equals(keys[0]) || pk.equals(keys[1]) || pk.equals(keys[2]) || pk.equals(keys[3]) || pk.equals(keys[4])))
					|| Arrays.binarySearch(keys,pk)>=0))
					&& isKeyReference(pv)
				) {
				// Strips the prefix and the trailing brace: "$${keystore.jdbc_url}" looks up
				// "jdbc_url".
				sp.put(pk,ARE.getSecurityKey(pv.substring(KEY_REFER_PREFIX.length(),pv.length()-1)));
			}else {
				sp.put(pk,pv);
			}
		}
		
		return sp;
	}
	
	
	/**
	 * 若值为$${keystore.[key_name]}形式的引用，返回对应的秘钥，否则原样返回
	 */
	static String getSecurityKeyValue(String stringvalue) {
		if(!isKeyReference(stringvalue))return stringvalue;
		return ARE.getSecurityKey(stringvalue.substring(KEY_REFER_PREFIX.length(),stringvalue.length()-1));
	}
	
	static String getSecurityKeyReference(String value) {
		// Returns only the key name, or null if the value is not a reference.
		if(!isKeyReference(value))return null;
		return value.substring(KEY_REFER_PREFIX.length(),value.length()-1);
	}
	
	/**
	 * Needs at least one name character between the prefix and '}'. The prefix is 12 characters,
	 * so the shortest accepted value has 14.
	 */
	static boolean isKeyReference(String value) {
		return value!=null 
				&& value.length()>KEY_REFER_PREFIX.length()+1 
				&& value.charAt(value.length()-1)=='}'
				&& value.startsWith(KEY_REFER_PREFIX)
				;
	}
}
