/*
 * Filters a JTree by the text typed into an editor field. Each edit of the field builds a pruned
 * copy of the original tree and installs it as the model root. The original root is captured once
 * at construction and is the source for every pass, so filtered copies never replace it. An empty
 * filter restores that root and resets expansion through TreeUtils. Otherwise the matching copy is
 * shown fully expanded, or a placeholder root is shown when nothing matches.
 */
package CVS.M.monthchange;

import CVS.ComponentsV2.editors.EditorField;
import CVS.M.treefilter.view.InstrumentItem;

import java.awt.Font;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class TreeFilter {

    /**
     * @return the filterField
     */
    public EditorField getFilterField() {
        return filterField;
    }

    private final JTree tree;
    private final Map expansionState;

    private EditorField filterField;
    private final DefaultMutableTreeNode rootNode;

    public TreeFilter(JTree tree, Map expansionState) {
        this.tree = tree;
        this.expansionState = expansionState;
        // The root is captured before any filtering, so later passes always start from the
        // unfiltered tree. The model root must be a DefaultMutableTreeNode or this cast fails.
        rootNode = (DefaultMutableTreeNode) tree.getModel().getRoot();

        createFilterField();
    }

    private void createFilterField() {
        filterField = new EditorField("filter");
        FilterDocumentListener filterDocListener = new FilterDocumentListener(this);
        filterField.getDocument().addDocumentListener(filterDocListener);
    }

    /**
     * This is non-private because the listener may invoke it.
     */
    final void applyFilter() {
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

        // The filter is trimmed and lowercased so that " ABC " behaves like "abc". The predicates
        // lowercase only the node text, never the term.
        String filter = filterField.getText().trim().toLowerCase();

        // An empty filter reinstalls the original root, collapses everything and toggles the root
        // open again, passing the shared expansion-state map to TreeUtils.
        if (filter.equals("")
                || (filter.length() == 0 && tree.getModel().getRoot() != rootNode)) {
            model.setRoot(rootNode);
            TreeUtils.collapseAll(tree, expansionState);
            TreeUtils.toggleNode(tree, rootNode, expansionState);
        } else {
            // filterNode always returns at least a copy of the root. That copy has no children
            // when nothing matched: the filter "xyz" with no hits gives an empty root, which is
            // replaced by the placeholder node.
            DefaultMutableTreeNode filteredNode = filterNode(filter, rootNode);
            if (filteredNode.getChildCount() == 0) {
                model.setRoot(new DefaultMutableTreeNode("NO ELEMENTS FOUND"));
            } else {
                model.setRoot(filteredNode);
            }
            TreeUtils.setExpanded(tree, true);
        }
    }

    private DefaultMutableTreeNode filterNode(String filter,
            DefaultMutableTreeNode node) {
        BiPredicate<String, String> contains = containsPredicate();

        // One- or two-character filters compare only an InstrumentItem's symbol, exactly and
        // case-insensitively, so "ab" matches the symbol "AB" but not "ABC". Other nodes get an
        // empty symbol and can match only through their descendants. Longer filters match any
        // substring of a node's text. A matching non-root node is copied together with its whole
        // subtree.
        if (filter.length() > 0 & filter.length() < 3) {
            BiPredicate<String, String> equals = equalsPredicate();
            String symbol = "";
            if (node.getUserObject() instanceof InstrumentItem) {
                symbol = ((InstrumentItem) node.getUserObject()).getSymbol();
            }
            if (!node.isRoot() && equals.test(symbol, filter)) {
                return TreeUtils.copyTree(node);
            }
        } else if (!node.isRoot() && contains.test(node.getUserObject().toString(), filter)) {
            return TreeUtils.copyTree(node);
        }

        // The root is always kept so the result still has a root with no matches. A non-root node
        // is created only once one of its children matches, which prunes branches without hits and
        // returns null for them.
        DefaultMutableTreeNode ret = node.isRoot()
                ? new DefaultMutableTreeNode(node.getUserObject())
                : null;

        for (DefaultMutableTreeNode child : (List<DefaultMutableTreeNode>) TreeUtils.childrenList(node)) {
            DefaultMutableTreeNode filteredNode = filterNode(filter, child);
            if (filteredNode != null) {
                if (ret == null) {
                    ret = new DefaultMutableTreeNode(node.getUserObject());
                }
                ret.add(filteredNode);
            }
        }
        return ret;
    }

    private BiPredicate<String, String> containsPredicate() {
        return (text, term) -> text.toLowerCase().contains(term);
    }

    private BiPredicate<String, String> equalsPredicate() {
        return (text, term) -> text.toLowerCase().equals(term);
    }

    public void setFilterFont(Font font) {
        filterField.setFont(font);
    }
}
