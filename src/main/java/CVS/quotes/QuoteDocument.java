package CVS.quotes;

import CVS.xml.XmlNode;

/**
 * An XML document of the quote store, read through its root element.
 */
public class QuoteDocument {

    private XmlNode root;

    public QuoteDocument(XmlNode root) {
        this.root = root;
    }

    public XmlNode getRootElement() {
        return root;
    }
}
