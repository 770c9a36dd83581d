package CVS.web_support.XML;

import CVS.xml.XmlNode;

/**
 * An XML element of the browser settings; its string form is the XML text.
 */
public class CVSXMLNode {

    private final XmlNode node;

    public CVSXMLNode(XmlNode node) {
        this.node = node;
    }

    public CVSXMLNode(String name) {
        this(new XmlNode(name));
    }

    public XmlNode getNode() {
        return node;
    }

    @Override
    public String toString() {
        return node.toString();
    }
}
