/*
 * Builds a tree of configuration nodes from XML elements. parseXMLNode copies an element's name,
 * text and attributes, moves each Property child into the properties set keyed by its name
 * attribute, and turns every other child into a child node parsed the same way. Lookups by child
 * name walk the children list in the order it was filled.
 */
package com.velvora.are.util.conf;

import com.velvora.are.lang.StringX;
import com.velvora.are.util.xml.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 配置节点：名称、值、属性(Attributes)、&lt;Property&gt;定义的属性(Properties)和子节点
 * */
public class Node {
	/** 作为Properties解析的子节点名称 */
	public static final String PROPERTY = "Property";

	private String name = null;
	private String value = null;
	/**
	 * These collections are final and start empty, so the getters never return null; getChildren
	 * returns the list itself, so adding to it adds children.
	 */
	private final Attributes attributes = new Attributes();
	private final Properties properties = new Properties();
	private final List<Node> children = new ArrayList<Node>();

	public Node() {
	}

	public Node(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 节点的文本内容
	 * */
	public String getValue() {
		return value;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public Properties getProperties() {
		return properties;
	}

	public List<Node> getChildren() {
		return children;
	}

	/**
	 * 名称为name的子节点
	 * */
	public List<Node> getChildren(String name) {
		// A fresh list on each call, empty when nothing matches; a null name throws
		// NullPointerException.
		List<Node> l = new ArrayList<Node>();
		for (Node n : children) {
			if (name.equals(n.getName()))
				l.add(n);
		}
		return l;
	}

	/**
	 * 第一个名称为name的子节点，没有则返回null
	 * */
	public Node getChild(String name) {
		for (Node n : children) {
			if (name.equals(n.getName()))
				return n;
		}
		return null;
	}

	public void addChild(Node child) {
		children.add(child);
	}

	/**
	 * 从XML元素解析节点：属性放入Attributes，&lt;Property name="..."&gt;子元素放入Properties（值去掉首尾空白），
	 * 其它子元素解析为子节点
	 * */
	public void parseXMLNode(Element element) {
		// Name and value are overwritten, but attributes, properties and children are appended to,
		// so parsing twice into one node accumulates them.
		name = element.getName();
		value = element.getText();
		for (Map.Entry<String, String> a : element.getAttributes().entrySet()) {
			attributes.addAttribute(a.getKey(), a.getValue());
		}
		for (Element e : element.getChildren()) {
			if (PROPERTY.equals(e.getName())) {
				// Property elements never become child nodes, so getChild and getChildren do not
				// see them; their text passes through StringX.trimAll.
				properties.putElement(e.getAttributes().get("name"), StringX.trimAll(e.getText()));
			} else {
				Node child = new Node();
				// Recursion goes as deep as the XML nesting.
				child.parseXMLNode(e);
				addChild(child);
			}
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
