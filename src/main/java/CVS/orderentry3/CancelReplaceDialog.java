/*
 * Builds a popup that pairs each order to be cancelled with its proposed replacement legs and lets
 * the user choose which pairs to keep before confirming. The constructor turns the incoming
 * order/legs pairs into two index-aligned lists of rows, with one checkbox per row, and collapses
 * each contingency group of unplaced orders into a single row. It then lays out the content and
 * registers a listener with OrderEntryAPI. For placed orders it runs previewOrderUpdate, which
 * recomputes replacement quantities, refreshes labels, enables or disables rows, sets the warning
 * text and sets the OK button. Callers read isConfirmed and getSelectedOrders after the popup
 * closes, and dispose unregisters the listener and frees the widgets and quotes.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.FeatureGate;
import CVS.client.orderentry.InstrumentFontFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;
import CVS.order.entry3.OrderEntryUtil;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.order.entry.widgets.OptionQuote;
import CVS.order.entry.widgets.PriceLegPanel;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.i18n.Messages;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderStatus;
import CVS.order.text.OeLogger;
import CVS.order.text.OrderTextFormatter;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;

/**
 * Cancel/replace dialog: lists the orders to be cancelled together with
 * the replacement orders and lets the user choose which ones to replace.
 */
public class CancelReplaceDialog extends PopupContent {

    /**
     * Set only by onCommand: true after "Ok", false after "Cancel" or if the popup closes without
     * either command.
     */
    private boolean confirmed = false;
    private CVS.ComponentsV2.panes.OkCancelPane buttonPanel;
    /**
     * selections and replacements are filled together in the constructor, so index i in one always
     * describes the same order as index i in the other; buildContentPane and previewOrderUpdate
     * both rely on this alignment.
     */
    private ObjectList selections;  // pair: <order to be replaced, check box>
    private ObjectList replacements; // pair: <order, replacement legs>
    private StatusMessagePanel messageBar;

    /**
     * Maps a contingency tag of an unplaced order to the list of input pairs <order, replacement
     * legs> sharing that tag; only the first pair of each list gets a row.
     */
    private NullSafeHashtable contingencyGroups;
    /**
     * Holds the description label of each order shown on its own row, keyed by that order;
     * contingency rows are not entered, so previewOrderUpdate leaves their text unchanged.
     */
    private NullSafeHashtable descriptionLabels;
    /**
     * Holds the replacement-price label of each single-order row, keyed by the order, for
     * previewOrderUpdate to rewrite.
     */
    private NullSafeHashtable resultLabels;

    /** replacement widget for each order, created while building the rows, disposed in dispose() */
    private List replaceWidgets;
    /**
     * object to listen to events
     */
    private ApiBase orderListener;

    /**
     * quotes for each leg, referenced by replace widgets, released in dispose()
     */
    private List releasables;

