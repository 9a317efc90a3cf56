/*
 * Keeps static, process-wide maps from string keys to shared objects. getList returns the list
 * stored under a key, creating and storing an empty one on the first request, so every caller
 * using the same key shares one list.
 */
package my.android.util;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

public class Registry {
	private static TreeMap<String, Object> objects = new TreeMap<String, Object>();
	private static TreeMap<String, ArrayList> lists = new TreeMap<String, ArrayList>();
	private static TreeMap<String, TreeMap> maps = new TreeMap<String, TreeMap>();
	private static TreeMap<String, TreeSet> sets = new TreeMap<String, TreeSet>();
	private static TreeMap<String, ShuffleBag> entries = new TreeMap<String, ShuffleBag>();
	private static TreeMap<String, Object> others = new TreeMap<String, Object>();
	public static ArrayList<String> getList(String key) {
		ArrayList<String> list = lists.get(key);
		if (list == null) {
			list = new ArrayList<String>();
			lists.put(key, list);
		}
		return list;
	}
}
