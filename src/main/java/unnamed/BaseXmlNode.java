/*
 * Builds and writes an XML tree. parse walks the XmlPullParser's events: each start tag becomes a
 * new BaseXmlElement that parses its own content, and other events become text-like children.
 * writeChildren walks the children in order and hands each to the XmlSerializer by its stored
 * type, going through serialize for elements. Children sit in the inherited children vector, and
 * their types sit one char per child at the same index in the types buffer.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A node holding child elements and text (kxml2's kdom Node underneath); its element children are
 * {@link BaseXmlElement}s, made by {@link #newElement}. Used on its own as a document.
 */
public class BaseXmlNode extends Node {

    /** Makes a new, empty element with this namespace and name (a factory, not a lookup). */
    public BaseXmlElement newElement(String nsp, String name) {
        BaseXmlElement element = new BaseXmlElement();
        // A null namespace becomes the empty string, so an element made here never has a null
        // namespace.
        element.namespace = nsp == null ? "" : nsp;
        element.name = name;
        return element;
    }

    /** Element children are BaseXmlElements, which kdom's own check (kdom Elements only) refuses. */
    @Override
    public void addChild(int index, int type, Object child) {
        if (type != ELEMENT || !(child instanceof BaseXmlElement)) {
            super.addChild(index, type, child);
            return;
        }
        // Both holders are created together when none exist yet, and they must stay the same
        // length, because index i in one matches index i in the other.
        if (children == null) {
            children = new Vector();
            types = new StringBuffer();
        }
        children.insertElementAt(child, index);
        types.insert(index, (char) type);
        ((BaseXmlElement) child).setParent(this);
    }

    /** Reads children up to the parser's next END_TAG or END_DOCUMENT, which it leaves unread. */
    @Override
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (true) {
            int type = parser.getEventType();
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT) {
                return;
            }
            if (type == XmlPullParser.START_TAG) {
                BaseXmlElement child = newElement(parser.getNamespace(), parser.getName());
                // The element is added before it parses. The loop then resumes on whatever event
                // child.parse left current and does not advance the parser itself.
                addChild(ELEMENT, child);
                child.parse(parser);
            } else {
                if (parser.getText() != null) {
                    // An entity reference whose text the parser resolved is kept as plain TEXT;
                    // other events keep their parser type.
                    addChild(type == XmlPullParser.ENTITY_REF ? TEXT : type, parser.getText());
                } else if (type == XmlPullParser.ENTITY_REF && parser.getName() != null) {
                    addChild(ENTITY_REF, parser.getName());
                }
                // nextToken, unlike next, also reports comments, CDATA, whitespace and similar
                // events, so these survive as children.
                parser.nextToken();
            }
        }
    }

    /** Writes the children; an element writes itself around them. */
    public void serialize(XmlSerializer serializer) throws IOException {
        writeChildren(serializer);
    }

    @Override
    public void writeChildren(XmlSerializer serializer) throws IOException {
        for (int i = 0; i < getChildCount(); i++) {
            Object child = getChild(i);
            switch (getType(i)) {
                case ELEMENT:
                    ((BaseXmlNode) child).serialize(serializer);
                    break;
                case TEXT:
                    serializer.text((String) child);
                    break;
                case IGNORABLE_WHITESPACE:
                    serializer.ignorableWhitespace((String) child);
                    break;
                case CDSECT:
                    serializer.cdsect((String) child);
                    break;
                case COMMENT:
                    serializer.comment((String) child);
                    break;
                case ENTITY_REF:
                    serializer.entityRef((String) child);
                    break;
                case PROCESSING_INSTRUCTION:
                    serializer.processingInstruction((String) child);
                    break;
                case DOCDECL:
                    serializer.docdecl((String) child);
                    break;
                default:
                    throw new IllegalStateException("Illegal child type: " + getType(i));
            }
        }
    }
}
