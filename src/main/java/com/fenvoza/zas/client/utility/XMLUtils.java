/*
 * Flattens one level of an XML document into a map from child element names to their trimmed text.
 */
package com.fenvoza.zas.client.utility;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML工具类
 */
public class XMLUtils {

	/**
	 * 把根元素下的每个子元素读作一项：元素名为key，去掉首尾空白的文本为value
	 * 
	 * @param xml
	 *            XML文本，如客户端配置文件
	 * @return 文本为空或不是XML时返回null
	 */
	public static Map xml2Map(String xml) {
		if (ZASUtil.isEmpty(xml))
			return null;
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			Map map = new HashMap();
			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				// Text and comment nodes between elements are skipped. A nested element
				// contributes its concatenated text, and a repeated name keeps the last value.
				if (child.getNodeType() == Node.ELEMENT_NODE)
					map.put(child.getNodeName(), child.getTextContent().trim());
			}
			return map;
		} catch (Exception e) {
			// Any parse failure gives null, as empty input does.
			return null;
		}
	}
}
