/*
 * A read-only view over one DOM element: its tag name, its direct text, its attributes, and its
 * direct child elements. Each child is wrapped anew on every call.
 */
package com.velvora.are.util.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML元素，包装JDK DOM的元素
 * */
public class Element {
	private final org.w3c.dom.Element element;

	public Element(org.w3c.dom.Element element) {
		this.element = element;
	}

	public String getName() {
		return element.getTagName();
	}

	/**
	 * 元素直接包含的文本（含CDATA），不含子元素的文本
	 * */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			// Only text and CDATA nodes that are direct children count, so <a>x<b>y</b>z</a> gives
			// "xz".
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
				sb.append(n.getNodeValue());
		}
		return sb.toString();
	}

	/**
	 * 属性名和属性值
	 * */
	public Map<String, String> getAttributes() {
		// The map keeps the order of the DOM NamedNodeMap, which the DOM does not require to
		// follow the order in the document.
		Map<String, String> m = new LinkedHashMap<String, String>();
		NamedNodeMap am = element.getAttributes();
		for (int i = 0; i < am.getLength(); i++) {
			Node a = am.item(i);
			m.put(a.getNodeName(), a.getNodeValue());
		}
		return m;
	}

	/**
	 * 直接子元素
	 * */
	public List<Element> getChildren() {
		// Each call builds a new list. Text nodes are skipped, so <a>x<b/>y<c/></a> yields b then
		// c.
		List<Element> l = new ArrayList<Element>();
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
				l.add(new Element((org.w3c.dom.Element) nl.item(i)));
		}
		return l;
	}
}
