/*
 * Renders a JsNode tree as JSON text: toJson starts writeNode at indent 0, which writes a node's
 * entries, then its arrays, recursing into each array element with two more spaces of indent. Each
 * node is written while holding its own monitor, the same lock JsNode's synchronized methods use,
 * so a node cannot change while it is being written. Errors are reported and the text built so far
 * is returned.
 */
package CVS.json;

import CVS.util.ErrorReporter;

import java.util.Iterator;

/**
 * This class handles writing of JSON nodes as JSON text. 
 */
public class JsWriter {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed writer.
     */
    private static volatile JsWriter instance = null;

    public static JsWriter getInstance() {
        if(instance == null) {
            synchronized(JsWriter.class) {
                if(instance == null) {
                    instance = new JsWriter();
                }
            }
        }
        return instance;
    }

    /**
     * Private constructor.
     *
     */
    private JsWriter() {
        super();
    }

    /**
     * Produce the JSON representation (text) of the given node.
     *
     * @param node  The JSON node to be represented as JSON text.
     */
    public String toJson(JsNode node) {
        StringBuilder builder = new StringBuilder();

        try {
            this.writeNode(node, 0, builder);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "JS - represent a node as text");
        }
        return builder.toString();
    }

    /**
     * For a node with a = 1 and an array items holding one node with x = y, the output is
     * {"a":"1", "items":[ followed by a newline, two spaces, {"x":"y"}, another newline and ]};
     * indentation is placed only before a node's opening brace.
     */
    private void writeNode(JsNode node, int indent, StringBuilder builder) {
        synchronized (node) {

            // At first write the indent
            for(int i = 0; i < indent; i++) {
                builder.append(' ');
            }
            builder.append('{');
            try {

                JsEntry entry;
                JsArray array;
                JsNode child;

                boolean flag = false;

                Iterator it = node.entryIterator();

                while(it.hasNext()) {

                    entry = (JsEntry)it.next();
                    if(flag) {
                        builder.append(", ");
                    } else {
                        flag = true;
                    }
                    
                    // Write key
                    builder.append('"');
                    builder.append(entry.getKey());
                    builder.append("\":");

                    // Write value
                    builder.append('"');
                    // Every value is written between quotes, so a number parsed from 2 comes back
                    // out as "2".
                    builder.append(entry.getValue());
                    builder.append('"');
                }


                it = node.arrayIterator();
                if(it != null) {

                    while(it.hasNext()) {

                        array = (JsArray)it.next();
                        if(!flag) {
                            flag = true;
                        } else {
                            builder.append(", ");
                        }

                        // Write key
                        builder.append('"');
                        builder.append(array.getName());
                        builder.append("\":");

                        // Write value
                        builder.append('[');
                        if(array.getNodeCount() > 0) {
                            for(int i = 0; i < array.getNodeCount(); i++) {
                                child = array.getNode(i);
                                if(i > 0) {
                                    builder.append(',');
                                }
                                // Elements are separated by a comma and each begins on its own
                                // line; a newline before the closing bracket is added only when
                                // the array has elements.
                                builder.append('\n');
                                this.writeNode(child, indent + 2, builder);
                            }
                            builder.append('\n');
                        }
                        builder.append(']'); 
                    }
                }

            } catch (Throwable t) {
                // A failure still falls through to the closing brace below, so every brace opened
                // for this node is closed.
                ErrorReporter.report(t, this.getClass(), "JS - represent a node as text");
            } 
            builder.append('}');
        }
    }

}
