/*
 * Draws the "bidOrders" and "askOrders" cells of a price ladder table with two shared
 * OrderBookLabel instances, one for each column; other columns use the default Swing renderer.
 * Each cell render clears and fills the label from three sources in turn: the interaction's order
 * at the cursor row, a placed proxy from the pending-order queue at the row's price, and the
 * cell's OrderNode. Then it applies the styler's font and colors. As a settings listener, it only
 * marks its cached option stale, and the next render rereads it. dispose drops the model, styler
 * and interaction and releases the queue, and later renders fall back to the default renderer.
 */
package CVS.ladder.view2;

import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.ladder.view.CancelButtonRenderer;
import CVS.ladder.view.LadderInteraction;
import CVS.ladder.view.LadderStyle;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.OrderBookLabel;
import CVS.ladder.view.OrderNode;
import CVS.ladder.view.PlacingOrderProxy;
import CVS.ladder.view.PlacingOrdersProxies;
import CVS.ladder.view.SettingsListener;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class PriceLadderRenderer
        extends DefaultTableCellRenderer
        implements SettingsListener
{

    private PriceLadderTableModel ladderModel;
    /**
     * Provides the per-cell style; null after dispose.
     */
    private LadderCellStyler ladder;
    private LadderInteraction orderBook;
    private PlacingOrdersProxies orderQueue;
    private OrderBookLabel bidButtons;
    private OrderBookLabel askButtons;
    private LadderPreferences settings;
    /**
     * True means useOrderSide must be reread from settings before the next order-column render.
     */
    private boolean needsRefresh;
    /**
     * When true, a buy order goes to the bid column and any other to the ask column; when false,
     * profitable rows go to the bid column.
     */
    private boolean useOrderSide;

    public PriceLadderRenderer(
            PriceLadderTableModel ladderModel,
            LadderCellStyler ladder,
            LadderInteraction interaction,
            PlacingOrdersProxies pendingOrders,
            LadderPreferences settings) {

        this.ladderModel = ladderModel;
        this.ladder = ladder;
        this.orderBook = interaction;
        this.orderQueue = pendingOrders;
        this.settings = settings;

        bidButtons = new OrderBookLabel(this.settings);
        askButtons = new OrderBookLabel(this.settings);

        // With null settings no listener is added and refreshSettings never runs, so useOrderSide
        // stays false.
        if ( this.settings != null ) this.settings.addListener(this);

        needsRefresh = true;
    }

    public void dispose() {
        // Disposal is recorded by the null model, so a second call does nothing.
        if (isDisposed()) return;

        if (settings != null) settings.removeListener(this);

        bidButtons.dispose();
        askButtons.dispose();

        ladderModel = null;
        ladder = null;
        orderBook = null;
        orderQueue.release();
        settings = null;
    }

    public boolean isDisposed(){
        return ladderModel == null;
    }


    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column )
    {
        OrderBookLabel ro = null;
        // Columns are matched by name, so a renamed column is drawn by the default renderer.
        String colName = table.getColumnName(column);
        if (colName != null) {
            if (colName.equals("bidOrders")) {
                ro = bidButtons;
            } else if (colName.equals("askOrders")) {
                ro = askButtons;
            }
        }
        if (ro == null) {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        // Each field is read once into a local, so the rest of the method works on one reference
        // even if dispose clears the field meanwhile.
        final LadderCellStyler ladder = this.ladder;
        if (ladder == null) {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        refreshSettings();
        boolean bidSpan;
        boolean askSpan;

        // The labels are shared by every row, so each per-cell value is cleared before it is set;
        // otherwise a previous row's order would show here.
        ro.setSellOrder(null);

        final LadderInteraction orderBook = this.orderBook;
        final PriceLadderTableModel ladderModel = this.ladderModel;
        if (ladderModel != null && orderBook != null && orderBook.getOrder() != null && orderBook.hasOrder()) {
            bidSpan = ladderModel.isProfitableRow(row);
            if (useOrderSide) bidSpan = orderBook.getOrder().getSide() == Side.BUY;

            // At most one column claims the order. Example: a profitable row with useOrderSide off
            // gives bidSpan true, so the askOrders cell gets neither flag and only the bidOrders
            // cell can show the order.
            askSpan = !bidSpan && ro == askButtons;
            bidSpan = bidSpan && ro == bidButtons;

            if (bidSpan || askSpan) {
                QuoteModel marketDepth = ladderModel.getMarketDepth();
                Contract contract = marketDepth == null ? null : marketDepth.getUnderlying();
                if (contract != null) {
                    // Model rows are reversed against view rows. With 100 rows, view row 0 reads
                    // model row 99.
                    if (contract.compareValues(
                            ladderModel.getPriceAtRow(table.getRowCount() - row - 1),
                            orderBook.getCursorPrice()) == 0) {
                        // The order is attached only on the row under the cursor, and only when
                        // the cursor price differs from the order's own price.
                        if (contract.compareValues(orderBook.getCursorPrice(), orderBook.getPrice()) != 0) {
                            ro.setSellOrder(orderBook.getOrder());
                        }
                    }
                }
            }
        }

        ro.setAggregateOrder(null);

        final PlacingOrdersProxies orderQueue = this.orderQueue;
        if (ladderModel != null &&  !orderQueue.isEmpty()) {
            // The queue is searched by this row's price, and only a proxy that is already placed
            // is attached.
            PlacingOrderProxy proxy = orderQueue.findProxy(ladderModel.getPriceAtRow(table.getRowCount() - row - 1));

            if (proxy != null && proxy.isPlaced()) {
                bidSpan = ladderModel.isProfitableRow(row);
                if (useOrderSide) bidSpan = proxy.getOrder().getSide() == Side.BUY;

                askSpan = !bidSpan && ro == askButtons;
                bidSpan = bidSpan && ro == bidButtons;

                if (bidSpan || askSpan)
                    ro.setAggregateOrder(proxy.getOrder());
            }
        }

        // The cell value must be an OrderNode or null; any other type makes the cast throw.
        OrderNode orderNode = (OrderNode) value;
        if (orderNode != null && !orderQueue.isEmpty()) {
            for (PlacingOrderProxy proxy : orderQueue.getProxies()) {
                if( proxy == null ) continue;

                // When any id in a proxy's log matches an order in this node, the node is
                // refreshed and the label returned at once, skipping the repair loop and the style
                // step below.
                for (String orderId : proxy.getLog()) {
                    for ( CVSOrder o : orderNode.getPrice()) {
                        if (orderId.equals(o.getThisOrderId())) {
                                orderNode.refreshAll();
                                ro.setBuyOrder(orderNode);
                                return ro;
                        }
                    }
                }
            }
        }
        if (orderNode != null) {
            for (CVSOrder order1 : orderNode.getPrice()) {
                // Orders that carry a replacing-order link and are pending cancel are applied to
                // the node again before it is attached.
                if (order1.getTag(OrderLinkType.REPLACING_ORDER) != null
                            && order1.getState() == OrderStatus.PENDING_CANCEL)
                        orderNode.applyUpdate(order1);

            }
        }
        ro.setBuyOrder(orderNode);

        LadderStyle style = ladder.styleFor(row,column);
        ro.setFont( style.getFont());
        ro.setHorizontalAlignment(style.getLineWidth());
        ro.setBackground(style.getBackground());
        ro.setForeground(style.getForeground());

        return ro;
    }

    /**
     * Uses the same column-name lookup as rendering and returns the marker of the matching shared
     * label. It returns null for other columns, and any error is reported and also gives null.
     */
    public CancelButtonRenderer getCancelButton(JTable table, int row, int column) {
        CancelButtonRenderer button = null;

        try {
            OrderBookLabel ro = null;
            String colName = table.getColumnName(column);
            if (colName != null) {
                if (colName.equals("bidOrders")) {
                    ro = bidButtons;
                } else if (colName.equals("askOrders")) {
                    ro = askButtons;
                }
            }
            if (ro != null) {
                button = ro.getMarker();
            }
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "PL - get cancel order button for the specified cell");
        }

        return button;
    }

    /**
     * Rereads the cached option at most once per stale mark and does nothing while settings are
     * absent.
     */
    private void refreshSettings () {
        LadderPreferences settings = this.settings;
        if (!needsRefresh || settings == null) return;

        useOrderSide = settings.patchTableGridColor();

        needsRefresh = false;
    }

    @Override
    public void onLoad(MarketDepthPreferences prefs) {
        needsRefresh = true;
    }

    @Override
    public void onLoadField(MarketDepthPreferences prefs, String key) {
        // Any field change marks the cache stale, whatever the key.
        needsRefresh = true;
    }

    /**
     * Each byte is passed to its column's label as that label's mode.
     */
    public void setOffsets(byte bidOffset, byte askOffset) {
        OrderBookLabel bidButtons = this.bidButtons;
        if (bidButtons != null){
            bidButtons.setLabelMode( bidOffset );
        }
        OrderBookLabel askButtons = this.askButtons;
        if (askButtons != null){
            askButtons.setLabelMode( askOffset );
        }
    }
}
