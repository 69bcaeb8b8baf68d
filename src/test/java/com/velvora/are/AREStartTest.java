/*
 * Points ARE at the test are.xml and checks startup, service registration, typed property lookup
 * with defaults, and ${...} tag replacement.
 */
package com.velvora.are;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class AREStartTest {

	@BeforeClass
	public static void config() {
		// This is set before any test touches ARE, so init reads this file.
		System.setProperty("are.config", "src/test/resources/runtime/are.xml");
	}

	@Test
	public void startRegistersAndStartsConfiguredServices() {
		ARE.init();
		// A second init must not start the probe again: the count stays 1.
		ARE.init();
		assertTrue(ARE.isInitOk());
		assertEquals(1, RuntimeProbeService.started);
		assertEquals("hello are", RuntimeProbeService.greeting);
		assertTrue("LOG starts first", RuntimeProbeService.logStartedBefore);
		// enabled built-in service: registered, started only on demand
		assertNull(ARE.getServiceStub("CACHE").getServiceInstance());
		// built-in service not enabled, disabled one, one without a class
		assertNull(ARE.getServiceStub("JMS"));
		assertNull(ARE.getServiceStub("OFF"));
		assertNull(ARE.getServiceStub("NOCLASS"));
		// CONFDIR is the absolute path of the directory of the config file.
		assertEquals(new File("src/test/resources/runtime").getAbsolutePath(), ARE.getProperty("CONFDIR"));
	}

	@Test
	public void configurationIsTheFirstEntryFound() {
		// The first entry exists, so a source is found before the missing second one is reached.
		assertNotNull(AREConfigurationFinder.findConfigurationSource("src/test/resources/runtime/are.xml", "file:src/test/resources/runtime/none.xml"));
	}

	@Test
	public void propertiesOverlayDefaults() {
		assertEquals("ConnectionFactory", ARE.getProperty("are.service.JMS.defaultConnectionFactory"));
		assertEquals("hello are", ARE.getProperty("runtime.greeting"));
		assertEquals(12, ARE.getProperty("runtime.size", 1));
		// runtime.name holds "are", which is not an int, so the default 7 comes back.
		assertEquals(7, ARE.getProperty("runtime.name", 7));
		assertEquals(7, ARE.getProperty("runtime.none", 7));
		assertEquals("x", ARE.getProperty("runtime.none", "x"));
	}

	@Test
	public void replaceARETagsFromPropertiesSystemAndEnvironment() {
		System.setProperty("runtime.sys", "S");
		// Tags resolve from properties, then system properties, then the environment. An unknown
		// tag becomes empty, which leaves the trailing "/".
		assertEquals("are/S/" + System.getenv("PATH") + "/", ARE.replaceARETags("${runtime.name}/${runtime.sys}/${PATH}/${runtime.unknown}"));
		// A doubled $ stops the tag from being replaced.
		assertEquals("$${keystore.db_password}", ARE.replaceARETags("$${keystore.db_password}"));
	}
}
