/*
 * Checks the key store: a plain properties file of keys is turned into an encrypted store on first
 * use, values written as $${keystore.name} are resolved, and replaceSecurityKey swaps such
 * references inside Properties. The store path comes from a system property set before any key is
 * read.
 */
package com.velvora.are.security;

import static org.junit.Assert.*;

import com.velvora.are.ARE;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyStoreTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File dir;

	@BeforeClass
	public static void config() throws Exception {
		System.setProperty("are.config", "src/test/resources/runtime/are.xml");
		// A new folder for each class run, so the store always starts from the plain properties
		// file.
		dir = tmp.newFolder();
		Files.write(new File(dir, "keystore.properties").toPath(), "db_password=s3cret\n".getBytes(StandardCharsets.UTF_8));
		// are.xml: com.velvora.are.security.DefaultKeyStore.file = ${runtime.keystore}
		System.setProperty("runtime.keystore", new File(dir, "keystore").getPath());
	}

	@Test
	public void propertiesTurnIntoEncryptedStore() throws Exception {
		// The first lookup converts keystore.properties into keystore.aks, as the asserts below
		// check. Text without the reference syntax is returned as it is.
		assertEquals("s3cret", KeyStore.getSecurityKeyValue("$${keystore.db_password}"));
		assertEquals("plain", KeyStore.getSecurityKeyValue("plain"));
		assertNull(ARE.getSecurityKey("unknown"));

		assertFalse(new File(dir, "keystore.properties").exists());
		String aks = new String(Files.readAllBytes(new File(dir, "keystore.aks").toPath()), StandardCharsets.UTF_8);
		// Key names stay readable in the store, while values do not appear in clear text.
		assertTrue(aks.contains("db_password="));
		assertFalse(aks.contains("s3cret"));
		// a new store reads keystore.aks
		assertEquals("s3cret", new DefaultKeyStore().getKeyValue("db_password"));
	}

	@Test
	public void replaceSecurityKeyOnlyForNamedKeys() {
		Properties p = new Properties();
		p.setProperty("password", "$${keystore.db_password}");
		p.setProperty("url", "$${keystore.db_password}");
		// With names given, only those properties are replaced. With none, every property holding
		// a reference is replaced.
		Properties r = KeyStore.replaceSecurityKey(p, "password");
		assertEquals("s3cret", r.getProperty("password"));
		assertEquals("$${keystore.db_password}", r.getProperty("url"));
		assertEquals("s3cret", KeyStore.replaceSecurityKey(p).getProperty("url"));
	}
}
