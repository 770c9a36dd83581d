// Stand-in for the trading server, which can't be had here: the XML of its wire and of its data file.
package standin.server;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element as the client writes and reads it (CVS/xml/XmlWriter, XmlParser): attributes in double
 * quotes and never escaped, text, a CDATA value and child elements. Top-level elements follow one
 * another on the stream with nothing between them.
 */
final class Node {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();
    final List<Node> children = new ArrayList<>();
    String text;
    String cdata;

    Node(String name) {
        this.name = name;
    }

    String get(String attribute) {
        return attributes.get(attribute);
    }

    String get(String attribute, String fallback) {
        String value = attributes.get(attribute);
        return value == null ? fallback : value;
    }

    /** Like the client's XmlNode.setAttribute: a null value is not set, and '"', '<', '>' become '_'. */
    Node set(String attribute, Object value) {
        if (value != null) {
            attributes.put(attribute, value.toString().replace('"', '_').replace('<', '_').replace('>', '_'));
        }
        return this;
    }

    Node add(Node child) {
        children.add(child);
        return child;
    }

    Node child(String childName) {
        for (Node c : children) {
            if (c.name.equals(childName)) {
                return c;
            }
        }
        return null;
    }

    List<Node> children(String childName) {
        List<Node> found = new ArrayList<>();
        for (Node c : children) {
            if (c.name.equals(childName)) {
                found.add(c);
            }
        }
        return found;
    }

    /** The CDATA value, else the text, else null. */
    String content() {
        return cdata != null ? cdata : text;
    }

    Node copy() {
        Node n = new Node(name);
        n.attributes.putAll(attributes);
        n.text = text;
        n.cdata = cdata;
        for (Node c : children) {
            n.children.add(c.copy());
        }
        return n;
    }

    /** Written as the client's XmlWriter writes: CDATA markers inside a value get its placeholders. */
    void write(StringBuilder out) {
        out.append('<').append(name);
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            out.append(' ').append(a.getKey()).append("=\"").append(a.getValue()).append('"');
        }
        if (children.isEmpty() && cdata == null && text == null) {
            out.append("/>\n");
            return;
        }
        out.append(">\n");
        if (cdata != null) {
            out.append("<![CDATA[")
                    .append(cdata.replace("<![CDATA[", "[CDATA_BEGINING]").replace("]]>", "[CDATA_END]"))
                    .append("]]>\n");
        }
        if (text != null) {
            out.append(text).append('\n');
        }
        for (Node c : children) {
            c.write(out);
        }
        out.append("</").append(name).append(">\n");
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        write(out);
        return out.toString();
    }

    /** Reads elements one at a time from a character stream. */
    static final class Reader2 {
        private final Reader in;
        private int peeked = -2;

        Reader2(Reader in) {
            this.in = in;
        }

        private int peek() throws IOException {
            if (peeked == -2) {
                peeked = in.read();
            }
            return peeked;
        }

        private int next() throws IOException {
            int c = peek();
            peeked = -2;
            return c;
        }

        private String readUntil(String end) throws IOException {
            StringBuilder sb = new StringBuilder();
            while (true) {
                int c = next();
                if (c < 0) {
                    throw new IOException("stream ended inside markup");
                }
                sb.append((char) c);
                if (sb.length() >= end.length() && sb.lastIndexOf(end) == sb.length() - end.length()) {
                    sb.setLength(sb.length() - end.length());
                    return sb.toString();
                }
            }
        }

        /** The next top-level element, or null at the end of the stream. */
        Node read() throws IOException {
            List<Node> stack = new ArrayList<>();
            StringBuilder text = new StringBuilder();
            while (true) {
                int c = next();
                if (c < 0) {
                    return null;
                }
                if (c != '<') {
                    if (!stack.isEmpty()) {
                        text.append((char) c);
                    }
                    continue;
                }
                Node top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                if (top != null && text.toString().trim().length() > 0) {
                    top.text = text.toString().trim();
                }
                text.setLength(0);
                String tag = readUntil(">");
                if (tag.startsWith("!--")) {
                    if (!tag.endsWith("--")) {
                        readUntil("-->");
                    }
                } else if (tag.startsWith("![CDATA[")) {
                    String value = tag.endsWith("]]") ? tag.substring(8, tag.length() - 2) : tag.substring(8) + ">" + readUntil("]]>");
                    if (top != null) {
                        top.cdata = value.replace("[CDATA_BEGINING]", "<![CDATA[").replace("[CDATA_END]", "]]>");
                    }
                } else if (tag.startsWith("?") || tag.startsWith("!")) {
                    // a header or a declaration
                } else if (tag.startsWith("/")) {
                    if (stack.isEmpty()) {
                        continue;
                    }
                    Node closed = stack.remove(stack.size() - 1);
                    if (stack.isEmpty()) {
                        return closed;
                    }
                } else {
                    boolean empty = tag.endsWith("/");
                    Node n = parseTag(empty ? tag.substring(0, tag.length() - 1) : tag);
                    if (top != null) {
                        top.children.add(n);
                    }
                    if (!empty) {
                        stack.add(n);
                    } else if (top == null) {
                        return n;
                    }
                }
            }
        }

        private static Node parseTag(String tag) {
            int i = 0;
            while (i < tag.length() && !Character.isWhitespace(tag.charAt(i))) {
                i++;
            }
            Node n = new Node(tag.substring(0, i));
            while (true) {
                int eq = tag.indexOf('=', i);
                if (eq < 0) {
                    break;
                }
                int q1 = tag.indexOf('"', eq + 1);
                int q2 = q1 < 0 ? -1 : tag.indexOf('"', q1 + 1);
                if (q2 < 0) {
                    break;
                }
                n.attributes.put(tag.substring(i, eq).trim(), tag.substring(q1 + 1, q2));
                i = q2 + 1;
            }
            return n;
        }
    }
}
