package CVS.web_support.XML;

import CVS.xml.XmlNode;
import CVS.xml.XmlParser2;

/**
 * Reads XML text into a CVSXMLNode.
 */
public class CVSXMLParser {

    /**
     * Returns null when the text is not XML.
     */
    public CVSXMLNode parseNode(String text) {
        XmlParser2 parser = new XmlParser2();
        try {
            XmlNode node = parser.parse(text);
            return node == null ? null : new CVSXMLNode(node);
        } finally {
            parser.release();
        }
    }
}
