/*
 * Models one row of the orders and positions tree: a node holds its parent, ordered children, a
 * label index, its expansion state, and per-column text and tooltip arrays indexed by column
 * width. `insertChild`, `addChild` and `removeChild` keep the parent links, depth, label index and
 * comparator in step. The add and remove paths report positions that don't allow children to every
 * ancestor through the abstract hooks. Recursive helpers expand, collapse, sort, refresh and count
 * the subtree. The three margin updaters climb from a group toward the root, rebuilding each
 * ancestor's margin text from its working children and writing "-" when those children can't be
 * combined.
 */
package CVS.deviations.table;

import CVS.positions.monitor.PositionComparator;
import CVS.q.u.v.opm.UpdateType;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TextStyle;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import app.order.text.OrderStatusHelper;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.Timestamp2;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.order.Side;
import CVS.volatility.TickOffset;
import CVS.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * <p> A node of the orders and positions tree. </p>
 */
@SuppressWarnings("rawtypes")
public abstract class TreeNode2 {
    
    protected TreeNode2 parent;
    protected ArrayList<TreeNode2> children;
    protected String name = "";
    /**
     * When false, insertChild refuses children and addChild also reports the new node to all
     * ancestors as a position.
     */
    protected boolean allowsChildren = true;
    protected boolean expanded;
    protected String label;
    protected OrderColumn column;
    /**
     * Maps label to child, filled by insertChild and emptied by removeChildAt. Created together
     * with the children list.
     */
    protected HashMap childrenByLabel;

    protected TextStyle metrics = new TextStyle();

    /* OPM (Editor) */

    protected OrdersAndPositionsMonitorSettings editor;

    protected boolean enabled;

    /* end OPM */

    protected Object value;

    /**
     * Object's identity hash, captured at construction.
     */
    protected int identityHash = super.hashCode();

    protected int row;

    /**
     * Root-level depth; insertChild sets each inserted child to its parent's depth plus one, so
     * children of a -1 node get 0.
     */
    protected int depth = -1;

    {
        // Runs before either constructor body, giving every node its own text and tooltip arrays
        // with one slot per column.
        texts = OrderColumn.newEmptyRow();
        tooltips = OrderColumn.newEmptyRow();
    }

    public TreeNode2() {
    }

    public TreeNode2(String name) {
        this.name = name;
    }

    /**
     * <p> Returns the label identifying this item among the children of its parent, if any. </p>
     *
     * @return Returns the label.
     */

    public String getLabel() {
        return label;
    }

    /**
     * <p> Set the label identifying this item among the children of its parent. </p>
     *
     * @see #getLabel()
     */

    public void setLabel(String label) {
        this.label = label;
    }

    public OrderColumn getColumn() {
        return column;
    }

    public void setColumn(OrderColumn column) {
        this.column = column;
    }

    /**
     * <p> Set the underlying value of an item. </p>
     */

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * <p> Get the underlying value of an item. </p>
     */

    public Object getValue() {
        return value;
    }

    /**
     * <p> Returns the key under which this item is tracked between layouts. </p>
     */

    public Object getKey() {
        // Nodes are tracked across layouts by their value, so two nodes with equal values count as
        // the same row when the layout restores the selection.
        return value;
    }

    /**
     * Returns this item's parent.
     */

    public TreeNode2 getParent() {
        return parent;
    }

    public void setParent(TreeNode2 parent) {
        this.parent = parent;
    }

    /**
     * True when the given item is this node itself or any of its ancestors; it walks parent links
     * up to the root.
     */
    public boolean isUnder(TreeNode2 item) {
        if (item == null) return false;
        TreeNode2 walk = this;
        do {
            if (walk == item) return true;
        } while ((walk = walk.getParent()) != null);
        return false;
    }

    public int getDepth() {
        return depth;
    }

