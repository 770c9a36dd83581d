/*
 * Marks the InstrumentItem behind a newly selected tree node as selected. The window argument is
 * only checked for null and is not kept.
 */
package CVS.workspace;

import CVS.M.treefilter.view.InstrumentItem;

import java.util.Objects;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

class TreeSelectionHandler implements TreeSelectionListener {
    TreeSelectionHandler(ChangeContractWindow monthPanel) {
        Objects.requireNonNull(monthPanel);
    }
    @Override
    public void valueChanged(TreeSelectionEvent tse) {
        DefaultMutableTreeNode leaf
                = (DefaultMutableTreeNode) tse.getPath().getLastPathComponent();
        if (leaf == null) {
            return;
        }
        Object userObject = leaf.getUserObject();
        // Nodes whose user object is not an InstrumentItem are ignored, and nothing here clears
        // the flag when the selection moves elsewhere.
        if (userObject instanceof InstrumentItem) {
            ((InstrumentItem) userObject).setSelected(true);
        }
    }

}
