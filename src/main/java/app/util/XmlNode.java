/*
 * Minimal parser that turns one XML-like element string into a tree of nodes, each holding a tag
 * name, attributes in source order and child elements; text content is discarded. parse splits the
 * element into its opening-tag text, handed to parseAttributes, and its body, which it scans for
 * top-level children and parses recursively.
 */
package app.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class XmlNode {

    private LinkedHashMap attributes = new LinkedHashMap();
    private LinkedList    children = new LinkedList();
    private String        tagName = null;


    public String getTagName() {
        return this.tagName;
    }

    public LinkedList findChildren(String tagName) {
        LinkedList nodes = new LinkedList();
        Iterator i = this.children.iterator();
        while (i.hasNext()) {
            XmlNode n = (XmlNode) i.next();
            if (n.getTagName().equals(tagName)) nodes.add(n);
        }
        return nodes;
    }

    public String getAttribute(String name) {
        return (String) this.attributes.get(name);
    }

    /**
     * The first space-delimited word becomes the tag name. After that, an attribute ends only at a
     * space right after a quote or at the last character. So item id="7" flag gives tag item, id=7
     * and flag with a null value, while unquoted values are not split at spaces.
     */
    private static void parseAttributes(String s, XmlNode n) {
        char[] c = s.toCharArray();
        int offset = 0;

        for (int i=0; i<c.length; i++) {
            if (((c[i] != ' ') && (i != c.length-1)) || (n.tagName != null)) {
                if (((c[i] == ' ') && (c[i-1] == '"')) || (i == c.length-1)) {
                    String ss = new String(c,offset,i-offset+1).trim();    // from offset through i
                    int pos = ss.indexOf('=');
                    if (pos > -1) {
                        String aName = ss.substring(0,pos);
                        String aValue = ss.substring(pos+1,ss.length());
                        // At most one quote is stripped from each end of the value.
                        if (aValue.startsWith("\"")) aValue = aValue.substring(1,aValue.length());
                        if (aValue.endsWith("\"")) aValue = aValue.substring(0,aValue.length()-1);
                        n.attributes.put(aName, aValue);
                    }
                    else {
                        n.attributes.put(ss, null);
                    }
                    offset = i + 1;
                }
            }
            else {
                // the first word is the tag name
                String ss = new String(c,0,i+1).trim();
                n.tagName = ss;
                offset = i + 1;
            }
        }
    }

    public static XmlNode parse(String s) {
        XmlNode n = new XmlNode();
        String attributes = "";
        String body = "";

        // A self-closing element has its attributes between '<' and '/>' and no children.
        if (s.endsWith("/>")) {     // no inner content
            attributes = s.substring(1,s.length()-2);
        }
        else {
            int pos = s.indexOf(">");
            attributes = s.substring(1,pos);
            body = s.substring(pos+1).trim();
            // The body runs from the first '>' to the last '</', which is taken as this element's
            // own closing tag.
            body = body.substring(0,body.lastIndexOf("</"));
        }
        parseAttributes(attributes.trim(), n);

        // look for sub-nodes
        char[] c = body.toCharArray();
        int nestCount = 0;
        StringBuffer nestingBuffer = new StringBuffer();
        boolean endingTagStarted = false;

        for (int i=0; i<c.length; i++) {
            // Characters are buffered only inside a child element, so text between children is
            // dropped.
            if (nestCount > 0 || c[i] == '<') nestingBuffer.append(c[i]);
            if (c[i] == '<' && c[i+1] != '/') {
                nestCount++;
            }
            else if (c[i] == '<' && c[i+1] == '/') {
                endingTagStarted = true;
            }
            else if (c[i] == '>') {
                // Depth drops at the '>' of a self-closing tag or of a closing tag; the '>' of an
                // opening tag leaves it unchanged.
                if (c[i-1] == '/') {
                    nestCount--;
                } else if (endingTagStarted) {
                    endingTagStarted = false;
                    nestCount--;
                }
                // Back at depth zero the buffer holds one complete child. For a body of
                // <a/><b><c/></b>, it holds <a/> first and then <b><c/></b>, which recursion
                // splits further.
                if (nestCount == 0) {
                    n.children.add(parse(nestingBuffer.toString()));
                    nestingBuffer = new StringBuffer();
                }
            }
        }

        return n;
    }
}
