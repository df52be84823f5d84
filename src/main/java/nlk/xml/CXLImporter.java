/*
 * Parses the whole stream with the JDK DOM parser and reads the name attribute of the first
 * res-meta element. A parse or I/O failure returns null, as a missing element does, so callers
 * can't tell the two apart.
 */
package nlk.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import nlk.base.ResourceInfo;

/**
 * Decodes resource metadata written by CXLExporter.
 */
public class CXLImporter {
	/**
	 * @return the ResourceInfo of the res-meta element's name; its id follows
	 * from the name. Null where the stream holds no res-meta.
	 */
	public static ResourceInfo getDecodedResourceInfo(InputStream inStream) {
		try {
			NodeList metas = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(inStream).getElementsByTagName("res-meta");
			if (metas.getLength() == 0) {
				return null;
			}
			return new ResourceInfo(((Element) metas.item(0)).getAttribute("name"));
		} catch (Exception e) {
			return null;
		}
	}
}
