/*
 * Keeps the window's selections map in step with the tree's expansion state. It stores true for a
 * node when the node expands and false when it collapses, and a later event for the same node
 * overwrites the earlier value.
 */
package CVS.workspace;

import java.util.Objects;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeNode;

class TreeExpansionHandler implements TreeExpansionListener {

    final ChangeContractWindow monthPanel;

    TreeExpansionHandler(ChangeContractWindow monthPanel) {
        Objects.requireNonNull(monthPanel);
        this.monthPanel = monthPanel;
    }

    @Override
    public void treeExpanded(TreeExpansionEvent tee) {
        TreeNode node = (TreeNode) tee.getPath().getLastPathComponent();
        this.monthPanel.selections.put(node, true);
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent tee) {
        TreeNode node = (TreeNode) tee.getPath().getLastPathComponent();
        this.monthPanel.selections.put(node, false);
    }
}