    /**
     * Each entry of p is expected to pair a CVSOrder key with a MultiLegOrder value; entries whose
     * value is null get no row.
     */
    public CancelReplaceDialog(ObjectListView p) {
        super();
        
        descriptionLabels = new NullSafeHashtable();
        resultLabels = new NullSafeHashtable();

        
        contingencyGroups = new NullSafeHashtable();
        orderListener = new ApiBase(this);
        selections = new ObjectList();
        replacements = new ObjectList();
        replaceWidgets = new ArrayList();
        releasables = new ArrayList();

        /**
         * loop through all sent orders
         */
        for (Pair2 entry : (Iterable<Pair2>) p) {

            CVSOrder order = (CVSOrder) entry.getKey();
            MultiLegOrder leg = (MultiLegOrder) entry.getValue();

            if (leg == null) {
                // we do not create cxlrs for orders that have no quotes to be replaced with
                continue;
            }

            // Unplaced orders are grouped by contingency tag. Example: input unplaced A, B, C all
            // tagged with the same value gives one list [A, B, C], and only A gets a checkbox row;
            // the rest are shown and returned through that row.
            if (order.getState() == OrderStatus.UNPLACED) {
                // If the given order is part of a contingency group determine if the group is already represented in the cxlr dialog
                String key = order.getTag(OrderLinkType.CONTINGENCY);

                ObjectList l = (ObjectList) contingencyGroups.get(key);

                if (l == null) {
                    l = new ObjectList();
                    contingencyGroups.put(key, l);
                }

                l.add(entry);

                if (l.size() > 1) {
                    // only add the first member of the contingency group to the dialog
                    continue;
                }
            }

            // one selectable row per order, paired with its replacement
            CVSCheckBox checkBox = new CVSCheckBox(nextId(), "");
            // Rows start checked, so a single-order dialog, which never displays the checkbox,
            // still reports its order as selected.
            checkBox.setSelected(true);
            Pair2 selection = new Pair2(order, checkBox);

            selections.add(selection);

            Pair2 replacement = new Pair2(order, leg);

            replacements.add(replacement);
        }

        setTitle(Messages.getMessage("General", "Cancel/Replace Orders"));

        // The button panel is created before buildContentPane because that method adds it to the
        // content; its listener routes the button commands to onCommand.
        buttonPanel = new CVS.ComponentsV2.panes.OkCancelPane(0, 5, "Yes", "No", CVS.IconLoader.loadIcon("ok"), CVS.IconLoader.loadIcon("Close Modern Large"));
        buttonPanel.addListener(getActionListener());

        // Must run before previewOrderUpdate, which writes to the message bar, labels and button
        // panel created or filled here.
        buildContentPane();

        OrderEntryAPI api = OrderEntryAPI.getInstance();

        // The listener is registered only after the layout exists and is removed in dispose.
        api.addEventListener(orderListener);

        // for every placed order, look up its current order entry instance and give it to the preview
        for (Pair2 entry : (Iterable<Pair2>) replacements) {
            CVSOrder order = (CVSOrder) entry.getKey();

            // Unplaced orders have no live order entry instance to look up, so only placed orders
            // get the initial preview.
            if (order.getState() != OrderStatus.UNPLACED) {
                
                CVSOrder orderEntryInstance = api.getOrderEntry(order.getAccount(), OrderEntryController.getInstance().getTradingMode(), order.getThisOrderId());

                if (orderEntryInstance != null) {
                    previewOrderUpdate(orderEntryInstance);
                }

            }
        }

    }

