/*
 * With CACHE enabled in are.xml, getCache returns a Caffeine cache. After an EhCacheFactory is
 * initialized, the same cache name returns an EhCache backed by a separate store.
 */
package com.velvora.are.cache;

import static org.junit.Assert.*;

import com.velvora.are.cache.impl.CaffCache;
import com.velvora.are.cache.impl.EhCache;
import com.velvora.are.cache.impl.EhCacheFactory;

import org.junit.BeforeClass;
import org.junit.Test;

public class CacheFactoryTest {

	@BeforeClass
	public static void config() {
		System.setProperty("are.config", "src/test/resources/runtime/are.xml");
	}

	@Test
	public void putAndGetThroughCaffeineThenEhcache() {
		// CACHE is enabled in are.xml with the built-in Caffeine factory
		Cache c = CacheFactory.getCache("runtime");
		assertTrue(c instanceof CaffCache);
		c.put("k", "v");
		assertEquals("v", CacheFactory.getCache("runtime").get("k"));

		// Shutdown sits in finally, so it runs even when an assert fails.
		EhCacheFactory eh = new EhCacheFactory();
		eh.init();
		try {
			Cache e = CacheFactory.getCache("runtime");
			assertTrue(e instanceof EhCache);
			// The Caffeine entry for "k" is not visible here, which shows the stores are separate.
			assertNull(e.get("k"));
			e.put("k", "w");
			assertEquals("w", CacheFactory.getCache("runtime").get("k"));
			// remove returns true for a key that was present.
			assertTrue(e.remove("k"));
			assertFalse(e.isKeyInCache("k"));
		} finally {
			eh.shutdown();
		}
	}
}
