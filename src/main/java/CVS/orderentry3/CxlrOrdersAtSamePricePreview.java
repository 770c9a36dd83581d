/*
 * Shows a popup that lists a set of orders, lets the user tick which ones to cancel/replace, pick
 * one new price (typed in, or through a slider when market access allows) and answer Ok or Cancel.
 * The constructor builds a checkbox row per order, lays out the panel through buildContentPane and
 * createOrderRow, registers a listener with OrderEntryAPI, then runs onOrderUpdated for each
 * order's latest copy. That pass enables or disables rows, rewrites their descriptions and sets
 * the warning message and the Ok button. After the popup closes, callers read isConfirmed and
 * buildUpdatedOrders; dispose unregisters the listener and releases the held components.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.dom.connection.CVSOrder;
import CVS.i18n.Messages;
import CVS.order.OrderStatus;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.order.entry.widgets.OptionQuote;
import CVS.order.entry.widgets.PriceLegPanel;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.ReplacementTicket;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import app.order.text.OrderStatusHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * A preview component for cxlr-ing orders at the same price.
 */
public class CxlrOrdersAtSamePricePreview extends PopupContent
{
    private boolean confirmed = false;                  ///< User agrees to cxlr orders?
    private OkCancelPane confirmDialog;                 ///< Ok/Cancel buttons
    private ObjectList orderRows;                       ///< A list of checkboxes and samePX orders
    /**
     * Filled by createOrderRow, one label per order, and read back in onOrderUpdated to rewrite a
     * row's description and enabled state.
     */
    private NullSafeHashtable priceLabels;              ///< Hashtable<CVSOrder, JLabel>
    private PriceEditor newPriceField;                  ///< Price editor for new price
    private StatusMessagePanel messageBar;              ///< Messgage bar at the bottom
    private OptionQuote priceModel;                     ///< Price model used by the slider
    private PriceLegPanel priceSlider;                  ///< Slider controller of adjusting PX
    /**
     * Registered with OrderEntryAPI in the constructor and removed again in dispose.
     */
    private Calendar2 orderListener = new Calendar2(this);
    
    /** 
     * C'tor
     *
     * @param orders a view of CVSOrders to be cxlr'ed on the same price
     */
    public CxlrOrdersAtSamePricePreview(ObjectListView orders)
    {
        // Build rows
        this.orderRows = new ObjectList();
        // Both collections must exist before buildContentPane runs, because createOrderRow reads
        // the rows and writes the labels.
        this.priceLabels = new NullSafeHashtable();
        
        // The unchecked cast assumes the view yields only CVSOrder items; every checkbox starts
        // selected, so by default every order is included.
        for (CVSOrder order : (Iterable<CVSOrder>) orders) {
            CVSCheckBox rowBox = new CVSCheckBox("", "");
            rowBox.setSelected(true);
            
            // The key holds the order and is swapped for newer copies in onOrderUpdated; the value
            // is the row's checkbox.
            this.orderRows.add(new Pair2(order, rowBox));
        }
        
        // Title
        setTitle(Messages.getMessage("General", "Cancel/Replace Orders"));
        
        // Message bar
        this.messageBar = new StatusMessagePanel(null);
        this.messageBar.setHeight2(50);
        
        // Ok and Cancel
        this.confirmDialog = new OkCancelPane(0, 10, "Yes", "No", IconLoader.loadIcon("ok"), IconLoader.loadIcon("Close Modern Large"));        
        this.confirmDialog.setListener(getActionListener());
        
        // Must come after the message bar and Ok/Cancel pane exist, since both are added to the
        // layout, and before the refresh loop below, which needs the labels that createOrderRow
        // stores.
        buildContentPane();
        
        // watch order updates
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        // Registered before the initial refresh so that updates arriving from here on also reach
        // the popup.
        api.addEventListener(orderListener);
        
        for (int i = 0; i < this.orderRows.size(); i++) {
            // Pair<CVSOrder, CVSCheckBox>
            Pair2 row = (Pair2)this.orderRows.get(i);
            if (row == null) continue;
            CVSOrder rowOrder = (CVSOrder)row.getKey();
            if (rowOrder == null) continue;
            // Looks up the API's current copy of the order by account, the controller's trading
            // mode and order id; rows whose order is not found keep the state they were built
            // with.
            CVSOrder order = api.getOrderEntry(rowOrder.getAccount(), OrderEntryController.getInstance().getTradingMode(), rowOrder.getThisOrderId());
            if (order == null) continue;
            // Each call rescans every row, so n orders give n full passes, and the message bar and
            // Ok button end up showing the result of the last pass.
            onOrderUpdated(order);
        }
    }
    