    /**
     * Safe to call repeatedly: the isDisposed guard makes later calls return at once.
     */
    @Override
    public void dispose() {
        if (isDisposed()) {
            return;
        }
        
        
        // Unregistering the listener first keeps events from reaching a dialog whose lists and
        // widgets are being released below.
        OrderEntryAPI.getInstance().removeEventListener(orderListener);
        buttonPanel.removeListener(getActionListener());
        buttonPanel.dispose();
        selections.release();
        replacements.release();
        
        descriptionLabels.clear();
        resultLabels.clear();

        // Each price panel and the quote it was built on were created together in buildOrderRow,
        // so both lists are freed here.
        if (replaceWidgets != null) {
            for (Iterator<PriceLegPanel> iter = replaceWidgets.iterator(); iter.hasNext();) {
                PriceLegPanel panel = iter.next();
                panel.dispose();
            }
            replaceWidgets.clear();
        }

        if (releasables != null) {
            for (Iterator<OptionQuote> iter = releasables.iterator(); iter.hasNext();) {
                OptionQuote q = iter.next();
                q.release();
            }
            releasables.clear();
        }
        super.dispose();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Builds the header, one row per selection, the scroll pane, buttons and message bar, then
     * fixes the popup size; any failure is reported and swallowed so construction continues.
     */
    private void  buildContentPane() {
        try {

            // Derive the window size based on the largest component and available window size
            Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            FontMetrics fm = FallbackFont.getMetrics(f);

            int titleWidth = 0;

            ComponentPanel topMessage = new ComponentPanel();
            topMessage.setLayout(new BorderLayout());

            JLabel label = new JLabel(Messages.getMessage("OrderEntry", "What orders do you want to cancel/replace?"));
            label.setFont(f);
            topMessage.add(label, BorderLayout.WEST);

            ComponentPanel c = new ComponentPanel();

            c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));

            // one row per order: the old order and its replacement
            boolean manyOrders = (selections.size() > 1);
            CVSCheckBox checkBox = null;
            for (int i = 0; i < selections.size(); ++i) {
                Pair2 selection = (Pair2) selections.get(i);

                CVSOrder selectedOrder = (CVSOrder) selection.getKey();
                checkBox = (CVSCheckBox) selection.getValue();

                // Relies on the index alignment of replacements with selections to pick the legs
                // for this row.
                Pair2 replacement = (Pair2) replacements.get(i);
                MultiLegOrder unplaced = (MultiLegOrder) replacement.getValue();

                ComponentPanel row = buildOrderRow(selectedOrder, checkBox, unplaced, manyOrders);
                c.add(row);

                // A fixed 10-pixel gap separates consecutive rows.
                c.add(Box.createVerticalStrut(10));
            }

            // Rows that exceed the fixed size below scroll inside this pane instead of growing the
            // popup.
            JScrollPane scrollPane = new JScrollPane(c, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            ComponentPanel content = new ComponentPanel();
            content.setLayout(new BorderLayout());

            if (manyOrders) {
                content.add(topMessage, BorderLayout.NORTH);
            }
            content.add(scrollPane, BorderLayout.CENTER);
            content.add(buttonPanel, BorderLayout.SOUTH);

            // Created here rather than in the constructor, so previewOrderUpdate must not run
            // before this method.
            messageBar = new StatusMessagePanel(null);
            messageBar.setFixedHeight(50);

            setLayout(new BorderLayout());
            add(content, BorderLayout.CENTER);
            add(messageBar, BorderLayout.SOUTH);
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            if (label != null) {
                titleWidth = fm.stringWidth(label.getText());
            }

            // Width is the larger of a base width and the header text width. Example: the header
            // measures 420 pixels and at least one price panel was added, so the base rises to 600
            // and the width is max(600, 420) = 600.
            int preferredWidth = 500;

            if (replaceWidgets != null && replaceWidgets.size() > 0) {
                preferredWidth = 600;
            }
            setFixedWidth(Math.max(preferredWidth, titleWidth));

            // Height is capped at 400: a preferred height of 650 yields 400 with the scroll pane
            // taking the overflow, while 300 stays 300.
            int avail = 400;

            setFixedHeight(Math.min(avail, getPreferredSize().height));

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CVSCxlrConfimationDialog - buildContentPane");
        }
    }

    /**
     * Places the component at the top of its own panel with an empty label filling the rest, so a
     * grid cell does not stretch it vertically.
     */
    private ComponentPanel wrapComponent(JComponent c) {
        ComponentPanel ret = new ComponentPanel();
        ret.setLayout(new BorderLayout());
        ret.add(c, BorderLayout.NORTH);

        JLabel rest = new JLabel();
        ret.add(rest, BorderLayout.CENTER);

        return ret;
    }

