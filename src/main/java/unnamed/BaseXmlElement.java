/*
 * An XML element node that reads itself from an XmlPullParser on its start tag and writes itself
 * back through an XmlSerializer. Namespace declarations are held as {prefix, uri} and attributes
 * as {namespace, name, value} String arrays, in Vectors made on first use; child content goes
 * through BaseXmlNode's parse and writeChildren.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class BaseXmlElement extends BaseXmlNode {
	
	protected String namespace;
	
	protected String name;
	
	protected Vector attributes;
	
	protected BaseXmlNode parent;
	
	protected Vector namespaces;
	
	@Override
	public BaseXmlElement newElement(String nsp, String name) {		
		return parent == null ? super.newElement(nsp, name) : parent.newElement(nsp, name);
	}
	
	public String getAttributeNamespace(int i) { 
		return ((String[]) attributes.elementAt(i))[0];
	}
	
	public void beginElement() {
	}
	
	protected void setParent(BaseXmlNode parent) {
		this.parent = parent;
	}
	
	public void addAttribute(String nsp, String name, String value) {
		if (attributes == null) {
			attributes = new Vector();
		}
		int i;
		if (nsp == null) {
			nsp = "";
		}
		// A null namespace has become "" by now, so (null, "id") and ("", "id") match. A match
		// takes the new value, or is removed when value is null; with no match the triple is
		// appended, even with a null value.
		for (i = attributes.size() - 1; i >= 0; --i) {
			String attr[] = (String[]) attributes.elementAt(i);
			if (attr[0].equals(nsp) && attr[1].equals(name)) {
				if (value == null) {
					attributes.removeElementAt(i);
				} else {
					attr[2] = value;
				}
				return;
			}
		}
		attributes.addElement(new String[]{nsp, name, value});
	}
	
	@Override
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Namespace counts accumulate by depth, so this tag's own declarations are the indexes
		// from the parent depth's count up to this depth's count.
		int n = parser.getNamespaceCount(parser.getDepth() - 1);
		for (int i = n; i < parser.getNamespaceCount(parser.getDepth()); i++) {
			addNamespace(parser.getNamespacePrefix(i), parser.getNamespaceUri(i));
		}

		for (int i = 0; i < parser.getAttributeCount(); i++) {
			addAttribute(parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i));
		}

		beginElement();
		// For an empty-element tag, one nextToken reaches the END_TAG; otherwise children are
		// read, and an element left with no children gets one empty ignorable-whitespace child.
		if (parser.isEmptyElementTag()) {
			parser.nextToken();
		} else {
			parser.nextToken();
			super.parse(parser);
			if (getChildCount() == 0) {
				addChild(IGNORABLE_WHITESPACE, "");
			}
		}

		// The end tag is checked against the namespace and name fields, which parse does not set;
		// a mismatch throws XmlPullParserException, and a null field skips its part of the check.
		parser.require(XmlPullParser.END_TAG, getNamespace(), getName());
		parser.nextToken();
	}

	@Override
	public void serialize(XmlSerializer serializer) throws IOException {
		// Prefixes are set before startTag so the serializer binds them on this element.
		if (namespaces != null) {
			for (int i = 0; i < namespaces.size(); i++) {
				serializer.setPrefix(getNamespacePrefix(i), getNamespaceUri(i));
			}
		}

		serializer.startTag(getNamespace(), getName());
		for (int i = 0, count = getAttributeCount(); i < count; i++) {
			serializer.attribute(getAttributeNamespace(i), getAttributeName(i), getAttributeValue(i));
		}

		writeChildren(serializer);
		serializer.endTag(getNamespace(), getName());
	}
	
	public int getAttributeCount() {
		return attributes == null ? 0 : attributes.size();
	}
	
	public String getAttributeName(int i) {
		return ((String[]) attributes.elementAt(i))[1];
	}
	
	public void addNamespace(String prefix, String nsp) {
		if (namespaces == null) {
			namespaces = new Vector();
		}
		namespaces.addElement(new String[]{prefix, nsp});
	}
	
	public String getName() {
		return name;
	}
	
	public String getAttributeValue(int i) {
		return ((String[]) attributes.elementAt(i))[2];
	}
	
	public String getNamespace() {
		return namespace;
	}
	
	public String getNamespacePrefix(int i) {
		return ((String[]) namespaces.elementAt(i))[0];
	}
	
	public String getNamespaceUri(int i) {
		return ((String[]) namespaces.elementAt(i))[1];
	}
}