    /**
     * Clean up
     */
    @Override
    public void dispose()
    {
        if (canClose()) return;
        
        // Undoes the constructor's registration so later order events no longer update this popup;
        // the slider and its model exist only when the market gate allowed them, hence the null
        // checks below.
        OrderEntryAPI.getInstance().removeEventListener(this.orderListener);
        this.confirmDialog.removeListener(getActionListener());
        this.confirmDialog.cleanup();
        this.messageBar.cleanup();
        this.orderRows.release();
        this.priceLabels.clear();
        if (this.priceSlider != null) this.priceSlider.cleanup();
        if (this.priceModel != null) this.priceModel.release();
        super.dispose();
    }
    
    /** 
     * Generate the main panel
     */
    private void buildContentPane()
    {
        // Any failure while building is reported, not thrown, so the popup keeps whatever
        // components were added before the failure.
        try {
            // Header
            Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            FontMetrics fmetrics = FallbackFont.getMetrics(font);
            ComponentPanel headerPanel = new ComponentPanel();
            headerPanel.setLayout(new BorderLayout());
            JLabel headerLbl = new JLabel(Messages.getMessage("OrderEntry", "What orders do you want to cancel/replace?"));
            headerLbl.setFont(font);
            headerPanel.add(headerLbl, BorderLayout.WEST);
            
            // Render order rows
            Contract contract = null;   // used for building a new slider
            // A space and NaN mean "not found yet"; the loop fills each value from the first order
            // that supplies it.
            char ps = ' ';              // price symbol
            double pxVal = Double.NaN;  // price value
            double tickSize = Double.NaN;
            
            ComponentPanel ordersPanel = new ComponentPanel();
            ordersPanel.setLayout(new BoxLayout(ordersPanel, BoxLayout.Y_AXIS)); 
            // With a single order the checkbox is not shown, but it stays selected from the
            // constructor, so that order is included unless onOrderUpdated disables it.
            boolean displayCheckBox = (this.orderRows.size() > 1);
            
            for (int i = 0; i < this.orderRows.size(); i++) {
                // Pair<CVSOrder, CVSCheckBox>
                Pair2 row = (Pair2)this.orderRows.get(i);
                CVSOrder rowOrder = (CVSOrder)row.getKey();
            
                ordersPanel.add(createOrderRow(row, displayCheckBox));
                ordersPanel.add(Box.createVerticalStrut(10));
                
                // A failure on one order is only printed, so the rows that follow are still added
                // and can still supply the price values.
                try {
                    if (contract == null) {
                        contract = rowOrder.getContract();
                    }
                
                    if (ps == ' ') {
                        ps = rowOrder.getContract().getPriceSymbol();
                    }
                    if (Double.isNaN(pxVal)) {
                        pxVal = rowOrder.getPrice();
                    }
                
                    // When the order reports no price (NaN), the value from
                    // calculateProfitLoss(order, true) becomes the starting price instead.
                    if (Double.isNaN(pxVal)) {
                        pxVal = OrderEntryAPI.getInstance().calculateProfitLoss(rowOrder, true);
                    }
                
                    if (Double.isNaN(tickSize)) {
                        tickSize = rowOrder.getContract().getTickSize();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
            
            this.newPriceField = new PriceEditor("");
            // Seeds the editor from the first order that supplied each value; if none did, the
            // space and NaN placeholders are passed unchanged.
            this.newPriceField.setPriceAndValue(ps, tickSize, pxVal);
            this.newPriceField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            this.newPriceField.setHeight2(fmetrics.getHeight());
            // Sized for about seven characters plus padding: if "X" measures 8 pixels, 8 * 7 + 50
            // = 106, and the width never drops below 60.
            this.newPriceField.setWidth2(Math.max(60, fmetrics.stringWidth("X") * 7 + 50));
            
            // Let's create a scrollable area for orders
            JScrollPane orderScroll = new JScrollPane(ordersPanel,
                                                      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            orderScroll.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));            
            
            ComponentPanel cxlrPanel = new ComponentPanel();
            cxlrPanel.setLayout(new BoxLayout(cxlrPanel, BoxLayout.Y_AXIS));
            cxlrPanel.add(orderScroll);
            cxlrPanel.add(createLabeledRow("New Price", this.newPriceField));
            cxlrPanel.add(Box.createVerticalStrut(10));
            
            // Display a slider for the order
            if (FeatureGate.canAccessMarket(contract)) {
                this.priceModel = new OptionQuote(contract);
                this.priceSlider = new PriceLegPanel(contract, 0, this.priceModel);
                this.priceSlider.setEmphasized(true);
                this.priceSlider.setFont(font);
                cxlrPanel.add(this.priceSlider);
                cxlrPanel.add(Box.createVerticalStrut(10));
            }
            
            ComponentPanel contentPanel = new ComponentPanel();
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(headerPanel, BorderLayout.NORTH);
            contentPanel.add(cxlrPanel, BorderLayout.CENTER);
            
            // Action
            contentPanel.add(this.confirmDialog, BorderLayout.SOUTH);
            
            // Load all into this panel
            setLayout(new BorderLayout());
            add(contentPanel, BorderLayout.CENTER);
            add(this.messageBar, BorderLayout.SOUTH);
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            int maxRowStringWidth = 0;
            
            if (headerLbl != null) {
                maxRowStringWidth = fmetrics.stringWidth(headerLbl.getText());
            }
            
            // The popup is at least 600 wide and grows to the header text's width when that text
            // is longer.
            setWidth2(Math.max(600, maxRowStringWidth));
        } catch (Throwable ex) {
            // The report names the method so the failure can be traced to the layout step.
            ErrorReporter.report(ex, getClass(), "CVSCxlrOrdersAtTheSamePricePreview - buildContentPane");
        }
    }
    
    /**
     * Build the row panel for one order and its checkbox
     */
    private ComponentPanel createOrderRow(Pair2 row, boolean displayCheckBox)
    {
        // The pair comes from orderRows, so the key is the order and the value is the checkbox
        // created for it in the constructor.
        CVSOrder order = (CVSOrder) row.getKey();
        
        CVSCheckBox orderBox = (CVSCheckBox) row.getValue();
        orderBox.setFont(OrderEntrySettings.getInstance().getFont());
        // The checkbox gets a fixed width, so rows that show it keep the same left inset.
        orderBox.setFixedWidth(20);
        
        // Order row
        ComponentPanel orderRow = new ComponentPanel();
        ComponentPanel cxlrListOrderRow = new ComponentPanel();
        cxlrListOrderRow.setLayout(new BorderLayout());
        JLabel orderLabel = new JLabel("Account " + order.getAccountRef().getName() + ":");
        orderLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        cxlrListOrderRow.add(orderLabel, BorderLayout.WEST);
        // The second argument is true only for orders that have been placed, which changes how the
        // description is prefixed.
        String description = OrderStatusHelper.describeOrderAutoPrefixed(order, !OrderStatusHelper.isUnplaced(order));
        JLabel priceLabel = new JLabel(description);
        priceLabel.setFont(OrderEntrySettings.getInstance().getFont());
        
        // The label is keyed by the order so onOrderUpdated can find it again when that order
        // changes status.
        this.priceLabels.put(order, priceLabel);
        
        orderRow.setLayout(new BorderLayout(10, 0));
        orderRow.add(cxlrListOrderRow, BorderLayout.NORTH);
        
        // The checkbox is placed only in multi-order lists; otherwise it stays off-screen but
        // still decides inclusion in buildUpdatedOrders.
        if (displayCheckBox) {
            orderRow.add(orderBox, BorderLayout.WEST);
        }
        
        orderRow.add(priceLabel, BorderLayout.CENTER);
        orderRow.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                              BorderFactory.createEmptyBorder(0, 0, 0, 5)));
        return orderRow;
    }
    
