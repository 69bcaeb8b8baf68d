/*
 * Pairs a configuration source with the root of the node tree loaded from it and renders both as
 * JSON or a short text form. The static helpers read a node's attributes and properties into one
 * list of data elements. They use that list either to create an object of a class named in the
 * node or to set properties on an existing object. Both helpers filter names the same way: a
 * dotted name applies only when its prefix equals the target class name, and names in the ignore
 * list are dropped.
 */
package com.velvora.are.util.conf;

import com.velvora.are.AREException;
import com.velvora.are.AREUtilsException;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.lang.json.Encoder;
import com.velvora.are.lang.json.Json;
import com.velvora.are.lang.json.JsonEncoder;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 封装配置的内容，维护一个树形结构存储配置的元数据
 * */
public class Configuration implements Encoder{
	
	private ConfigurationSource source = null;
	private Node rootNode = null;
	
	public Configuration(ConfigurationSource source){
		this.source = source;
	}
	
	public ConfigurationSource getSource(){
		return source;
	}
	
	/**
	 * 获取根结点
	 * */
	public Node getRootNode(){
		return rootNode;
	}

	/**
	 * 设置根结点
	 * */
	public void setRootNode(Node node){
		this.rootNode = node;
	}
	
	/**
	 * 转换成Json格式
	 * */
	public String toJson(){
		Json jo = Json.createObject();
		jo.putElement("source", String.valueOf(getSource()));
		jo.putElement("configuration", getRootNode());
		return JsonEncoder.encode(jo);
	}
	
	/**
	 * 写出Json格式的元数据
	 * */
	public void toJson(Writer charStream) throws IOException{
		charStream.write(toJson());
	}
	
	@Override
	public String toString(){
		String src = (source==null?"null":source.toString());
		Node r = getRootNode();
		String n = (r==null?"null":r.getName());
		// For example, a source printing as cfg with root beans yields cfg?root=beans.
		return src + "?root=" + n;
	}
	
	public static <T> T buildObject(Node beanNode , String classNameAttribute , String... ignoreAttributesAndProperties) throws AREException{
		Attributes attrs = beanNode.getAttributes();
		String cl = null;
		
		String[] ignores = null;
		if(!ObjectX.empty(ignoreAttributesAndProperties)){
			ignores = new String[ignoreAttributesAndProperties.length];
			// The ignore names are copied before sorting so the caller's array keeps its order;
			// sorting lets binarySearch test membership.
			System.arraycopy(ignoreAttributesAndProperties, 0, ignores, 0, ignores.length);
			Arrays.sort(ignores);
		}
		
		List<DataElement> atts = new ArrayList<DataElement>();
		for(DataElement de : attrs.getAttributes()){
			// cl is set during iteration, so a dotted attribute listed before the class-name
			// attribute is compared against null and skipped.
			if(ObjectX.equals(de.getName(), classNameAttribute)){
				cl = de.getString();
			}
			else{
				String name = de.getName();
				int p = name.lastIndexOf('.');
				if(p >= 0){
					String pp = name.substring(0 , p);
					if(!pp.equals(cl)) continue;
					// Only the ignore check uses the short name; the element added keeps its full
					// dotted name. With class com.x.Pool, com.x.Pool.size passes and
					// com.y.Other.size is skipped.
					name = name.substring(p+1);
				}
				
				if(ignores != null){
					if(Arrays.binarySearch(ignores, name) >= 0)
						continue;
				}
				
				atts.add(de);
			}
		}
		
		// Without the class-name attribute no object is built, and null is returned.
		if(cl == null) return null;
		
		// Properties are scanned after the class is known, so their dotted names are always
		// matched against it.
		Properties prop = beanNode.getProperties();
		for(DataElement e : prop.getProperties()){
			String name = e.getName();
			int p = name.lastIndexOf('.');
			if(p >= 0){
				String pp = name.substring(0 , p);
				if(!pp.equals(cl)) continue;
				name = name.substring(p+1);
			}
			
			if(ignores != null){
				if(Arrays.binarySearch(ignores, name) >= 0)
					continue;
			}
			
			atts.add(e);
		}
		
		// This cast is unchecked, so the caller's T must match the created class.
		T obj = (T) ObjectX.createObject(cl, atts);
		return obj;
	}
	
	public static <T> T buidObject(Node beanNode , String... ignoreAttributesAndProperties) throws AREException{
		return buildObject(beanNode, "className", ignoreAttributesAndProperties);
	}

	public static void setObjectProperties(Node beanNode, Object object , String... ignoreAttributesAndProperties) throws AREUtilsException{
		Attributes attrs = beanNode.getAttributes();
		// With a null object cl is null, so every dotted name is skipped and only plain names
		// remain.
		String cl = (object == null ? null : object.getClass().getName());
		
		String[] ignores = null;
		if(!ObjectX.empty(ignoreAttributesAndProperties)){
			ignores = new String[ignoreAttributesAndProperties.length];
			System.arraycopy(ignoreAttributesAndProperties, 0, ignores, 0, ignores.length);
			Arrays.sort(ignores);
		}
		
		List<DataElement> atts = new ArrayList<DataElement>();
		for(DataElement de : attrs.getAttributes()){
			String name = de.getName();
			int p = name.lastIndexOf('.');
			if(p >= 0){
				String pp = name.substring(0 , p);
				if(!pp.equals(cl)) continue;
				name = name.substring(p+1);
			}
			
			if(ignores != null){
				if(Arrays.binarySearch(ignores, name) >= 0)
					continue;
			}
			
			atts.add(de);
		}
		
		Properties prop = beanNode.getProperties();
		for(DataElement e : prop.getProperties()){
			String name = e.getName();
			int p = name.lastIndexOf('.');
			if(p >= 0){
				String pp = name.substring(0 , p);
				if(!pp.equals(cl)) continue;
				name = name.substring(p+1);
			}
			
			if(ignores != null){
				if(Arrays.binarySearch(ignores, name) >= 0)
					continue;
			}
			
			atts.add(e);
		}
		
		ObjectX.setProperties(object, atts);
	}
	
	/**
	 * 从统一资源地址加载配置
	 * */
	public static Configuration loadConfiguration(String config) throws AREException{
		// A missing source is reported through AREUtilsException.error with the requested config
		// text.
		ConfigurationSource cfs = ConfigurationSource.findConfigurationSource(config);
		if(cfs == null)
			AREUtilsException.error(AREUtilsException.S0006_CFG_SOURCE_NOT_EXISTS, config);
		return cfs.load();
	}

}
