package com.norromex.utility.update;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the update server's XML: each child element of the root, by tag name, with its text.
 */
public class ParseXmlService {
	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Malformed XML throws instead of returning an empty map.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream).getDocumentElement();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only element children are kept; text and comments between tags are skipped. A
			// repeated tag keeps its last value.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				hashMap.put(child.getNodeName(), child.getTextContent());
			}
		}
		return hashMap;
	}
}