    public void insertChild(TreeNode2 newChild, int index) {
        // check validity

        if (!allowsChildren) throw new IllegalStateException("node does not allow children");
        if (newChild == null) throw new IllegalArgumentException("new child is null");
        // Adopting this node or one of its ancestors would create a cycle in the tree.
        if (isUnder(newChild)) throw new IllegalArgumentException("new child is an ancestor");

        // now become the parent
        TreeNode2 oldParent = newChild.getParent();
        // Detaching goes through removeChild, so a position moved between groups is first reported
        // as changed to its old ancestors.
        if (oldParent != null) oldParent.removeChild(newChild);
        newChild.setParent(this);
        // Passing the comparator down also re-sorts the new child's own children with it.
        newChild.setComparator(getEffectiveComparator());
        newChild.depth = depth + 1;
        if (children == null) {
            children = new ArrayList<>();
            childrenByLabel = new HashMap();
        }
        // The index comes from the caller; nothing here sorts the list after the insert.
        children.add(index, newChild);

        // index the child by its label (used only by get child by label)
        if (newChild.label != null) childrenByLabel.put(newChild.label, newChild);
    }

    /**
     * Returns the position where the child was inserted, as chosen by getInsertIndex, which by
     * default appends.
     */
    public int addChild(TreeNode2 newChild, TableState proxy) {
        int index = getInsertIndex(newChild);
        insertChild(newChild, index);
        setDirty(proxy);

        // children that don't allow children are also reported to every ancestor
        if (!newChild.allowsChildren) addChildToAncestors(newChild, proxy);
        return index;
    }

    /**
     * Called on the direct parent first and then recursively upward, so onPositionAdded runs
     * bottom up, and each level marks the proxy dirty.
     */
    public void addChildToAncestors(TreeNode2 newChild, TableState proxy) {
        onPositionAdded(newChild);
        setDirty(proxy);
        if (parent != null) parent.addChildToAncestors(newChild, proxy);
    }

    public void removeChildFromAncestors(TreeNode2 oldChild) {
        onPositionChanged(oldChild);
        if (parent != null) parent.removeChildFromAncestors(oldChild);
    }

    /**
     * <p> Removes the given child. A child that doesn't allow children is afterwards reported to this item
     * and every ancestor through onPositionChanged, from the bottom up. </p>
     */

    public void removeChild(TreeNode2 oldChild) {
        if (oldChild == null) throw new IllegalArgumentException("argument is null");
        // Membership is decided by the child's parent link, not by scanning the list.
        if (!hasChild(oldChild)) throw new IllegalArgumentException("argument is not a child");
        removeChildAt(indexOf(oldChild));

        if (!oldChild.allowsChildren) removeChildFromAncestors(oldChild);
    }

    /**
     * Removes without notifying ancestors; removeChild adds that step. It throws
     * IllegalStateException when this node has no children list.
     */
    public void removeChildAt(int index) {
        TreeNode2 child = getChild(index);
        children.remove(index);
        if (child.label != null) childrenByLabel.remove(child.label);
        child.setParent(null);
    }

    public void removeAllChildren() {
        // Walks from the end so the remaining indices stay valid as children are removed.
        for (int i = getChildCount() - 1; i >= 0; i--)
            removeChildAt(i);
    }

    public boolean hasChild(TreeNode2 item) {
        return item == null ? false : getChildCount() == 0 ? false : item.getParent() == this;
    }

    public TreeNode2 getChild(int childIndex) {
        if (!allowsChildren || children == null) throw new IllegalStateException("This item doesn't have any children");
        return children.get(childIndex);
    }

    public TreeNode2 getChildByLabel(String label) {
        if (childrenByLabel == null || label == null)
            return null;
        return (TreeNode2) childrenByLabel.get(label);
    }

    public int getChildCount() {
        if (children == null) return 0;
        return children.size();
    }

    public int indexOf(TreeNode2 item) {
        if (item == null) throw new IllegalArgumentException("argument is null");
        // Returns -1 when the item's parent is not this node; otherwise it finds the index by
        // identity.
        if (!hasChild(item)) return -1;
        return indexOfChild(item);
    }

    public int indexOfChild(TreeNode2 item) {
        for (int i = 0; i < children.size(); i++)
            if (children.get(i) == item)
                return i;
        return -1;
    }

    /**
     * Synchronized on the node, so an expand or collapse from another thread is seen by the thread
     * that runs a layout flush.
     */
    public synchronized boolean isExpanded() {
        return expanded;
    }

