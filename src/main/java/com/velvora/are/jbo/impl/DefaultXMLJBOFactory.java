/*
 * Reads business object class definitions from XML configuration sources and serves them by name.
 * initFactory parses every source matched by configFile and passes each package element to
 * loadPackage, which fills three shared maps: packages by name, classes by full name, and a
 * manager/database/table mapping per class. getClass and getClasses answer from those maps, while
 * getManager builds a fresh manager on each call from a class and its mapping. configFile must be
 * set before initFactory runs, since it is the only source pattern read.
 */
package com.velvora.are.jbo.impl;

import com.velvora.are.constant.BaseType;
import com.velvora.are.jbo.AbstractBizObjectManager;
import com.velvora.are.jbo.BizObjectClass;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.BizObjectPackage;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.NamedBizObjectQuery;
import com.velvora.are.lang.DataElement;
import com.velvora.are.util.conf.ConfigurationSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 由XML文件（configFile，如 ${CONFDIR}/jbo/**&#47;*.xml）定义业务对象类的JBO工厂：
 * <pre>
 * &lt;package name="jbo.sample" label="示例" database="ds" manager="管理器类，缺省为StateBizObjectManager"&gt;
 *   &lt;class name="Customer" label="客户" table="CUSTOMER" key="id"&gt;
 *     &lt;attribute name="id" type="INT"/&gt;
 *     &lt;attribute name="name" label="名称" length="80"/&gt;
 *     &lt;query name="byName"&gt;select * from o where name like :name&lt;/query&gt;
 *     &lt;query name="mine"&gt;&lt;subquery name="特权ID" scope="1"&gt;select ...&lt;/subquery&gt;...&lt;/query&gt;
 *   &lt;/class&gt;
 * &lt;/package&gt;
 * </pre>
 * type 为 BaseType 的名称（缺省 STRING）；class 的 database、manager 覆盖 package 的；table 缺省为类名。
 */
public class DefaultXMLJBOFactory extends JBOFactory {
	private String configFile = null;
	private String defaultPackage = null;
	/**
	 * Insertion-ordered, so packages keep the order in which they were first met; a package met
	 * again in another source is reused and gathers those classes too.
	 */
	private final Map<String, BizObjectPackage> packages = new LinkedHashMap<String, BizObjectPackage>();
	/**
	 * Keyed by full name (package.class); a later definition with the same full name replaces the
	 * earlier one here and in mappings.
	 */
	private final Map<String, BizObjectClass> classes = new HashMap<String, BizObjectClass>();
	/** 类全名 -> {管理器类, 数据库, 表} */
	private final Map<String, String[]> mappings = new HashMap<String, String[]>();

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	/**
	 * Prefix that getClass tries when a name is not found as given.
	 */
	public void setDefaultPackage(String defaultPackage) {
		this.defaultPackage = defaultPackage;
	}

	@Override
	protected void initFactory() throws JBOException {
		List<ConfigurationSource> sources = ConfigurationSource.listConfigurationSources(configFile);
		// A pattern that matches nothing fails init with 1318 instead of leaving an empty factory.
		if (sources.isEmpty())
			throw new JBOException(1318, configFile);
		for (ConfigurationSource s : sources) {
			// Try-with-resources closes each source's stream even when parsing fails.
			try (InputStream in = s.getInputStream()) {
				Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				// getElementsByTagName searches the whole document, so package elements are found
				// at any depth.
				NodeList ps = d.getElementsByTagName("package");
				for (int i = 0; i < ps.getLength(); i++)
					loadPackage((Element) ps.item(i));
			} catch (JBOException e) {
				// A JBOException from loadPackage passes through unchanged; any other failure,
				// such as a parse error or a non-numeric length, scale or scope, is wrapped as
				// 1319 with the source.
				throw e;
			} catch (Exception e) {
				throw new JBOException(1319, e, s.getSource());
			}
		}
	}

