/*
 * Loads beans.xml from the directory behind ${CONFDIR} and builds an object from its Bean node
 * with Configuration.buildObject.
 */
package com.velvora.are.util.conf;

import static org.junit.Assert.*;

import com.velvora.are.io.FileFilterByName;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigurationTest {

	@BeforeClass
	public static void config() {
		System.setProperty("are.config", "src/test/resources/runtime/are.xml");
	}

	@Test
	public void buildObjectFromXml() {
		Node bean = Configuration.loadConfiguration("${CONFDIR}/beans.xml").getRootNode().getChild("Bean");
		FileFilterByName f = Configuration.buildObject(bean, "class", "description");
		// attribute "true" set as boolean; ignored attribute not set; class-prefixed property set
		assertTrue(f.isCaseSensitive());
		assertNull(f.getDescription());
		assertTrue(f.accept(new File("a.xsd")));
		// Case-sensitive matching lets a.xsd through but not A.XML.
		assertFalse(f.accept(new File("A.XML")));
		// Naming an attribute the node lacks gives null instead of an object.
		assertNull(Configuration.buildObject(bean, "missing"));
	}
}
