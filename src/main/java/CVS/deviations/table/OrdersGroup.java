/*
 * Summarises a group of order rows as one tree node: it totals quantities, merges each text column
 * across its children and copies price and profit/loss columns from the first child. applyToItem
 * picks the update path: LAST_TICK only refreshes prices and P/L from the first child,
 * ESTIMATED_PRICE only recomputes the averaged estimate, and every other update type runs the full
 * recalculateTotals pass. That pass writes the node's cell texts and its name, and equals,
 * hashCode and getKey all read that name. The firstMerge field is shared between recalculateTotals
 * and mergeField. A group whose string form is "[-]" is handled in summary mode, where only
 * working orders drive totals and price columns.
 */
package CVS.deviations.table;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.order.columns.OrderColumn;
import CVS.q.u.v.opm.UpdateType;
import CVS.order.entry3.OrderStatus;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;

import java.util.Objects;

import static CVS.order.columns.OrderColumn.*;

public class OrdersGroup extends TreeNode2 {

    /**
     * Rebuilt from zero on every recalculateTotals pass; the getters return the values from the
     * most recent pass.
     */
    private int totalQuantity, outrightQuantity, spreadQuantity;
    /**
     * True only while the first child of a pass is merged, so mergeField overwrites stale text
     * instead of comparing against it.
     */
    private boolean firstMerge;

    public OrdersGroup() {
    }

    @Override
    public void applyToItem(UpdateType type) {
        switch (type) {
            case LAST_TICK:
                updateFromFirst();
                break;
            case ESTIMATED_PRICE:
                calculateEstimation();
                break;
            default:
                recalculateTotals();
                break;
        }
    }

    @Override
    public Object getCellValue(OrderColumn column) {
        return null;
    }

    @Override
    public Side getSide() {
        // Takes the side from the first child only, so callers must ensure the group has at least
        // one child; unlike getContract there is no empty check here.
        return children.get(0).getSide();
    }

    @Override
    public Contract getContract() {
        // Returning null lets the quantity formatting and estimated-price code below fall back to
        // their contract-less paths for an empty group.
        if (children.isEmpty()) {
            return null;
        }
        return children.get(0).getContract();
    }

    @Override
    public double getLastTickValue() {
        return children.get(0).getLastTickValue();
    }

    @Override
    public double getSettlementValue() {
        return children.get(0).getSettlementValue();
    }

    @Override
    public NetPosition getCommonGroup() {
        return children.get(0).getCommonGroup();
    }

    @Override
    public double getAveragePrice() {
        return children.get(0).getAveragePrice();
    }

    @Override
    public boolean hasFuturesPosition() {
        return children.get(0).hasFuturesPosition();
    }

    @Override
    public boolean hasStocksPosition() {
        return children.get(0).hasStocksPosition();
    }

    @Override
    public void onPositionAdded(TreeNode2 item) {
        recalculateTotals();
    }

    @Override
    public void onPositionChanged(TreeNode2 item) {
        recalculateTotals();
    }

    @Override
    public Timestamp2 getOrderDate() {
        return children.get(0).getOrderDate();
    }

    @Override
    public Timestamp2 getFirstFillDate() {
        return children.get(0).getFirstFillDate();
    }

    @Override
    public double getFuturesProfitLoss() {
        return children.get(0).getFuturesProfitLoss();
    }

    @Override
    public double getOptionsProfitLoss() {
        return children.get(0).getOptionsProfitLoss();
    }

    @Override
    public double getStocksProfitLoss() {
        return children.get(0).getStocksProfitLoss();
    }

    @Override
    public double getTodayProfitLoss() {
        return children.get(0).getTodayProfitLoss();
    }

    @Override
    public double getOptionValue() {
        return children.get(0).getOptionValue();
    }

    @Override
    public double getStockValue() {
        return children.get(0).getStockValue();
    }

    @Override
    public int getTotalQuantity() {
        return totalQuantity;
    }

    @Override
    public int getOutrightQuantity() {
        return outrightQuantity;
    }

    @Override
    public int getSpreadQuantity() {
        return spreadQuantity;
    }

    @Override
    public int getAbsoluteQuantity() {
        // Absolute quantity is not aggregated at group level and is always reported as zero.
        return 0;
    }