    /**
     * Builds one bordered row: account header, id and "with:" labels on the left, original and
     * replacement descriptions in the centre and, when market access is allowed, a price panel on
     * the right.
     */
    private ComponentPanel buildOrderRow(CVSOrder selectedOrder, CVSCheckBox checkBox, MultiLegOrder replacementCandidate, boolean manyOrders) {

        ObjectList contingents = null;

        // The constructor always stores a group for an unplaced order, so unplaced orders take the
        // contingency layout and placed orders take the single-order layout.
        if (selectedOrder.getState() == OrderStatus.UNPLACED) {
            // If the given order is part of a contingency group show the whole group
            String key = selectedOrder.getTag(OrderLinkType.CONTINGENCY);

            contingents = (ObjectList) contingencyGroups.get(key);

        }

        checkBox.setFont(InstrumentFontFactory.getInstance().getSimpleInstrumentFont());

        checkBox.setFixedWidth(20);

        ComponentPanel row = new ComponentPanel();

        {
            ComponentPanel account = new ComponentPanel();
            account.setLayout(new BorderLayout());

            JLabel accountLabel = new JLabel("Account " + selectedOrder.getAccountRef().getName() + ":");
            accountLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
            account.add(accountLabel, BorderLayout.WEST);

            ComponentPanel leftTable = new ComponentPanel();

            // check box and order id, above the "with:" label
            {
                ComponentPanel idCol = new ComponentPanel();
                idCol.setLayout(new BorderLayout());

                // Example: order id 42 shows "#42:" beside a checkbox when there are many rows, or
                // " #42:" without a checkbox when alone.
                String replaceIdStr = "#" + selectedOrder.getThisOrderId() + ":";
                if (manyOrders) {
                    idCol.add(checkBox, BorderLayout.WEST);
                } else {
                    replaceIdStr = " " + replaceIdStr;
                }


                JLabel replaceId = new JLabel(replaceIdStr);
                replaceId.setFont(InstrumentFontFactory.getInstance().getSimpleInstrumentFont());

                idCol.add(replaceId, BorderLayout.EAST);

                // Two grid rows line the id label up with the original order description and
                // "with:" with the replacement description in the centre column.
                leftTable.setLayout(new java.awt.GridLayout(2, 1));

                leftTable.add(wrapComponent(idCol));

                JLabel replaceWithLabel = new JLabel("with:");
                replaceWithLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
                replaceWithLabel.setHorizontalAlignment(SwingConstants.RIGHT);

                leftTable.add(wrapComponent(replaceWithLabel));

            }

            ComponentPanel centerTable = new ComponentPanel();
            
            // Groups need a vertical box so a multi-line description block, an optional separator
            // and a multi-line price block can stack; a single order uses the same two-row grid as
            // the left column.
            if (contingents != null) {
                centerTable.setLayout(new BoxLayout(centerTable, BoxLayout.Y_AXIS));
            } else {
                centerTable.setLayout(new java.awt.GridLayout(2, 1));
            }
            
            if (contingents != null) {

                // One grid line per group member, listing each original order described by its
                // current status.
                ComponentPanel multiLegPanel = new ComponentPanel();

                multiLegPanel.setLayout(new java.awt.GridLayout(contingents.size(), 1));

                // make order descriptions
                for (Pair2 entry : (Iterable<Pair2>) contingents) {
                    // original orders
                    CVSOrder linkedOrder = (CVSOrder) entry.getKey();

                    String orderDescription = OrderStatusHelper.describeOrderAutoPrefixed(linkedOrder);

                    JLabel description = new JLabel(orderDescription);
                    description.setFont(InstrumentFontFactory.getInstance().getSimpleInstrumentFont());
                    multiLegPanel.add(description);

                }

                centerTable.add(multiLegPanel);

                // The separator is added only when the group has more than one member, to split
                // the list of originals from the list of replacements.
                if (contingents.size() > 1) {

                    //horizontal separator

                    ToolsBarSeparator tsp = new ToolsBarSeparator(Orientation.HORIZONTAL);

                    centerTable.add(tsp);
                }

            } else
                {

                // single order
                String description = OrderStatusHelper.describeOrderAutoPrefixed(selectedOrder);
                JLabel orderDescription = new JLabel(description);
                orderDescription.setFont(InstrumentFontFactory.getInstance().getSimpleInstrumentFont());

                centerTable.add(orderDescription);

                // Only single-order rows register their labels, which are the ones
                // previewOrderUpdate can rewrite.
                descriptionLabels.put(selectedOrder, orderDescription);
            }

            if (contingents != null) {

                ComponentPanel multiLegPanel = new ComponentPanel();

                multiLegPanel.setLayout(new java.awt.GridLayout(contingents.size(), 1));

                // make order prices
                for (Pair2 entry : (Iterable<Pair2>) contingents) {
                    // replacement legs
                    MultiLegOrder w = (MultiLegOrder) entry.getValue();

                    String priceDescription = OrderTextFormatter.describeTicketBySetting(w);

                    JLabel price = new JLabel(priceDescription);
                    price.setFont(InstrumentFontFactory.getInstance().getSimpleInstrumentFont());
                    multiLegPanel.add(price);

                }

                centerTable.add(multiLegPanel);

            } else {

                String priceDescription = OrderTextFormatter.describeTicketBySetting(replacementCandidate);
                JLabel price = new JLabel(priceDescription);
                price.setFont(InstrumentFontFactory.getInstance().getSimpleInstrumentFont());

                centerTable.add(price);

                resultLabels.put(selectedOrder, price);
            }

            row.setLayout(new BorderLayout(10, 0));
            row.add(account, BorderLayout.NORTH);
            row.add(leftTable, BorderLayout.WEST);
            
            row.add(centerTable, BorderLayout.CENTER);
            
            // The price panel and its quote are kept in lists so dispose can free both; their
            // presence also raises the base width in buildContentPane.
            if (FeatureGate.canAccessMarket(selectedOrder.getContract())) {
                OptionQuote q = new OptionQuote(selectedOrder.getContract());

                PriceLegPanel p = new PriceLegPanel(selectedOrder.getContract(), 0, q);
                replaceWidgets.add(p);
                releasables.add(q);
                p.setEmphasized(true);
                p.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
                row.add(p, BorderLayout.EAST);
            }
            
            CompoundBorder cb = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5));

