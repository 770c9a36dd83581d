package CVS.json;

import java.util.Objects;

/**
 * This class represents a single entry within a JSON node, representing
 * an attribute/value pair.
 */
public class JsEntry {

    String key;
    /**
     * Set by JsNode.putValue right after construction. Inside a node it is never null, because
     * putValue removes the entry instead of storing null.
     */
    String value;

    /**
     * Construct a new entry within a parent JSON node.
     *
     * @param parent  The parent node.
     * @param key  The unique attribute key.
     */
    JsEntry(JsNode parent, String key) {
        // The parent is only checked for null and is not kept.
        Objects.requireNonNull(parent);

        this.key = key;
    }

    /**
     * Get the key of this entry.
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Get the value of this entry.
     * The value may be <code>null</code>.
     */
    public String getValue() {
        return this.value;
    }

}