    public synchronized void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void expandAll() {
        // Only nodes that currently have children are expanded; leaves and empty groups keep their
        // state.
        if (isLeaf()) return;
        setExpanded(true);
        for (int i = 0; i < children.size(); i++)
            (children.get(i)).expandAll();
    }

    public void expandColumn(OrderColumn column) {
        if (isLeaf()) return;
        // A node matches only when its grouping column is the same object as the argument. The
        // recursion continues through every child with children, whether it matched or not.
        if (column == this.column) setExpanded(true);
        for (int i = 0; i < children.size(); i++)
            (children.get(i)).expandColumn(column);
    }

    public void collapseColumn(OrderColumn column) {
        if (isLeaf()) return;
        if (column == this.column) setExpanded(false);
        for (int i = 0; i < children.size(); i++)
            (children.get(i)).collapseColumn(column);
    }

    public boolean isLeaf() {
        return getChildCount() == 0;
    }

    @Override
    public String toString() {
        return name;
    }

    public ArrayList getChildren() {
        return children;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /**
     * <p> An item is visible if all its parents are expanded. </p>
     */

    public boolean isVisible() {
        // The root, which has no parent, is not visible.
        TreeNode2 walk = getParent();
        if (walk == null) return false;

        // children of the root are always visible
        if (walk.getParent() == null) return true;

        // For deeper items the loop checks every ancestor, the root included.
        while (walk != null) {
            if (!walk.isExpanded()) return false;
            walk = walk.getParent();
        }
        return true;
    }

    /**
     * Get the metrics used to render the text associated with this item.
     */

    public TextStyle getMetrics() {
        return metrics;
    }

    /* OPM */

    public void setEditor(OrdersAndPositionsMonitorSettings editor) {
        this.editor = editor;
    }

    public OrdersAndPositionsMonitorSettings getEditor() {
        return editor;
    }

    /**
     * Returns true if the item is enabled, doesn't matter whether any parent or not, false otherwise.
     */

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables/disables the item, regardless of its parent.
     */

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /* end OPM */

    public void applyToTree(UpdateType refresher) {
        // Post-order: all descendants are refreshed before this node, so a group sees its
        // children's new values.
        if (!isLeaf())
            for (int i = 0; i < children.size(); i++)
                (children.get(i)).applyToTree(refresher);
        applyToItem(refresher);
    }

    public abstract Object getCellValue(OrderColumn column);

    public abstract void applyToItem(UpdateType refresher);

    public abstract Side getSide();

    public abstract double getLastTickValue();

    public abstract double getSettlementValue();

    public abstract Contract getContract();

    public abstract boolean hasFuturesPosition();

    public abstract boolean hasStocksPosition();

    public abstract NetPosition getCommonGroup();

    public abstract double getAveragePrice();

    public abstract Timestamp2 getOrderDate();

    public abstract Timestamp2 getLastFillDate();

    public abstract Timestamp2 getFirstFillDate();

    public abstract int getAbsoluteQuantity();

    public abstract int getOutrightQuantity();

    public abstract int getSpreadQuantity();

    public abstract int getTotalQuantity();

    public abstract double getStrike();

    public abstract double getFuturesProfitLoss();

    public abstract double getOptionsProfitLoss();

    public abstract double getStocksProfitLoss();

    public abstract double getTodayProfitLoss();

    public abstract double getOptionValue();

    public abstract double getStockValue();

    public abstract void onPositionAdded(TreeNode2 newChild);

    public abstract void onPositionChanged(TreeNode2 oldChild);

    public double getDefaultValue() {return 0;}

    public double getPriceFor(TickOffset offset) {return Double.NaN;}

    public double getSpreadFor(TickOffset offset) {return Double.NaN;}

    public double getAmountFor(TickOffset offset) { return Double.NaN; }

    public int getPrecisionFor(TickOffset offset) {return 0;}

    /**
     * Returns 0 for every pair, and Collections.sort is stable, so sorting with it keeps the
     * current order.
     */
    private static final ZeroComparator defaultComparator = new ZeroComparator();
    private PositionComparator comparator;
    protected Object[] texts;
    protected Object[] tooltips;

    /**
     * Sets the comparator and immediately re-sorts the direct children with it; grandchildren are
     * not re-sorted here.
     */
    public void setComparator(PositionComparator comparator) {
        this.comparator = comparator;
        if (children != null) Collections.sort(children, comparator);
    }

    public int getInsertIndex(TreeNode2 newChild) {
        // With no children the new child goes first; otherwise subclasses decide through
        // getAppendIndex.
        if (children == null) return 0;
        if (children.size() == 0) return 0;
        return getAppendIndex(newChild);
    }

    /**
     * Derived classes may override this function to reorder children when a new child is added or existent
     * children change, the default behavior appends a new child to the end of the list.
     */

    public int getAppendIndex(TreeNode2 newChild) {
        return children.size();
    }

    /**
     * Sort all child items of this item and recursively every child of those.
     */

    public void sortChildren() {
        // Each level is sorted with its own comparator, or with the zero comparator when none has
        // been set.
        if (children != null) {
            Collections.sort(children, getEffectiveComparator());
            for (int i = 0; i < children.size(); i++)
                (children.get(i)).sortChildren();
        }
    }

    /**
     * Signal the table that its data has changed.
     */

    public void setDirty(TableState proxy) {
        // A null proxy is ignored, so the tree can be built without a table.
        if (proxy != null) {
            proxy.setActive(true);
            proxy.setSelected(true);
        }
    }

    public PositionComparator getEffectiveComparator() {
        if (comparator == null) return defaultComparator;
        return comparator;
    }

    /**
     * Only PositionGroup nodes are descended into; every other node, even one with children, is
     * added as one leaf. Failures are reported and leave the result partly filled.
     */
    public static void addLeavesTo(TreeNode2 item, ObjectList result) {
        try {
            if (item instanceof PositionGroup) {
                PositionGroup group = (PositionGroup) item;
                result.ensureCapacity(result.size() + group.getChildCount());
                for (TreeNode2 child : group.children) addLeavesTo(child, result);
            } else {
                result.add(item);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, TreeNode2.class, "OPM - add leafs to vector");
        }
    }

    /**
     * Counts the same nodes that addLeavesTo collects. For example, a group holding two positions
     * and a subgroup of three positions gives 5.
     */
    public static int countLeaves(TreeNode2 item) {
        int sum = 0;
        try {
            if (item instanceof PositionGroup) {
                PositionGroup group = (PositionGroup) item;
                for (TreeNode2 child : group.children) sum += countLeaves(child);
            } else {
                sum++;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, TreeNode2.class, "OPM - add leafs to vector");
        }
        return sum;
    }

    public void updateOutrightMarginForAncestors()
    {
        // flag

        if (!getEditor().isShowOutrightMargins()) return;

        // fire

        TreeNode2 item = ( ( (this instanceof PositionGroup) || (this instanceof OrdersGroup) ) ? this : getParent() );

        try {

            // Climbs one level per pass and stops at the top, at a null order item, or at a node
            // with no children.
            while ( ( item != null ) && ! ( item instanceof NullOrderItem ) && ( item.getChildCount() > 0 ) ) {

                // init

                String lastText = "-";
                Contract lastContract = null;

                // update

                for (TreeNode2 child : ((ArrayList<TreeNode2>) item.getChildren())) {

                    // skip orders that are not working

                    if (child instanceof OrderItem) {
                        // Only working orders count; positions and groups are always included.
                        if (!OrderStatusHelper.isWorking(((OrderItem) child).getOrder())) continue;
                    }

                    // margin

                    String text = child.getText(OrderColumn.OUTRIGHT_MARGINS);
                    // A counted child with no margin text makes this level "-" and ends the climb,
                    // so higher ancestors keep their old text.
                    if (text == null) {
                        item.setText(OrderColumn.OUTRIGHT_MARGINS, "-");
                        return;
                    }

                    // contract

                    if (lastContract == null) {
                        lastContract = child.getContract();
                    } else {
                        // Children on different contracts can't share one outright margin, so the
                        // level becomes "-" and the climb stops.
                        if (!lastContract.equals(child.getContract())) {
                            item.setText(OrderColumn.OUTRIGHT_MARGINS, "-");
                            return;
                        }
                    }

                    // the last child's text is used

                    lastText = text;
                }

                // Every counted child has the same contract, so the last one's text stands for the
                // group. If all children were skipped, the text stays "-".
                item.setText(OrderColumn.OUTRIGHT_MARGINS, lastText);
                item = item.getParent();

                // stop below the null order item

                if (item instanceof NullOrderItem) return;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - TreeItem: updateOutrightMarginForAncestors");
        }
    }

    public void updateTotalOutrightMarginForAncestors()
    {
        // flag

        if (!getEditor().isShowTotalOutrightMargins()) return;

        // fire

        TreeNode2 item = ( ( (this instanceof PositionGroup) || (this instanceof OrdersGroup) ) ? this : getParent() );

        try {

            while ( ( item != null ) && ! ( item instanceof NullOrderItem ) && ( item.getChildCount() > 0 ) ) {

                // init

                CurrencyCode lastCurrency = null;
                Contract lastContract = null;

                double totalSum = 0, sellSum = 0;
                // Counts one for the first counted child and one more for each later child whose
                // non-null contract differs from that first child's contract.
                int totalSize = 0;

                boolean empty = true;

                // update

                for (TreeNode2 child : ((ArrayList<TreeNode2>) item.getChildren())) {

                    // skip orders that are not working

                    if (child instanceof OrderItem) {
                        if (!OrderStatusHelper.isWorking(((OrderItem) child).getOrder())) continue;
                    }

                    // margin

                    String text = child.getText(OrderColumn.TOTAL_OUTRIGHT_MARGINS);
                    if (text == null) {
                        item.setText(OrderColumn.TOTAL_OUTRIGHT_MARGINS, "-");
                        return;
                    }

                    // currency

                    if (lastCurrency == null) lastCurrency = Money.findCurrencyByText(text);
                    // All amounts must share the first child's currency; a mismatch makes this
                    // level "-" and stops the climb.
                    if (lastCurrency != Money.findCurrencyByText(text)) {
                        item.setText(OrderColumn.TOTAL_OUTRIGHT_MARGINS, "-");
                        return;
                    }

                    // amount

                    double amount = Money.parseAmount(text);
                    if (Double.isNaN(amount)) {
                        item.setText(OrderColumn.TOTAL_OUTRIGHT_MARGINS, "-");
                        return;
                    }

                    // contract

                    if (lastContract == null) {
                        lastContract = child.getContract();
                        totalSize++;
                    } else {
                        if ((child.getContract() != null) && !lastContract.equals(child.getContract())) {
                            totalSize++;
                        }
                    }

                    empty = false;

                    // sell or buy

                    int sign = 1;

                    // While only one contract has been seen, sells offset buys and are also
                    // totalled in sellSum.
                    if ((totalSize == 1) && (child.getSide() == Side.SELL)) {
                        sign = -1;
                        sellSum += amount;
                    }

                    // position margin

                    totalSum += sign * amount;
                }

                // with more than one contract the sells subtracted above count positively

                if (totalSize != 1) totalSum += (2 * sellSum);

                // text

                if (!empty) {
                    // The magnitude is shown, so a group whose sells exceed its buys still shows a
                    // positive margin.
                    double itemMargin = Math.abs(totalSum);
                    String itemText = new Money(lastCurrency, 1).format(itemMargin);
                    item.setText(OrderColumn.TOTAL_OUTRIGHT_MARGINS, itemText);
                } else {
                    item.setText(OrderColumn.TOTAL_OUTRIGHT_MARGINS, "-");
                }

                item = item.getParent();

                // stop below the null order item

                if (item instanceof NullOrderItem) return;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - TreeItem: updateTotalOutrightMarginForAncestors");
        }
    }

    public void updateGrossTotalOutrightMarginForAncestors()
    {
        // flag

        if ( ! getEditor().isShowGrossTotalOutrightMargins()) return;

        // fire

        TreeNode2 item = ( ( (this instanceof PositionGroup) || (this instanceof OrdersGroup) ) ? this : getParent() );

        try {

            while ( ( item != null ) && ! ( item instanceof NullOrderItem ) && ( item.getChildCount() > 0 ) ) {

                // init

                CurrencyCode lastCurrency = null;
                // Unlike the total margin, the gross margin is the plain sum of all counted
                // children's amounts, with no netting by side or contract.
                double totalSum = 0;
                boolean empty = true;

                // update

                for (TreeNode2 child : ((ArrayList<TreeNode2>) item.getChildren())) {

                    // skip orders that are not working

                    if (child instanceof OrderItem) {
                        if (!OrderStatusHelper.isWorking(((OrderItem) child).getOrder())) continue;
                    }

                    // margin

                    String text = child.getText(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS);
                    if (text == null) {
                        item.setText(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS, "-");
                        return;
                    }

                    // currency

                    if (lastCurrency == null) lastCurrency = Money.findCurrencyByText(text);
                    if (lastCurrency != Money.findCurrencyByText(text)) {
                        item.setText(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS, "-");
                        return;
                    }

                    // amount

                    double amount = Money.parseAmount(text);
                    if (Double.isNaN(amount)) {
                        item.setText(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS, "-");
                        return;
                    }

                    empty = false;

                    // position margin

                    totalSum += amount;
                }

                // text

                if (!empty) {
                    // Formatted in the currency of the first counted child, which every other
                    // child matched.
                    String itemText = new Money(lastCurrency, 1).format(totalSum);
                    item.setText(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS, itemText);
                } else {
                    item.setText(OrderColumn.GROSS_TOTAL_OUTRIGHT_MARGINS, "-");
                }

                item = item.getParent();

                // stop below the null order item

                if (item instanceof NullOrderItem) return;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - TreeItem: updateGrossTotalOutrightMarginForAncestors");
        }
    }

    /**
     * <p> Returns the text stored for the given column, or null if there is none. </p>
     */

    public String getText(OrderColumn column) {
        assert column != null;
        // Slots are indexed by the column's width value. A stored object that isn't a string is
        // shown through toString.
        Object result = texts[column.getWidth()];
        if (result == null) return null;
        return result.toString();
    }

    public void setText(OrderColumn column, Object text) {
        texts[column.getWidth()] = text;
    }

    /** True when this row's contract is an option. */
    public boolean isOption() {
        return ContractFactory.getInstance().isOption(getContract());
    }

    /** True when this row holds a stocks position. */
    public boolean isStocks() {
        return hasStocksPosition();
    }

    /** The option value text of the ancestor (or this row) grouped by the given column, or null. */
    public String getOptionValue(OrderColumn group) {
        // Walks from this node up to the root and returns the option value text of the first node
        // grouped by that exact column object.
        for (TreeNode2 node = this; node != null; node = node.getParent()) {
            if (node.getColumn() == group) {
                return node.getText(OrderColumn.OPTION_VALUE);
            }
        }
        return null;
    }

    /** A copy of the list of child rows, for a snapshot of the table. */
    public ArrayList copyValues() {
        // A new list holding the same child nodes, so a caller can change the list without
        // changing the tree; without children it is empty rather than null.
        return children == null ? new ArrayList() : new ArrayList(children);
    }

    public String getTooltip(OrderColumn column) {
        String result = null;
        try {
            Object text = tooltips[column.getWidth()];
            if (text != null) {
                // A slot holds either a TooltipSource, which builds the text when asked, or a
                // plain object shown through toString. Any failure is reported and null is
                // returned.
                if (text instanceof TooltipSource) {
                    result = ((TooltipSource) text).getText();
                } else {
                    result = text.toString();
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - get tooltip for: " + column);
        }
        return result;
    }

    public TooltipSource getTooltipBuilder(OrderColumn column) {
        TooltipSource result = null;
        try {
            Object text = tooltips[column.getWidth()];
            // Plain text tooltips are not builders, so they give null here.
            if ((text != null) && (text instanceof TooltipSource)) result = (TooltipSource) text;
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - get tooltip builder for: " + column);
        }
        return result;
    }

    public void setTooltipBuilder(TooltipSource tooltip, OrderColumn column) {
        try {
            // Shares the slot with plain tooltips, so a builder replaces any text stored for that
            // column.
            tooltips[column.getWidth()] = tooltip;
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - set tooltip builder for: " + column);
        }
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void applyPriceFormat(Money money) {
    }

}
