package CVS.openpositions;

import CVS.LifecycleObject;

import java.util.HashSet;

/**
 * Keeps state about which nodes are expanded in the tree.
 */
class NodeExpansionState extends LifecycleObject {
    /** List of names of nodes which are expanded */
    private HashSet expandedNames = new HashSet();

    /**
     * Constructor
     */
    public NodeExpansionState() {
    }

    /**
     * Release any resources owned by this instance.
     */
    @Override
    public void release() {
        if(isReleased2()) return;
        clear();
        super.release();
    }

    /**
     * Remove all of the expansion state information.
     */
    public void clear() {
        this.expandedNames.clear();
    }

    /**
     * Return true if the specified node should be expanded.
     */
    public boolean isExpanded(PositionNode node) {
        // Keyed by node name, not object identity, so a rebuilt node with the same name stays
        // expanded.
        return this.expandedNames.contains(node.getName());
    }

    /**
     * Specify whether or not a node should be expanded.
     */
    public void setExpanded(PositionNode node,boolean value) {
        if(value) {
            // Because this is a set, repeated expand or collapse calls have no further effect.
            this.expandedNames.add(node.getName());
        } else {
            this.expandedNames.remove(node.getName());
        }
    }
}
