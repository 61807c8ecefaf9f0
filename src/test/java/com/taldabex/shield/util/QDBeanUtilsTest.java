/*
 * Checks how bean2Map flattens an object's fields into string keys when started with an empty
 * prefix. Nested fields are joined with dots. Lists and arrays get an index in the key and a
 * ".length" entry. The null field and the StringBuilder add no keys.
 */
package com.taldabex.shield.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class QDBeanUtilsTest {
	static class Item {
		String name = "x";
	}

	static class Bean {
		Integer id = 1;
		Item item = new Item();
		List<String> tags = Arrays.asList("a", "b");
		List<String> empty = new ArrayList<String>();
		Item[] items = { new Item(), new Item() };
		String missing;
		StringBuilder other = new StringBuilder("z");
	}

	@Test
	public void flattensNestedBeansListsAndArrays() throws IllegalAccessException {
		Map<String, String> result = new TreeMap<String, String>();
		QDBeanUtils.bean2Map(new Bean(), result, "");
		// The Item array of two gives items.0.name=x, items.1.name=x and items.length=2. The empty
		// list gives only empty.length=0.
		assertEquals("{empty.length=0, id=1, item.name=x, items.0.name=x, items.1.name=x, items.length=2, tags.0=a, tags.1=b, tags.length=2}", result.toString());
	}
}
