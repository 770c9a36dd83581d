/*
 * Static helpers for Swing trees. They expand or collapse every node, copy a tree of
 * DefaultMutableTreeNode, and collapse or toggle nodes while recording each node's state in a map
 * the caller supplies. They also find or unmark nodes whose user object is a matching
 * SelectableItem. None of them keep state of their own; the map passed to collapseAll and
 * toggleNode is the caller's record of which nodes are open.
 */
package CVS.M.monthchange;

import CVS.M.treefilter.view.SelectableItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeUtils {
    public static void setExpanded(JTree tree, boolean expand) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        setExpandedRecursive(tree, root, expand);
    }

    /**
     * Children are handled before their parent. When collapsing, the root itself is left open so
     * its direct children stay visible.
     */
    public static void setExpandedRecursive(JTree tree, DefaultMutableTreeNode node, boolean expand) {
        for (DefaultMutableTreeNode child : (List<DefaultMutableTreeNode>) childrenList(node)) {
            setExpandedRecursive(tree, child, expand);
        }
        if (!expand && node.isRoot()) {
            return;
        }
        TreePath path = new TreePath(node.getPath());
        if (expand) {
            tree.expandPath(path);
        } else {
            tree.collapsePath(path);
        }
    }

    /**
     * Builds new nodes at every level but reuses the source user objects, so the copy's structure
     * is independent while its data objects are shared with the original.
     */
    public static DefaultMutableTreeNode copyTree(DefaultMutableTreeNode parent) {
        DefaultMutableTreeNode result = new DefaultMutableTreeNode(parent.getUserObject());
        for (DefaultMutableTreeNode child : (List<DefaultMutableTreeNode>) childrenList(parent)) {
            DefaultMutableTreeNode copy = new DefaultMutableTreeNode(child.getUserObject());
            result.add(copy);
            // Leaves are copied without recursing; inner nodes continue through copyChildren.
            if (!child.isLeaf()) {
                copyChildren(child, copy);
            }
        }
        return result;
    }

    public static void copyChildren(DefaultMutableTreeNode parentSrc, DefaultMutableTreeNode parentDst) {
        for (DefaultMutableTreeNode child : (List<DefaultMutableTreeNode>) childrenList(parentSrc)) {
            DefaultMutableTreeNode copy = new DefaultMutableTreeNode(child.getUserObject());
            parentDst.add(copy);
            if (!child.isLeaf()) {
                copyChildren(child, copy);
            }
        }
    }

    /**
     * Takes a snapshot of the node's children as a list.
     */
    public static List childrenList(DefaultMutableTreeNode node) {
        return Collections.list(node.children()).stream()
                .map(dto -> (DefaultMutableTreeNode) dto)
                .collect(Collectors.toList());
    }

    public static void collapseAll(JTree tree, Map treeNodeStates) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        collapseNode(tree, root, treeNodeStates);
    }

    public static void collapseNode(JTree tree, TreeNode node, Map treeNodeStates) {
        if (node == null) {
            return;
        }
        // Each node is marked collapsed in the map before the recursion descends, so every node in
        // the subtree ends up recorded as false.
        tree.collapsePath(new TreePath(node));
        treeNodeStates.put(node, false);
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChildAt(i);
            collapseNode(tree, child, treeNodeStates);
        }
    }

    public static void toggleNode(JTree tree, TreeNode node, Map treeNodeStates) {
        // The state comes from the map, not from the tree; a node missing from the map counts as
        // collapsed, so the first toggle expands it.
        boolean isExpanded = (boolean) treeNodeStates.getOrDefault(node, false);
        if (isExpanded) {
            tree.collapsePath(new TreePath(node));
            treeNodeStates.put(node, false);
        } else {
            tree.expandPath(new TreePath(node));
            treeNodeStates.put(node, true);
        }
    }


    public static TreePath findPath(TreeNode node, Object target) {
        // Searches depth-first, testing the node itself before its children, and returns the first
        // match found; as a side effect it clears that item's selected flag.
        if((node instanceof DefaultMutableTreeNode) && ((DefaultMutableTreeNode)node).getUserObject() instanceof SelectableItem si && si.equals(target)) {
            si.setSelected(false);
            return new TreePath(((DefaultMutableTreeNode) node).getPath());
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChildAt(i);
            TreePath path = findPath(child, target);
            if (path != null) {
                return path;
            }
        }
        return null;
    }

    public static void clearMarks(TreeNode node, Object target) {
        // Unlike findPath, this keeps going after a match and clears the flag on every matching
        // item in the subtree.
        if((node instanceof DefaultMutableTreeNode) && ((DefaultMutableTreeNode)node).getUserObject() instanceof SelectableItem si && si.equals(target)) {
            si.setSelected(false);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            TreeNode child = node.getChildAt(i);
            clearMarks(child, target);
        }
    }


}
