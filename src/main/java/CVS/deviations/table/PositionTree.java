/*
 * Keeps table rows in a grouping tree under a fixed root. To place a row, the code derives a path
 * of labels from some of its columns (buildValues, buildKey), finds the existing groups along that
 * path by label (findNodes), creates the missing group nodes, and adds the row under the deepest
 * one. Which columns form the path depends on the row type: contract fields for positions, care
 * fields for care rows, and extra fields for other orders. attachTo removes a row and prunes
 * groups it leaves empty. When a change may be visible, the TableState is told through
 * setSelected(true) and addLimit(0).
 */
package CVS.deviations.table;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.order.columns.OrderColumn;
import CVS.q.u.v.opm.UpdateType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PositionTree {

    /**
     * Every label path starts here; the root is created once and never replaced.
     */
    private TreeNode2 root;
    /**
     * By default, positions are grouped by contract, then by order number.
     */
    private OrderColumn[] contractFields = new OrderColumn[]{OrderColumn.CONTRACT, OrderColumn.ORDER_NR};
    /**
     * Empty by default, so plain orders get no groups and are added straight under the root.
     */
    private OrderColumn[] extraFields = new OrderColumn[0];
    /**
     * Used for PositionRow, care rows and care order rows, which are grouped by care id.
     */
    private OrderColumn[] careFields = new OrderColumn[]{OrderColumn.CARE_ID};

    public PositionTree() {
        root = new NullOrderItem("root");
    }

    public TreeNode2 getRoot() {
        return root;
    }

    /**
     * Replaces the columns for positions added later; rows already in the tree are not regrouped.
     */
    public void setContractFields(OrderColumn[] columns) {
        this.contractFields = columns;
    }

    public void setExtraFields(OrderColumn[] columns) {
        this.extraFields = columns;
    }

    /**
     * Find the nodes matching these values. Walk down the tree from table
     * root till all values are consumed or no match can be found.
     */
    public TreeNode2[] findNodes(String... values) {
        boolean allNull = values == null || values.length <= 0;
        if (allNull) {
            return null;
        }
        // fill in the nodes, maybe null values
        TreeNode2[] nodes = new TreeNode2[values.length];
        TreeNode2 dad = root;
        for (int i = 0; i < values.length; ++i) {
            TreeNode2 node = dad.getChildByLabel(values[i]);
            if (node == null) {
                return nodes;
            }
            nodes[i] = node;
            dad = node;
        }
        return nodes;
    }

    /**
     * Stops at the first null column and leaves the remaining slots null; populateCare and
     * populatePosition read that as the end of the path.
     */
    public String[] buildValues(TreeNode2 item, OrderColumn... columns) {
        String[] result = new String[columns.length];
        for (int i = 0; i < result.length; ++i) {
            if (columns[i] == null) {
                return result;
            }
            result[i] = buildKey(item, columns[i]);
        }
        return result;
    }

    /**
     * The prefix depends on the row type: care_ for PositionRow and the care rows, ord_ for other
     * OrderItems, pos_ for anything else. Because of the prefix, a position and an order with the
     * same text get different labels. The care types are tested before OrderItem, so an item
     * matching both gets care_. A missing text gives, for example, "ord_N/A".
     */
    public String buildKey(TreeNode2 item, OrderColumn column) {
        String prefix = "";
        if (item instanceof PositionRow) {
            prefix = "care_";
        } else if (item instanceof CareRow) {
            prefix = "care_";
        } else if (item instanceof CareOrderRow) {
            prefix = "care_";
        } else if (item instanceof OrderItem) {
            prefix = "ord_";
        } else {
            prefix = "pos_";
            // Only for a PositionItem's CONTRACT column, and only while the pit-and-electronic
            // offset setting is on, the label comes from the name of the contract returned by
            // applyMode. If there is no contract, the normal column text is used.
            boolean hack = column == OrderColumn.CONTRACT;
            hack = hack && item instanceof PositionItem;
            hack = hack && OrderEntrySettings.getInstance().isPitAndElectronicOffset();
            if (hack) {
                ContractFactory cf = ContractFactory.getInstance();
                Contract contract = null;
                if (item.getContract() != null) {
                    contract = cf.applyMode(item.getContract(), (byte) 0);
                }
                if (contract != null) {
                    String name = contract.getName();
                    return name == null ? prefix + "N/A" : prefix + name;
                }
            }
        }
        String text = item.getText(column);
        return text == null ? prefix + "N/A" : prefix + text;
    }

    /**
     * Picks the grouping columns by row type. PositionRow is tested before PositionItem. Care and
     * care order rows use careFields, and other orders use extraFields. Rows of any other type are
     * ignored. No openKeys are passed, so new groups start collapsed.
     */
    public void populate(TableState state, TreeNode2 parent) {
        if (parent instanceof PositionRow) {
            populateCare(state, null, (PositionRow) parent, careFields);
        } else if (parent instanceof PositionItem) {
            populatePosition(state, null, (PositionItem) parent, contractFields);
        } else if (parent instanceof OrderItem orderItem) {
            if (isGroupNode(orderItem) || isOwnerNode(orderItem)) {
                populateOrder(state, null, (OrderItem) parent, careFields);
            } else {
                populateOrder(state, null, (OrderItem) parent, extraFields);
            }
        }
    }

    /**
     * Same dispatch as above; new groups whose key is in openKeys are created expanded.
     */
    public void populate(TableState state, TreeNode2 parent, HashSet openKeys) {
        if (parent instanceof PositionRow) {
            populateCare(state, openKeys, (PositionRow) parent, careFields);
        } else if (parent instanceof PositionItem) {
            populatePosition(state, openKeys, (PositionItem) parent, contractFields);
        } else if (parent instanceof OrderItem orderItem) {
            if (isGroupNode(orderItem) || isOwnerNode(orderItem)) {
                populateOrder(state, openKeys, orderItem, careFields);
            } else {
                populateOrder(state, openKeys, orderItem, extraFields);
            }
        }
    }

    /**
     * Creates each missing group as a CareGroup named after the row's display name, using its
     * comparator, column and label, then adds the row to the deepest group reached, which is the
     * root when no path was built.
     */
    private void populateCare(TableState state, HashSet openKeys, PositionRow positions, OrderColumn... columns) {
        TreeNode2 dad = root;
        String[] values = buildValues(positions, columns);
        boolean valid = values != null && values.length > 0;
        if (valid) {
            TreeNode2[] nodes = findNodes(values);
            for (int i = 0; i < nodes.length; ++i) {
                // A null value marks the end of the path left by buildValues.
                if (values[i] == null) {
                    break;
                }
                TreeNode2 node = nodes[i];
                if (node == null) {
                    node = new CareGroup(positions.getDisplayName());
                    node.setComparator(positions.getEffectiveComparator());
                    node.setColumn(columns[i]);
                    node.setLabel(values[i]);
                    node.applyToItem(UpdateType.SETTINGS);
                    dad.addChild(node, state);
                    // Expanded state is restored by matching the group's own key against openKeys.
                    boolean shouldExpand = openKeys != null && openKeys.contains(node.getKey());
                    if (shouldExpand) {
                        node.setExpanded(true);
                    }
                    if (state != null && (dad == root || node.isVisible())) {
                        state.setSelected(true);
                    }
                }
                dad = node;
            }
        }
        // add the position to the last group
        dad.addChild(positions, state);
        // Settings are applied again to the group that received the row.
        dad.applyToItem(UpdateType.SETTINGS);
        if (state != null && (dad == root || positions.isVisible())) {
            state.setSelected(true);
        }
        if (state != null) {
            // addLimit(0) is called once per call, after all groups and the row are in place.
            state.addLimit(0);
        }
    }

    /**
     * Example with CONTRACT and ORDER_NR columns: the first position for contract X with order 7
     * gets path [pos_X, pos_7], both groups are created, and the item goes under pos_7. A later
     * position with X and order 8 reuses pos_X and creates only pos_8. This assumes a PositionItem
     * that is none of the care or order types. New PositionGroups take the item's editor and
     * comparator.
     */
    public void populatePosition(TableState state, HashSet openKeys, PositionItem item, OrderColumn... columns) {
        TreeNode2 dad = root;
        String[] values = buildValues(item, columns);
        boolean valid = values != null && values.length > 0;
        if (valid) {
            TreeNode2[] nodes = findNodes(values);
            // populate the groups
            for (int i = 0; i < nodes.length; ++i) {
                if (values[i] == null) {
                    break;
                }
                TreeNode2 node = nodes[i];
                if (node == null) {
                    node = new PositionGroup(columns[i], values[i]);
                    node.setEditor(item.getEditor());
                    node.setComparator(item.getEffectiveComparator());
                    node.applyToItem(UpdateType.SETTINGS);
                    dad.addChild(node, state);
                    boolean shouldExpand = openKeys != null && openKeys.contains(node.getKey());
                    if (shouldExpand) {
                        node.setExpanded(true);
                    }
                    if (state != null && (dad == root || node.isVisible())) {
                        state.setSelected(true);
                    }
                }
                dad = node;
            }
        }
        // add the position to the last group
        dad.addChild(item, state);
        dad.applyToItem(UpdateType.SETTINGS);
        if (state != null && (dad == root || item.isVisible())) {
            state.setSelected(true);
        }
        if (state != null) {
            state.addLimit(0);
        }
    }

    /**
     * Removes the item from its parent. If that leaves the parent empty, the parent is removed
     * from its own parent in turn, and so on upward; the recursion ends at a node with no parent.
     * An empty CareGroup is kept when the removed child was a CareOrderRow. Example: removing the
     * only order in an OrdersGroup also removes the group.
     */
    public void attachTo(TreeNode2 item, TableState state) {
        TreeNode2 parent = item.getParent();
        if (parent != null) {
            parent.removeChild(item);
            // The removal counts as visible only when the parent is expanded or is the root.
            boolean visible = parent.expanded || parent == root;
            visible = visible && state != null;
            if (visible) {
                state.setSelected(true);
            }
            // check for empty group
            if (parent.getChildCount() == 0) {
                boolean protect = false;
                if (parent instanceof CareGroup) {
                    protect = protect || item instanceof CareOrderRow;
                }
                if (!protect) {
                    attachTo(parent, state);
                }
            }
            if (state != null) {
                // addLimit(0) is called at every level that had a parent, including each pruned
                // group.
                state.addLimit(0);
            }
        }
    }

    /**
     * Every slot from findNodes is visited. Care rows and care order rows get a CareGroup named by
     * nodeName, and other orders get an OrdersGroup. The expansion key is the column text followed
     * by the order group id in brackets; with a null group id the suffix is "[-]". Unlike the
     * position paths, settings are not reapplied here.
     */
    public void populateOrder(TableState state, HashSet openKeys, OrderItem item, OrderColumn... columns) {
        TreeNode2 dad = root;
        String[] values = buildValues(item, columns);
        boolean valid = values != null && values.length > 0;
        if (valid) {
            TreeNode2[] nodes = findNodes(values);
            for (int i = 0; i < nodes.length; ++i) {
                TreeNode2 node = nodes[i];
                if (node == null) {
                    if (isGroupNode(item) || isOwnerNode(item)) {
                        node = new CareGroup(nodeName(item));
                    } else {
                        node = new OrdersGroup();
                    }
                    node.setComparator(item.getEffectiveComparator());
                    node.setColumn(columns[i]);
                    node.setLabel(values[i]);
                    dad.addChild(node, state);
                    if (state != null && (dad == root || node.isVisible())) {
                        state.setSelected(true);
                    }
                    if (openKeys != null) {
                        String key = "" + node.getColumn();
                        String gi = item.getOrderGroupId();
                        if (gi == null) {
                            gi = "-";
                        }
                        key += "[" + gi + "]";
                        if (openKeys.contains(key)) {
                            node.setExpanded(true);
                        }
                    }
                }
                dad = node;
            }
        }
        // add the order to the last group
        dad.addChild(item, state);
        if (state != null && (dad == root || item.isVisible())) {
            state.setSelected(true);
        }
        if (state != null) {
            state.addLimit(0);
        }
    }

    /**
     * Depth-first, in child order, so groups themselves are left out.
     */
    public List getLeaves() {
        List result = new ArrayList();
        collectLeaves(root, result, true);
        return result;
    }

    /**
     * With leavesOnly false, each group is added before its children.
     */
    private void collectLeaves(TreeNode2 parent, List subTree, boolean leavesOnly) {
        if (parent == null || subTree == null) {
            return;
        } else if (parent.isLeaf()) {
            subTree.add(parent);
        } else {
            if (!leavesOnly) {
                subTree.add(parent);
            }
            ArrayList children = parent.getChildren();
            if (children != null) {
                for (TreeNode2 node : (ArrayList<TreeNode2>) children) {
                    collectLeaves(node, subTree, leavesOnly);
                }
            }
        }
    }

    /**
     * Care rows and care order rows both use careFields and CareGroup nodes.
     */
    private boolean isGroupNode(OrderItem item) {
        return item instanceof CareRow;
    }

    private boolean isOwnerNode(OrderItem item) {
        return item instanceof CareOrderRow;
    }

    /**
     * A care order row's group is named by its care id, and a care row's group by the result of
     * updateFlags(). Other orders get null, but populateOrder calls this only for those two types.
     */
    private String nodeName(OrderItem item) {
        if (item instanceof CareOrderRow) {
            return ((CareOrderRow) item).getCareId();
        } else if (item instanceof CareRow) {
            return ((CareRow) item).updateFlags();
        } else {
            return null;
        }
    }
}
