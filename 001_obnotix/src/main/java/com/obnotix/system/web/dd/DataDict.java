package com.obnotix.system.web.dd;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 数据字典：classpath中 config/application.properties 的配置项，首次使用时读取一次(UTF-8)。
 */
public class DataDict {

	private static final String CONFIG_FILE = "config/application.properties";

	/** Loaded on first use of the class holder. */
	private static class Holder {
		static final Map<String, Object> VALUES = load();
	}

	private static Map<String, Object> load() {
		InputStream in = DataDict.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
		if (in == null) {
			throw new IllegalStateException("classpath中没有 " + CONFIG_FILE);
		}
		Properties properties = new Properties();
		try (Reader reader = new InputStreamReader(in, "UTF-8")) {
			properties.load(reader);
		} catch (IOException e) {
			throw new IllegalStateException("读取 " + CONFIG_FILE + " 失败", e);
		}
		Map<String, Object> values = new HashMap<String, Object>();
		for (String key : properties.stringPropertyNames()) {
			values.put(key, properties.getProperty(key));
		}
		return values;
	}

	/**
	 * A copy of every configured key and value (a serializable map, cached by CacheManager).
	 */
	public static Map<String, Object> initialize() {
		return new HashMap<String, Object>(Holder.VALUES);
	}

	/**
	 * The value, or null when the key is not configured.
	 */
	public static String getString(String key) {
		Object value = Holder.VALUES.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * true only for the value "true" (any case); false when the key is missing.
	 */
	public static boolean getBoolean(String key) {
		String value = getString(key);
		return value != null && Boolean.parseBoolean(value.trim());
	}

	/**
	 * The comma-separated value as a list of trimmed, non-empty items; empty when missing.
	 */
	public static List<String> getList(String key) {
		List<String> list = new ArrayList<String>();
		String value = getString(key);
		if (value != null) {
			for (String item : value.split(",")) {
				if (item.trim().length() > 0) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}
}