            row.setBorder(cb);
        }
       
        return row;
    }

    /**
     * Only the "Ok" and "Cancel" commands close the popup here; any other command goes to the
     * superclass.
     */
    @Override
    protected void onCommand(String command) {

        // confirmed == OK button pressed.
        if (command.equals("Ok")) {
            confirmed = true;
            hidePopup();
        } else if (command.equals("Cancel")) {
            confirmed = false;
            hidePopup();
        } else {
            super.onCommand(command);
        }
    }
    
    /**
     * Field initializers run before the constructor body, so the counter is already 0 when the
     * constructor first calls nextId.
     */
    private int idCounter = 0;

    /**
     * Returns "1", "2", ... in call order, giving each checkbox created by this dialog a distinct
     * id.
     */
    private String nextId() {
        idCounter++;
        return String.valueOf(idCounter);
    }

    
    /**
     * Collects the orders of checked rows. A checked unplaced row with a group contributes every
     * member of that group, without the FILLED check. Any other checked order is added only if it
     * is not FILLED. Example: checked rows for group [A, B, C] and for a filled placed order D
     * return A, B, C.
     */
    public ObjectListView getSelectedOrders() {
        ObjectList result = new ObjectList();

        
        for (int i = 0; i < selections.size(); ++i) {
            
            Pair2 p = (Pair2) selections.get(i);
            if (p != null) {
                
                CVSCheckBox box = (CVSCheckBox) p.getValue();
                box.setFont(InstrumentFontFactory.getInstance().getSimpleInstrumentFont());

                if (box.isSelected()) {
                    
                    CVSOrder o = (CVSOrder) p.getKey();

                    if (o.getState() == OrderStatus.UNPLACED) {
                        
                        // If this is an unplaced order that is part of a contingency group, add the entire group to the result set.
                        String key = o.getTag(OrderLinkType.CONTINGENCY);
                        
                        ObjectList l = (ObjectList) contingencyGroups.get(key);

                        if (l != null) {
                            for (Pair2 entry : (Iterable<Pair2>) l) {
                                result.add(((CVSOrder) entry.getKey()));
                            }

                            continue;
                        }
                    }

                    if (o.getState() != OrderStatus.FILLED) {
                        result.add(o);
                    }
                }
            }
        }

        return result.getView();
    }

    /**
     * Applies one live order update to every row, or with null re-evaluates rows from their stored
     * orders. It rewrites replacement legs and labels, enables rows by order state, then sets the
     * warning text and the OK button from the states of all rows.
     */
    void previewOrderUpdate(CVSOrder orderEntryInstance) {
        try {

            boolean disableBtn = false;
            boolean status_orderpartial = false;
            boolean status_orderfilled = false;
            boolean status_pendingaccept = false;

            for (int i = 0; i < selections.size(); ++i) {

                Pair2 selection = (Pair2) selections.get(i);

                Pair2 replacement = (Pair2) replacements.get(i);
                
                if (selection != null && replacement != null) {
                    
                    CVSOrder prevOrder = (CVSOrder) selection.getKey();
                    CVSCheckBox box = (CVSCheckBox) selection.getValue();

                    boolean enable = true;

                    boolean orderUpdated = false;

                    if (orderEntryInstance != null) {
                        // A row is "updated" only when its order key matches the incoming
                        // instance; other rows are re-evaluated from their stored order.
                        orderUpdated = SwingUtils2.equalsNullSafe(orderEntryInstance.getKey(), prevOrder.getKey());
                    }
                   
                    CVSOrder currentOrder = orderUpdated ? orderEntryInstance : prevOrder;
                    
                    // Returning here aborts the whole pass: later rows, the message bar and the OK
                    // button keep their previous state. Example: known filled quantity 5, clean
                    // update reporting 3, so the update is logged and ignored.
                    if (orderUpdated && !currentOrder.isDirty() && currentOrder.getFilledQty() < prevOrder.getFilledQty()) {
                        // ignore outdated updates whose filled quantity is lower than the known one
                        OeLogger.logger.log("CVSCxlrConfirmationDialog: ignore update with " + currentOrder + "\nprevOrder is " + prevOrder);
                        return;
                    }

                    MultiLegOrder conservedInfo = (MultiLegOrder) replacement.getValue();

                    // The stored legs are recomputed from the old order, the current order and the
                    // previous replacement, and written back so the next update and the caller see
                    // the adjusted quantities.
                    MultiLegOrder updated = OrderEntryUtil.adjustQuantities(prevOrder, currentOrder, conservedInfo);
                    
                    replacement.setValue(updated);

                    // Replacing the keys makes the next update compare against this version and
                    // lets getSelectedOrders return the updated order.
                    if (orderUpdated) {
                        selection.setKey(currentOrder);
                        replacement.setKey(currentOrder);
                    }

                    String oldDescription = OrderStatusHelper.describeOrderAutoPrefixed(currentOrder);
                    
                    // Labels are looked up with the current order as key; a miss, as for
                    // contingency rows, leaves that label untouched.
                    JLabel descLabel = (JLabel) descriptionLabels.get(currentOrder);

                    if (descLabel != null && oldDescription != null) {
                        descLabel.setText(oldDescription);
                    }

                    String priceDescription = OrderTextFormatter.describeTicketBySetting(updated);

                    JLabel priceLabel = (JLabel) resultLabels.get(currentOrder);

                    if (priceLabel != null && priceDescription != null) {
                        priceLabel.setText(priceDescription);
                    }
                    
                    // FILLED and PENDING_ACCEPT rows are disabled, a PARTIALLY_FILLED row stays
                    // enabled, and any other state leaves the row enabled; each case also records
                    // which warning applies.
                    if (currentOrder.getState() == OrderStatus.FILLED) {
                        enable = false;
                        status_orderfilled = true;
                        
                    } else if (currentOrder.getState() == OrderStatus.PARTIALLY_FILLED) {
                        enable = true;
                        status_orderpartial = true;
                        
                    } else if (currentOrder.getState() == OrderStatus.PENDING_ACCEPT) {
                        enable = false;
                        status_pendingaccept = true;
                        
                    }

                    // Despite its name, disableBtn becomes true once any row is enabled, and that
                    // turns the OK button on below.
                    if (enable) {
                        disableBtn = true;
                    }

                    box.setEnabled(enable);
                    
                    if (descLabel != null) {
                        descLabel.setEnabled(enable);
                    }

                    if (priceLabel != null) {
                        priceLabel.setEnabled(enable);
                    }
                }
            }

            // Only one warning is shown, chosen in the order pending-accept, filled, partially
            // filled. Example: one filled and one partially filled row show the filled warning,
            // while OK stays enabled for the partial row. With no flagged state the empty text is
            // shown.
            if (status_pendingaccept) {
                messageBar.showStyledMessage(Messages.getMessage("OrderEntry", "id_warning_pending_orders_cannot_be_cxl_replaced"), Color.RED, true);
            } else if (status_orderfilled) {
                messageBar.showStyledMessage(Messages.getMessage("OrderEntry", "id_warning_order_filled"), Color.RED, true);
            } else if (status_orderpartial) {
                messageBar.showStyledMessage(Messages.getMessage("OrderEntry", "id_warning_order_partially_filled"), Color.RED, true);
            } else {
                messageBar.showStyledMessage("", Color.RED, true);
            }

            // the OK button stays enabled while at least one order can still be replaced
            if (disableBtn) {
                buttonPanel.enableButton("Ok");
            } else {
                buttonPanel.disableButton("Ok");
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "CVSCxlrConfirmationDialog.preview_orderUpdated()");
        }

    }

}