    /**
     * Create a labeled component row
     *
     * @param lbl is the label
     * @param component is the target component for aligned
     */
    protected ComponentPanel createLabeledRow(String lbl, JComponent component)
    {
        // Uses a plain label, which createLabeledRowWithLabel then sets to the bold default font.
        return createLabeledRowWithLabel(new JLabel(lbl), component);
    }
    
    /**
     * @param labelComponent is a pre-constructed label
     * @param component is the target component for aligned
     */
    protected ComponentPanel createLabeledRowWithLabel(JLabel labelComponent, JComponent component)
    {
        final ComponentPanel panel = new ComponentPanel();
        labelComponent.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(3));
        panel.add(labelComponent);
        panel.add(Box.createHorizontalStrut(3));
        panel.add(component);
        panel.add(Box.createHorizontalStrut(3));
        // The trailing glue absorbs the extra width, so the label and component stay packed at the
        // left with 3-pixel gaps.
        panel.add(Box.createHorizontalGlue());
        return panel;
    }
    
    /**
     * @return true if the cxlration is agreed
     */
    public boolean isConfirmed() 
    {
        return this.confirmed;
    }
    
    /** 
     * Local action handler
     *
     * @param cmd is the cmd to handle
     */
    @Override
    protected void onCommand(String cmd)
    {
        // The Ok and Cancel commands set the flag that isConfirmed reports and then close the
        // popup; any other command goes to the superclass.
        if (cmd.equals("Ok")) {
            this.confirmed = true;
            hidePopup(); // close the dialog
        } else if (cmd.equals("Cancel")) {
            this.confirmed = false;
            hidePopup();
        } else {
            super.onCommand(cmd);
        }
    }
    
    /***
     * @return pairs of the previous CVSOrder and its replacement MultiLegOrder
     */
    public ObjectListView buildUpdatedOrders()
    {
        ObjectList orders = new ObjectList();
        // One price applies to every replacement; it is read from the editor that buildContentPane
        // creates.
        double newPrice = this.newPriceField.getValue();
        
        for (int i = 0; i < this.orderRows.size(); i++) {
            // Pair<CVSOrder, CVSCheckBox>
            Pair2 row = (Pair2)this.orderRows.get(i);
            if (row == null) continue;
            CVSCheckBox orderBox = (CVSCheckBox)row.getValue();
            // Skips rows the user unticked and rows that onOrderUpdated disabled because their
            // order is filled or pending accept.
            if (!orderBox.isSelected()) continue;
            if (!orderBox.isEnabled()) continue;
            
            CVSOrder prevOrder = (CVSOrder)row.getKey();
            MultiLegOrder newOrder = new ReplacementTicket(prevOrder, newPrice);
        
            // Move the stop price along with the new price on supported exchanges
            if (OrderEntryUtilities.isStopWithLimitType(prevOrder.getExchange())) {
                // The stop price is moved only on exchanges that OrderEntryUtilities reports as
                // using stop-with-limit orders.
                newOrder.setStopPrice(computeAdjustedPrice(newOrder, prevOrder.getPrice(), newPrice));
            }
            
            orders.add(new Pair2(prevOrder, newOrder));
        }
        
        // Returns a view of (previous order, replacement) pairs; it is empty when no row is both
        // ticked and enabled.
        return orders.getView();
    }
    
    /**
     * Compute the stop price shifted by the same number of ticks as the price
     *
     * @param newOrder is the new cxlr order
     * @param prevPx is the previous order price
     * @param newPx is the new price
     */
    private double computeAdjustedPrice(MultiLegOrder newOrder, double prevPx, double newPx)
    {
        // Returns NaN when there is no order or no leg contract; otherwise it starts from the stop
        // price the new order currently reports.
        if (newOrder == null)
            return Double.NaN;
        
        Contract contract = newOrder.getCurrentLegSecurity();
        if (contract == null) return Double.NaN;
        
        double newStopPx = newOrder.getStopPrice();
        double pxToTickSize = contract.getTickSize();
        
        // Let's assume that the stop price will move by the same qty                
        double pxMarginSoFar = (newPx - prevPx);
        // Rounds the price move to whole ticks: moving from 100.00 to 100.50 with a 0.25 tick
        // gives 2 ticks, so a 99.00 stop becomes 99.50; a 0.30 move gives 1.2, rounded to 1 tick.
        // If either price is NaN, the rounding yields 0 ticks and the stop is unchanged.
        int ticks = (int) Math.round((pxMarginSoFar / pxToTickSize));
        newStopPx += ticks * pxToTickSize;
        
        return newStopPx;
    }
    
    /**
     * Called when there was an order update done
     */
    void onOrderUpdated(CVSOrder updateOrder)
    {
        // A failure while refreshing is reported and leaves the message bar and Ok button as they
        // were.
        try {
            // 1. Set gui
            boolean isAnyOrderEnabled = false;
            boolean isAnyOrderFilled = false;
            boolean isAnyOrderPartiallyFilled = false;
            boolean isAnyOrderPendingAccept = false;
            
            for (int i = 0; i < this.orderRows.size(); i++) {
                // Pair<CVSOrder, CVSCheckBox>
                Pair2 row = (Pair2)this.orderRows.get(i);
                if (row == null) continue;
                CVSOrder rowOrder = (CVSOrder)row.getKey();
                CVSCheckBox orderBox = (CVSCheckBox)row.getValue();
                boolean disableCheckbox = false;
                boolean foundMatchingOrder = false;
                
                // Rows match on getKey, compared null-safe; with a null update no row matches, and
                // every row is refreshed from the order it already holds.
                if (updateOrder != null && SwingUtils2.equalsNullSafe(updateOrder.getKey(), rowOrder.getKey())) 
                    foundMatchingOrder = true;
                
                CVSOrder currOrder = (foundMatchingOrder) ? updateOrder : rowOrder;

                // Update only if currently, the local order does not know about the execution
                if (foundMatchingOrder && !currOrder.isDirty() && (currOrder.getFilledQty() < rowOrder.getFilledQty())) {
                    // Reached when the matching update is not dirty and reports a smaller filled
                    // quantity than the held order (for example 3 filled against 5): the update is
                    // logged and the whole method returns. Every row, the message and the Ok
                    // button then stay as they were.
                    OeLogger.logger.log("CVSCxlrOrdersAtTheSamePricePreview: ignore update with " + currOrder + "\n" + "prevOrder is " + rowOrder);
                    return; 
                }

                // The row now holds the newer copy, so later updates are compared against it and
                // buildUpdatedOrders replaces it.
                if (foundMatchingOrder) {
                    // replace the current value with the updated value
                    row.setKey(currOrder);
                } else if (updateOrder == rowOrder) {
                    continue;
                }
                
                String orderDesc = OrderStatusHelper.describeOrderAutoPrefixed(currOrder,
                                        !OrderStatusHelper.isUnplaced(currOrder));
                JLabel lbl = (JLabel)this.priceLabels.get(currOrder);            
                
                if (lbl != null && orderDesc != null) {
                    lbl.setText(orderDesc);
                }
                
                // Filled and pending-accept orders lose their checkbox. Partially filled orders
                // stay selectable but raise a warning.
                if (currOrder.getState() == OrderStatus.FILLED) {
                    disableCheckbox = true;
                    isAnyOrderFilled = true;
                } else if (currOrder.getState() == OrderStatus.PARTIALLY_FILLED) {
                    isAnyOrderPartiallyFilled = true;
                } else if (currOrder.getState() == OrderStatus.PENDING_ACCEPT) {
                    disableCheckbox = true;
                    isAnyOrderPendingAccept = true;
                }
                
                if (!disableCheckbox) {
                    isAnyOrderEnabled = true;
                }
                
                orderBox.setEnabled(!disableCheckbox);
                if (lbl != null) {
                    lbl.setEnabled(!disableCheckbox);
                }
            }
            
            // Only one warning is shown, in this order of priority: pending accept, then filled,
            // then partially filled; with none of these, the bar gets an empty message.
            if (isAnyOrderPendingAccept) {
                this.messageBar.showStyledMessage(Messages.getMessage("OrderEntry", "id_warning_pending_orders_cannot_be_cxl_replaced"), Color.RED, true);
            } else if (isAnyOrderFilled) {
                this.messageBar.showStyledMessage(Messages.getMessage("OrderEntry", "id_warning_order_filled"), Color.RED, true);
            } else if (isAnyOrderPartiallyFilled) {
                this.messageBar.showStyledMessage(Messages.getMessage("OrderEntry", "id_warning_order_partially_filled"), Color.RED, true);
            } else {
                this.messageBar.showStyledMessage("", Color.RED, true);
            }

            // Ok stays usable while at least one row is enabled, so the popup can be confirmed
            // only when some order can still be replaced.
            if (isAnyOrderEnabled) {
                this.confirmDialog.enableControl("Ok");
            } else {
                this.confirmDialog.disableControl("Ok");
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "CVSCxlrOrdersAtTheSamePricePreview.preview_orderUpdated()");
        }
    }
}
