/*
 * Covers three utilities: building and walking a Tree, the uniqueness of UOID strings, and
 * collecting parameters with ParamBuilder.
 */
package com.velvora.are.util;

import static org.junit.Assert.*;

import com.velvora.are.lang.json.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class UtilTest {

	@Test
	public void treeBuildAndTravel() {
		List<String> codes = Arrays.asList("01.02", "01", "02", "01.01", "01.01.01");
		// The first function tells whether one code is the parent of the other by the '.'
		// separator, and the second orders siblings; travel visits each parent before its
		// children, so 01.01.01 comes between 01.01 and 01.02.
		Tree<String> tree = Tree.buildTree(codes, (a, b) -> Tree.compareParentChild(a, b, '.'), String::compareTo);
		List<String> order = new ArrayList<>();
		tree.travel(n -> order.add(n.getObject()));
		assertEquals(Arrays.asList("01", "01.01", "01.01.01", "01.02", "02"), order);
	}

	@Test
	public void uoidsAreUnique() {
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < 1000; i++) {
			ids.add(UOID.create().toString());
		}
		assertEquals(1000, ids.size());
	}

	@Test
	public void paramBuilderCollectsTypedParameters() {
		ParamBuilder pb = new ParamBuilder("id", 5).add("name", "x").addNull("note", (byte) 0);
		assertEquals(3, pb.size());
		// Parameters keep their insertion order, so element 0 is id with value 5.
		assertEquals(5, pb.asArray()[0].getInt());
		Json json = pb.asJsonObject();
		assertEquals("x", json.getString("name"));
		assertTrue(json.getElement("note").isNull());
	}
}
