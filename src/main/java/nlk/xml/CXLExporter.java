/*
 * Builds XML by string concatenation, escaping every attribute value. Metadata carries only the
 * name, so a decoded ResourceInfo gets its id from the name.
 */
package nlk.xml;

import nlk.base.ResourceInfo;

/**
 * Encodes resource metadata as XML.
 */
public class CXLExporter {
	/**
	 * @return an XML document holding a res-meta element with the resource name.
	 */
	public static String doEncodeMetadata(ResourceInfo resInfo) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<res-meta name=\""
			+ escape(resInfo.getResourceName()) + "\"/>\n";
	}

	/**
	 * @return the text escaped for an XML attribute value.
	 */
	public static String escape(String text) {
		// & is replaced first so later entities aren't escaped twice: a<b gives a&lt;b, not
		// a&amp;lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
