package com.obnotix.web.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 树页面使用的节点列表（简单数据格式：每个节点以pId指向父节点）。
 */
public class TreeItem {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** Nodes in output order, keyed by id. */
	private final Map<String, Map<String, Object>> nodes = new LinkedHashMap<String, Map<String, Object>>();

	/**
	 * Adds a node unless one with the same id is already there. url is left out when empty.
	 */
	boolean addNode(String id, String name, String pId, boolean isParent, String url, boolean open) {
		if (nodes.containsKey(id)) {
			return false;
		}
		Map<String, Object> node = new LinkedHashMap<String, Object>();
		node.put("id", id);
		node.put("name", name);
		node.put("pId", pId);
		node.put("isParent", isParent);
		if (url != null && url.length() > 0) {
			node.put("url", url);
		}
		if (open && isParent) {
			node.put("open", true);
		}
		node.put("checked", false);
		nodes.put(id, node);
		return true;
	}

	/**
	 * Marks the nodes whose ids are in the collection as checked; null selects nothing.
	 */
	public TreeItem selectItem(Collection<?> ids) {
		if (ids != null) {
			Set<String> selected = new HashSet<String>();
			for (Object id : ids) {
				selected.add(String.valueOf(id).trim());
			}
			for (Map.Entry<String, Map<String, Object>> entry : nodes.entrySet()) {
				entry.getValue().put("checked", selected.contains(entry.getKey()));
			}
		}
		return this;
	}

	/**
	 * The same for comma-separated ids.
	 */
	public TreeItem selectItem(String ids) {
		return selectItem(ids == null ? null : Arrays.asList(ids.split(",")));
	}

	/**
	 * A JSON array of {"id","name","pId","isParent","url","checked"} objects ("url" only when the
	 * node has one, "open" on expanded parents).
	 */
	public String toJsonString() {
		try {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(nodes.values());
			return MAPPER.writeValueAsString(list);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}
}