    @Override
    public double getStrike() {
        return children.get(0).getStrike();
    }

    @Override
    public Timestamp2 getLastFillDate() {
        return null;
    }

    private void recalculateTotals() {
        // Colours are taken from the editor before the totals are rebuilt, and only when an editor
        // is attached.
        if (editor != null) {
            metrics.setForeground(editor.getColor(true, this));
            metrics.setBackground(editor.getColor(false, this));
        }

        totalQuantity = 0;
        outrightQuantity = 0;
        spreadQuantity = 0;

        int filledQty = 0;

        int contractCount = 0;
        int orderCount = 0;
        OrderItem firstItem = null;
        Contract firstContract = null;
        // Summary mode is recomputed on each pass from the node's string form.
        boolean summary = toString().equals("[-]");
        firstMerge = true;

        for (int i = 0; i < children.size(); i++) {
            TreeNode2 child = children.get(i);
            // Children that fail the check add nothing to the totals, the counts or the merged
            // text.
            if (!OrderStatus.check(getClass(), child instanceof OrderItem, "Non-Order item in Orders Group")) {
                continue;
            }
            final OrderItem item = (OrderItem) child;
            CVSOrder order = item.getOrder();
            boolean working = OrderStatusHelper.isWorking(order);
            // Read as !summary || (working && contract != null): a normal group sums every order,
            // while a summary group sums only working orders that have a contract.
            if (!summary || working && order.getContract() != null) {
                totalQuantity += item.getTotalQuantity();
                filledQty += item.getOrder().getFilledQty();
                outrightQuantity += item.getOutrightQuantity();
                spreadQuantity += item.getSpreadQuantity();
            }
            // Counts working orders and contract changes; contractCount stays 1 only when every
            // working order has the first one's contract. For contracts A, B, B the count reaches
            // 3, not 2.
            if (summary && working) {
                if (++orderCount == 1) {
                    firstItem = item;
                    firstContract = (order.getContract());
                    contractCount++;
                } else if (orderCount > 1) {
                    if (firstContract == null) {
                        firstContract = (order.getContract());
                        contractCount++;
                    } else if (!firstContract.equals(item.getContract()))
                    {
                        contractCount++;
                    }
                }
            }

            // The first merged child replaces the group's text from earlier passes, so a column
            // shows "[Summary]" only while the current children disagree.
            mergeField(ACCOUNT_NR, item);
            mergeField(ACCOUNT_NAME, item);
            mergeField(CANCEL_NR, item);
            mergeField(CONTRACT, item);
            mergeField(CONTRACT_DESCRIPTION, item);
            mergeField(PRODUCT, item);
            mergeField(EXCHANGE, item);
            mergeField(ENTERED_BY, item);
            mergeField(CANCELED_BY, item);
            mergeField(EXCHANGE_ID, item);
            mergeField(EXCHANGE_ORDER_ID, item);
            mergeField(FUTURES_PROFIT_LOSS, item);
            mergeField(GOOD_TILL_DATE, item);
            mergeField(LIFETIME, item);
            mergeField(LIMIT, item);
            mergeField(CURRENCY, item);
            mergeField(OPTIONS_PROFIT_LOSS, item);
            mergeField(STOCKS_PROFIT_LOSS, item);
            mergeField(TODAY_PROFIT_LOSS, item);
            mergeField(ORDER_DATE, item);
            mergeField(TIME, item);
            mergeField(ORDER_TYPE, item);
            mergeField(SIDE, item);
            mergeField(SALES_CODE, item);
            mergeField(STRIKE, item);
            mergeField(SESSION, item);
            mergeField(STATUS, item);
            mergeField(REPORT_FILL, item);
            mergeField(ORDER_NR, item);
            mergeField(ORDER_GROUP_ID, item);
            mergeField(PROXIMITY, item);
            mergeField(SPECIAL_INSTRUCTIONS, item);
            mergeField(CHAIN, item);
            mergeField(SECONDARY_ORDER_NR, item);
            mergeField(ORDER_LIST_ID, item);
            mergeField(ORDER_CONTIGENCY_ID, item);
            mergeField(EXPIRATION_DATE, item);
            mergeField(OPTION_VALUE, item);
            mergeField(STOCKS_VALUE, item);
            mergeField(GIVEUP_ACCOUNT, item);
            mergeField(GIVEUP_FIRM, item);
            mergeField(CONTRA_FIRM, item);
            mergeField(CONTRA_ACCOUNT, item);
            mergeField(CONTRACT_NR, item);
            mergeField(INITIAL_ORDER_PRICE, item);
            mergeField(CONTRACT_MONTH, item);
            mergeField(QUOTED_INSTRUMENT, item);
            mergeField(SHORT_INSTRUMENT, item);
            mergeField(ORDER_CHAIN_ID, item);
            mergeField(MID_MARKET_MARK, item);
            mergeField(CARE_ID, item);
            mergeField(ORDER_SOURCE, item);
            // Cleared after the first child so that later children are compared with the first
            // child's text.
            firstMerge = false;
        }

        // s is the group's own text in its grouping column, or "-" when that cell is empty; it
        // becomes the bracketed label.
        String s = getText(column) != null ? getText(column) : "-";

        // Overwrites the ORDER_NR text merged above with the bracketed label, which is also stored
        // as name for equality and keys.
        setText(OrderColumn.ORDER_NR, "[" + s + "]");
        // Only the total quantity is shown as a magnitude; the filled, outright and spread totals
        // are formatted signed.
        setText(OrderColumn.QUANTITY, OrderEntryUtilities.formatQty(getContract(), Math.abs(totalQuantity)));
        setText(FILLED_QTY, OrderEntryUtilities.formatQty(getContract(), filledQty));
        setText(OUTRIGHT_QTY, OrderEntryUtilities.formatQty(getContract(), outrightQuantity));
        setText(SPREAD_QTY, OrderEntryUtilities.formatQty(getContract(), spreadQuantity));

        name = "[" + s + "]";

        // Ancestor margins are refreshed after this group's totals are final.
        updateOutrightMarginForAncestors();
        updateTotalOutrightMarginForAncestors();
        updateGrossTotalOutrightMarginForAncestors();

        // An empty group keeps its previous price and P/L texts.
        if (!children.isEmpty()) {
            TreeNode2 first = children.get(0);

            applyProfitLoss(first);

            if (!summary) {
                copyField(PRICE, first);
                copyField(LAST_TICK, first);
                copyField(SETTLEMENT, first);
            } else {
                // In summary mode this can replace the quantity texts just written with "-" when
                // the working orders span more than one contract.
                applySummaryFields(firstItem, orderCount, contractCount);
            }
        }

        // The estimate runs last so it sees the contract of the current first child.
        calculateEstimation();
    }