	private void loadPackage(Element p) throws JBOException {
		String pn = p.getAttribute("name");
		BizObjectPackage pack = packages.get(pn);
		if (pack == null)
			packages.put(pn, pack = new BizObjectPackage(pn, attribute(p, "label")));
		NodeList cs = p.getElementsByTagName("class");
		for (int i = 0; i < cs.getLength(); i++) {
			Element c = (Element) cs.item(i);
			// For package jbo.sample and class Customer the full name is jbo.sample.Customer.
			BizObjectClass bc = new BizObjectClass(pn + "." + c.getAttribute("name"));
			bc.setLabel(attribute(c, "label"));
			NodeList as = c.getElementsByTagName("attribute");
			DataElement[] attributes = new DataElement[as.getLength()];
			for (int j = 0; j < attributes.length; j++) {
				Element a = (Element) as.item(j);
				String type = attribute(a, "type");
				// A missing or empty type gives STRING; otherwise the text is resolved by
				// BaseType.typeOf.
				attributes[j] = new DataElement(a.getAttribute("name"), type == null ? BaseType.STRING : BaseType.typeOf(type));
				attributes[j].setLabel(attribute(a, "label"));
				// The null test skips absent values, but non-numeric text still makes parseInt
				// throw.
				if (attribute(a, "length") != null)
					attributes[j].setLength(Integer.parseInt(a.getAttribute("length")));
				if (attribute(a, "scale") != null)
					attributes[j].setScale(Integer.parseInt(a.getAttribute("scale")));
			}
			bc.setAttributes(attributes);
			String key = attribute(c, "key");
			if (key != null) {
				// key="id, code" is trimmed and split on commas with any surrounding spaces,
				// giving id and code.
				bc.setKeyAttributes(key.trim().split("\\s*,\\s*"));
				for (DataElement k : bc.getKeyAttributes()) {
					// A null among the resulting key attributes is reported as 1309 with the class
					// name and the raw key text.
					if (k == null)
						throw new JBOException(1309, bc.getAbsoluteName(), key);
				}
			}
			NodeList qs = c.getElementsByTagName("query");
			for (int j = 0; j < qs.getLength(); j++) {
				Element q = (Element) qs.item(j);
				// The main text comes from queryText, so subquery text is left out of it.
				NamedBizObjectQuery nq = new NamedBizObjectQuery(q.getAttribute("name"), attribute(q, "label"), queryText(q).trim());
				NodeList ss = q.getElementsByTagName("subquery");
				if (ss.getLength() > 0) {
					NamedBizObjectQuery.Subquery[] subquerys = new NamedBizObjectQuery.Subquery[ss.getLength()];
					for (int k = 0; k < subquerys.length; k++) {
						Element s = (Element) ss.item(k);
						// An absent scope reads as empty text, so parseInt throws and initFactory
						// wraps it.
						subquerys[k] = new NamedBizObjectQuery.Subquery(s.getAttribute("name"), Integer.parseInt(s.getAttribute("scope")), s.getTextContent().trim());
					}
					nq.setSubquerys(subquerys);
				}
				bc.addQuery(nq);
			}
			classes.put(bc.getAbsoluteName(), bc);
			// Manager and database fall back to the package element when the class lacks them;
			// table stays null when absent, and StateBizObjectManager then uses the class name.
			mappings.put(bc.getAbsoluteName(), new String[] { inherited(c, p, "manager"), inherited(c, p, "database"), attribute(c, "table") });
			pack.addClass(bc.getAbsoluteName());
		}
	}

	@Override
	public BizObjectManager getManager(String className) throws JBOException {
		BizObjectClass c = getClass(className);
		if (c == null)
			throw new JBOException(1303, className);
		String[] m = mappings.get(c.getAbsoluteName());
		AbstractBizObjectManager manager;
		try {
			// With no manager named, StateBizObjectManager is used; a missing class, no no-arg
			// constructor or a type that is not AbstractBizObjectManager all end as 1302, and each
			// call makes a new instance.
			manager = (AbstractBizObjectManager) Class.forName(m[0] == null ? StateBizObjectManager.class.getName() : m[0])
					.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new JBOException(1302, e);
		}
		manager.setBizObjectClass(c);
		manager.setDatabase(m[1]);
		// Only StateBizObjectManager and its subclasses get the table; other managers receive
		// class and database only.
		if (manager instanceof StateBizObjectManager)
			((StateBizObjectManager) manager).setTable(m[2]);
		return manager;
	}

	@Override
	public BizObjectClass getClass(String className) {
		if (className == null)
			return null;
		BizObjectClass c = classes.get(className);
		// An exact full name wins; otherwise, with defaultPackage jbo.sample, Customer is looked
		// up as jbo.sample.Customer, and without a default a miss gives null.
		return c != null || defaultPackage == null ? c : classes.get(defaultPackage + "." + className);
	}

	@Override
	public String[] getClasses(String packageName) {
		BizObjectPackage p = packages.get(packageName);
		// An unknown package gives an empty array, never null.
		return p == null ? new String[0] : p.getClasses();
	}

	private static String attribute(Element e, String name) {
		String v = e.getAttribute(name);
		// DOM getAttribute returns empty text for an absent attribute, so absent and empty both
		// become null and callers test one case.
		return v.isEmpty() ? null : v;
	}

	private static String queryText(Element q) {
		StringBuilder sb = new StringBuilder();
		for (Node n = q.getFirstChild(); n != null; n = n.getNextSibling()) {
			short t = n.getNodeType();
			// && binds tighter than ||, so only element children are checked against subquery; for
			// <query>a <b>c</b><subquery>d</subquery></query> the result is "a c".
			if (t == Node.TEXT_NODE || t == Node.CDATA_SECTION_NODE || t == Node.ELEMENT_NODE && !"subquery".equals(n.getNodeName()))
				sb.append(n.getTextContent());
		}
		return sb.toString();
	}

	private static String inherited(Element c, Element p, String name) {
		String v = attribute(c, name);
		// The class value wins, then the package value, else null.
		return v == null ? attribute(p, name) : v;
	}
}
