package com.obnotix.utils;

import com.obnotix.utils.config.PropertiesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads elements from an XML file with dom4j.
 * <p>
 * Paths are a simple subset of XPath, resolved without an XPath engine: element names joined by
 * "/". A leading "//" (or no leading slash) lets the first name match anywhere in the document, a
 * single leading "/" only at the root. Predicates are not supported; use the attribute filter.
 * </p>
 */
public class DefaultXmlParser {

	private String xmlFile;
	private String rootName = "";

	public DefaultXmlParser() {
	}

	/**
	 * File system path of the XML file; URL escapes such as %20 are accepted.
	 */
	public void setXmlFile(String xmlFile) {
		this.xmlFile = xmlFile;
	}

	/**
	 * Path the node names of {@link #getChildren} are relative to, with or without a trailing "/".
	 */
	public void setRootName(String rootName) {
		this.rootName = rootName == null ? "" : rootName;
	}

	/**
	 * Elements at root/node whose attributes equal every filter entry (null filter: all). Empty
	 * when nothing matches or the file is missing.
	 */
	public List<Element> getChildren(String node, Map<String, Object> filter) {
		Document doc = read(xmlFile);
		if (doc == null) {
			return new ArrayList<Element>();
		}
		return select(doc, join(rootName, node), filter);
	}

	/**
	 * Maps attribute attrProp of each element to its attribute attrValue; elements without
	 * attrProp are skipped.
	 */
	public Map<Object, Object> getProperties(List<Element> elements, String attrProp, String attrValue) {
		Map<Object, Object> map = new LinkedHashMap<Object, Object>();
		if (elements != null) {
			for (Element e : elements) {
				String key = e.attributeValue(attrProp);
				if (key != null) {
					map.put(key, e.attributeValue(attrValue));
				}
			}
		}
		return map;
	}

	/**
	 * Attribute attrName of the first element at nodePath that passes the filter (may be null);
	 * null when there is none or the file is missing.
	 */
	public static String getSetting(String xmlFile, String nodePath, String attrName, Map<String, Object> filter) {
		Document doc = read(xmlFile);
		if (doc == null) {
			return null;
		}
		List<Element> elements = select(doc, nodePath, filter);
		return elements.isEmpty() ? null : elements.get(0).attributeValue(attrName);
	}

	private static String join(String root, String node) {
		String r = root;
		while (r.endsWith("/") && !r.equals("/") && !r.equals("//")) {
			r = r.substring(0, r.length() - 1);
		}
		String n = node == null ? "" : node;
		while (n.startsWith("/")) {
			n = n.substring(1);
		}
		if (r.length() == 0 || n.length() == 0 || r.endsWith("/")) {
			return r + n;
		}
		return r + "/" + n;
	}

	private static Document read(String path) {
		File file = PropertiesUtil.findFile(path);
		if (file == null) {
			return null;
		}
		try {
			return SAXReader.createDefault().read(file);
		} catch (DocumentException e) {
			throw new IllegalStateException("Cannot parse " + path, e);
		}
	}

	private static List<Element> select(Document doc, String path, Map<String, Object> filter) {
		List<Element> current = new ArrayList<Element>();
		String p = path == null ? "" : path;
		boolean anywhere = p.startsWith("//") || !p.startsWith("/");
		List<String> steps = new ArrayList<String>();
		for (String s : p.split("/")) {
			if (s.trim().length() > 0) {
				steps.add(s.trim());
			}
		}
		if (steps.isEmpty()) {
			return current;
		}
		Element root = doc.getRootElement();
		if (anywhere) {
			collect(root, steps.get(0), current);
		} else if (root.getName().equals(steps.get(0))) {
			current.add(root);
		}
		for (int i = 1; i < steps.size(); i++) {
			List<Element> next = new ArrayList<Element>();
			for (Element e : current) {
				next.addAll(e.elements(steps.get(i)));
			}
			current = next;
		}
		if (filter == null || filter.isEmpty()) {
			return current;
		}
		List<Element> result = new ArrayList<Element>();
		for (Element e : current) {
			if (matches(e, filter)) {
				result.add(e);
			}
		}
		return result;
	}

	private static void collect(Element e, String name, List<Element> found) {
		if (e.getName().equals(name)) {
			found.add(e);
		}
		for (Element child : e.elements()) {
			collect(child, name, found);
		}
	}

	private static boolean matches(Element e, Map<String, Object> filter) {
		for (Map.Entry<String, Object> f : filter.entrySet()) {
			String actual = e.attributeValue(f.getKey());
			Object expected = f.getValue();
			if (expected == null ? actual != null : !expected.toString().equals(actual)) {
				return false;
			}
		}
		return true;
	}
}
