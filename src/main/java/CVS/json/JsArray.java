package CVS.json;

import java.util.Objects;
import java.util.Vector;

/**
 * This class represents a JSON array containing 0..n other JSON nodes.
 */
public class JsArray {

    private boolean released;
    private String name;
    private Vector nodes;
    /**
     * Node whose cached text addNode clears, so the owner's toString reflects appended elements.
     */
    final JsNode owner;

    /**
     * Construct a JSON array.
     *
     * @param owner  The instance which owns the array, usually a JSON root node instance.
     * @param name  The name of the array.
     */
    JsArray(JsNode owner, String name) {
        Objects.requireNonNull(owner);

        this.owner = owner;
        this.name = name;

    }

    /**
     * Release all resources.
     */
    final void release() {
        // Only drops references. The contained nodes are released by the owning JsNode.
        if(this.released) {
            return;
        }
        this.released = true;

        if(this.nodes != null) {
            this.nodes.removeAllElements();
            this.nodes = null;
        }
    }

    /**
     * Get the name of this array.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Append a node to this array.
     */
    public void addNode(JsNode node) {
        // Appends after release are ignored.
        if(this.released) {
            return;
        }
        if(this.nodes == null) {
            // The list is created on the first append, so an unused array holds no list.
            this.nodes = new Vector(2);
        }
        this.nodes.addElement(node);
        this.owner.clearCachedText();
    }

    /**
     * Get the number of nodes in this array.
     */
    public int getNodeCount() {
        return this.nodes == null ? 0 : this.nodes.size(); 
    }

    /**
     * Get a child node at the requested index location.
     *
     * @param index  The zero-based node index.
     */
    public JsNode getNode(int index) {
        // Returns null if nothing was ever added. Otherwise an index outside 0..getNodeCount()-1
        // throws from elementAt.
        return this.nodes == null ? null : (JsNode)this.nodes.elementAt(index);
    }
}
