package CVS.M.monthchange;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.M.treefilter.view.SelectableItem;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The search that the Change Contract window selects and scrolls to after a change is removed.
 */
class TreeUtilsTest {

    @Test
    void theFoundPathRunsFromTheRootToTheInstrument() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Contracts");
        DefaultMutableTreeNode exchange = new DefaultMutableTreeNode(new SelectableItem("CME", "CME"));
        DefaultMutableTreeNode instrument = new DefaultMutableTreeNode(new SelectableItem("ES", "ES"));
        root.add(exchange);
        exchange.add(instrument);
        JTree tree = new JTree(root);

        TreePath path = TreeUtils.findPath(root, new SelectableItem("ES", "ES"));
        tree.setSelectionPath(path);
        assertEquals(new TreePath(new Object[] { root, exchange, instrument }), tree.getSelectionPath());
    }
}