    /**
     * Refreshes only P/L and price columns; totals and merged text are left unchanged.
     */
    private void updateFromFirst() {
        if (children.isEmpty()) {
            return;
        }
        TreeNode2 first = children.get(0);

        applyProfitLoss(first);
        applyPriceFields(first);
    }

    private void applyProfitLoss(TreeNode2 n) {
        copyField(OPTIONS_PROFIT_LOSS, n);
        copyField(STOCKS_PROFIT_LOSS, n);
        copyField(FUTURES_PROFIT_LOSS, n);
        copyField(TODAY_PROFIT_LOSS, n);
    }

    /**
     * Uses the same summary rules as recalculateTotals, but it does not require a contract when
     * counting working orders.
     */
    private void applyPriceFields(TreeNode2 n) {
        if (!toString().equals("[-]")) {
            copyField(PRICE, n);
            copyField(LAST_TICK, n);
            copyField(SETTLEMENT, n);
            return;
        }
        int contractCount = 0;
        int orderCount = 0;
        OrderItem firstItem = null;
        Contract firstContract = null;
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof OrderItem) {
                OrderItem item = (OrderItem) children.get(i);
                CVSOrder order = item.getOrder();
                if (OrderStatusHelper.isWorking(order)) {
                    if (++orderCount == 1) {
                        firstItem = item;
                        firstContract = (order.getContract());
                        contractCount++;
                    } else if (orderCount > 1) {
                        if (firstContract == null) {
                            firstContract = (order.getContract());
                            contractCount++;
                        } else if (!firstContract.equals(order.getContract())) {
                            contractCount++;
                        }
                    }
                }
            }
            // Once both counts exceed 1, applySummaryFields writes "-" for every price column, so
            // scanning further cannot change the result.
            if (orderCount > 1 && contractCount > 1) {
                break;
            }
        }
        applySummaryFields(firstItem, orderCount, contractCount);
    }

    /**
     * Example: two working orders on the same contract give orderCount 2 and contractCount 1, so
     * PRICE becomes "-" while LAST_TICK and SETTLEMENT are copied from the first. With no working
     * orders n is null and every listed column becomes "-".
     */
    private void applySummaryFields(TreeNode2 n, int orderCount, int contractCount) {
        if (orderCount == 1 && n != null) {
            copyField(PRICE, n);
        } else {
            setText(PRICE, "-");
        }
        if (contractCount == 1 && n != null) {
            copyField(LAST_TICK, n);
            copyField(SETTLEMENT, n);
        }
        else {
            setText(LAST_TICK, "-");
            setText(SETTLEMENT, "-");
            setText(QUANTITY, "-");
            setText(FILLED_QTY, "-");
            setText(OUTRIGHT_QTY, "-");
            setText(SPREAD_QTY, "-");
        }
    }

    /**
     * Gathers every leaf of this subtree into a list sized by countLeaves, passes its view to the
     * averaging step and releases the list afterwards; any failure is reported, not thrown.
     */
    private void calculateEstimation() {
        try {
            int leafCount = countLeaves(this);
            ObjectList m = new ObjectList(leafCount);
            addLeavesTo(this, m);
            updateEstimatedPrice(m.getView());
            m.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - orders group - calculate estimations");
        }
    }

    /**
     * Averages getEstimatedPrice over the OrderItem leaves, for example 10.0 and 12.0 give 11.0.
     * With no leaves the price stays NaN, and with leaves but no OrderItem it stays 0.0.
     */
    private void updateEstimatedPrice(ObjectListView view) {
        try {
            double price = Double.NaN;

            if (view.size() > 0) {
                price = 0.0;
                int count = 0;
                for (int i = 0; i < view.size(); i++) {
                    if (view.get(i) instanceof OrderItem) {
                        price += ((OrderItem) view.get(i)).getEstimatedPrice();
                        count++;
                    }
                }

                if (count > 0) {
                    price = price / (double) count;
                }
            }

            Contract contract = getContract();
            String s = "";

            if (contract == null) {
                s = PriceCodec.formatValue('4', price);
            } else {
                s = PriceConverter.formatPrice(contract, price);
            }

            setText(OrderColumn.ESTIMATED_PRICE, s);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - update the estimated price for the orders group");
        }
    }

    /**
     * Equality uses the column by reference and the name. Because name is reassigned on every
     * recalculation, a group's equality and hash can change after an update.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof OrdersGroup) {
            OrdersGroup other = (OrdersGroup) o;
            return this.column == other.column && this.name.equals(other.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31 + Objects.hashCode(this.column);
        hash = hash * 31 + Objects.hashCode(this.name);
        return hash;
    }

    @Override
    public Object getKey() {
        // The key joins the column's string form and the name, so it changes whenever name does.
        return this.column + this.name;
    }

    /**
     * On the first merge the child's text simply replaces the cell. Afterwards an empty cell is
     * filled from the child; CHAIN counts only null as empty, while the other columns also count
     * "". Any mismatch writes the localized "[Summary]", and that text stays for the rest of the
     * pass, since later children differ from it too. Example: accounts A1, A1, B2 give A1, then
     * A1, then "[Summary]".
     */
    private void mergeField(OrderColumn column, TreeNode2 child) {
        String s = getText(column);
        String s1 = child.getText(column);
        if (firstMerge) {
            setText(column, s1);
            return;
        }

        if (CHAIN == column) {
            if (s == null) {
                setText(column, s1);
                return;
            }
        } else if (s == null || s.equals("")) {
            setText(column, s1);
            return;
        }
        if (!s.equals(s1)) {
            setText(column, Messages.getMessage("OrderEntry", "[Summary]"));
        }
    }

    /**
     * Copies the child's text as it stands, null included, with no formatting.
     */
    protected void copyField(OrderColumn column, TreeNode2 n) {
        setText(column, n.getText(column));
    }

}
