/*
 * Shows one bordered block per cancel/replace ticket, plus a hidden warning line and an Ok/Cancel
 * pane, and lets the user accept or reject the whole set. Each block holds an account label, the
 * ticket text and an edit button. The constructor builds the rows and the layout, then registers a
 * cache observer and passes each row's current order through applyUpdate. applyUpdate adjusts each
 * ticket, enables or disables rows from the order state, and sets the warning text and the Ok
 * state. Edit commands open a preview whose result replaces the row's ticket and triggers a
 * rebuild, and after closing, callers read isAccepted and getOrders, which returns only the rows
 * still enabled.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.PopupContent;
import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.i18n.Messages;
import CVS.order.ExecutionMode;
import CVS.order.OrderFeature;
import CVS.order.OrderStatus;
import CVS.order.TimeInForce;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.order.entry3.OrderEntryUtil;
import CVS.order.text.OeLogger;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.PreviewWindow;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.ReplacementTicket;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Dialog for reviewing cancel/replace order tickets before they are sent.
 * <p/>
 * The dialog listens to order cache updates, refreshes the tickets, and shows a warning line when an
 * original order was filled, partially filled or is pending accept.
 * The order list scrolls when there are more than three tickets.
 */

public class OrderReviewDialog extends PopupContent {

/** Indication of whether a user selects to process the new order(s). */
    private boolean accepted = false;
/** The OK/Cancel button pane. */
    private OkCancelPane buttonPanel;
/** Rows holding the orders and their ticket panels. */
    private ObjectList rows;
/** Status area for warnings. */
    StatusMessagePanel warningPanel;
/** A wrapper panel allowing to show/hide the warning status panel */
    ComponentPanel warningHolder;
/** An observer listening to order cache updates. */
    private OffsetContingency cacheListener = new OffsetContingency(this);

/** Construct this dialog. */
    public OrderReviewDialog (ObjectListView orders) {
        setTitle(Messages.getMessage("OrderEntry", "Order Review"));

        rows = new ObjectList(orders.size());
        for (int i=0; i < orders.size(); ++i) {
            ReplaceOrderInfo order = (ReplaceOrderInfo)orders.get(i);
            OrderRow3 row = new OrderRow3(this, order);
            // Each edit button gets the command "Edit_" plus its index, for example "Edit_2" for
            // the third row; findRow matches on this text, so the commands must stay unique per
            // row.
            EditButton2 button = new EditButton2(this, "Edit_" + i, row);
            // The edit buttons register the same action listener as the Ok/Cancel pane, which is
            // how their commands reach the row branch of onCommand.
            button.addFireListener(getActionListener());
            row.setEditButton(button);
            rows.add(row);
        }

        buttonPanel = new OkCancelPane(0, 5, "Ok", "Cancel",
                                       IconLoader.loadIcon("ok"), IconLoader.loadIcon("cancel"));
        buttonPanel.addListener(getActionListener());

        warningHolder = new ComponentPanel();
        // The warning panel is created but not added to warningHolder here; WarningVisibilityTask
        // adds or removes it once applyUpdate knows whether a warning is needed.
        warningPanel = new StatusMessagePanel(null);
        warningPanel.setHeight2(50);
        warningPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""),
                                                                  BorderFactory.createEmptyBorder(5, 7, 5, 7)));
        // The layout must be built before the applyUpdate calls below, because applyUpdate writes
        // into each row's ticket panel, and buildLayout is what creates those panels.
        buildLayout();

// Register as order change observer and apply the current orders to the tickets.
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        // Registered before the initial pass below and removed again in destroy.
        api.addObserver(cacheListener);
        for (int i=0; i < orders.size(); ++i) {
            ReplaceOrderInfo order = (ReplaceOrderInfo)orders.get(i);
            CVSOrder orderFromCache = null;
            CVSOrder originalOrder = order.getOriginalOrder();
            try {
                // The cache is looked up by the original order's account, the controller's current
                // trading mode and the original order id, so the ticket starts from the latest
                // known state of that order.
                orderFromCache = api.getOrderEntry(originalOrder.getAccount(),
                                                       OrderEntryController.getInstance().getTradingMode(),
                                                       originalOrder.getThisOrderId());
            } catch (Exception e) {
                // A failed lookup is reported and leaves orderFromCache null, so the row falls
                // back to the original order from the input info.
                ErrorReporter.report(e, getClass());
            }
            if (orderFromCache != null) {
                OeLogger.logger.logAtLevel("CXL/R Review Dialog - constructor - update ticket " + order.getNewOrder() + " with orderFromCache " + orderFromCache, (byte) 0);
                applyUpdate(orderFromCache);
            } else {
                applyUpdate(originalOrder);
            }
        }
    }

/** Release the listeners and components held by this dialog. */
    @Override
    public void destroy () {
        // When canClose() reports true the method returns at once, leaving the observer, listeners
        // and components as they are.
        if (canClose()) {
            return;
        }
        // Removing the observer first keeps cache updates from reaching the dialog while its
        // panels and buttons are being destroyed.
        OrderEntryAPI.getInstance().removeObserver(cacheListener);

        buttonPanel.removeListener(getActionListener());
        buttonPanel.destroy();
        warningPanel.destroy();
        warningHolder.destroy();
        // Each edit button is detached from the shared action listener before disposal, mirroring
        // the registration in the constructor.
        for (int i=0; i < rows.size(); ++i) {
            OrderRow3 row = (OrderRow3)rows.get(i);
            EditButton2 button = row.getEditButton();
            button.removeFireListener(getActionListener());
            button.dispose();
        }
        rows.release();
        super.destroy();
    }

/** (Re)-create visual components in the dialog panel. */
    final void buildLayout() {

        // The layout managers are set on every call because RebuildTask clears the dialog with
        // removeAll and calls this method again. warningHolder and buttonPanel are fields reused
        // across rebuilds, while the order blocks and ticket panels are new each time.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        warningHolder.setLayout(new BoxLayout(warningHolder, BoxLayout. X_AXIS));
        ComponentPanel orderHolder = new ComponentPanel();
        orderHolder.setLayout(new BoxLayout(orderHolder, BoxLayout.Y_AXIS));

        // With no rows, a centred message replaces the order blocks, but the warning holder and
        // the Ok/Cancel pane are still added below it.
        if (rows.size() == 0) {
            add(createMessagePanel(Messages.getMessage("OrderEntry", "There are no orders.")));
        }
        for (int i=0; i < rows.size(); ++i) {
            OrderRow3 row = (OrderRow3)rows.get(i);
            ComponentPanel holder = new ComponentPanel();
            holder.setLayout(new BoxLayout(holder, BoxLayout.Y_AXIS));
            ComponentPanel accountHolder = new ComponentPanel();
            accountHolder.setLayout(new BorderLayout());

            // The account number is substituted into the localized "account number label" message
            // through the "account" parameter.
            HashMap params = new HashMap(1);
            params.put("account", row.getAccount().toString());
            JLabel label = new JLabel(Messages.getMessage("OrderEntry", "account number label", params));
            label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
            accountHolder.add(label, BorderLayout.CENTER);

            MultiLegOrder newOrder = row.getNewOrder();
            // A new preview panel is created from the row's current new order on every build and
            // stored in the row, where applyUpdate and isActive later find it.
            EntryPreviewPanel orderPanel = new EntryPreviewPanel(newOrder, OrderEntrySettings.getInstance().isFullMessages(), true);
            orderPanel.setTextWidth(800);
            row.setTicketPanel(orderPanel);

            EditButton2 edit = row.getEditButton();
            ComponentPanel lineHolder = new ComponentPanel();
            lineHolder.setLayout(new BorderLayout(5, 5));
            lineHolder.add(orderPanel, BorderLayout.CENTER);
            // A row without an edit button shows only its ticket text.
            if (edit != null) {
                lineHolder.add(edit, BorderLayout.EAST);
            }

            holder.add(accountHolder);
            holder.add(lineHolder);

            // The block title starts as the day-order text, and GTC and GTD replace it; for a GTD
            // order, the expire time is formatted as MM/dd/yyyy and passed as the "date"
            // parameter.
            String expString = Messages.getMessage("OrderEntry", "Day Order");
            if (newOrder.getTimeInForce() == TimeInForce.GTC) {
                expString = Messages.getMessage("OrderEntry", "GTC Order");
            } else if (newOrder.getTimeInForce() == TimeInForce.GTD) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                long expire = newOrder.getExpireTime();
                String date = dateFormat.format(new Date(expire));
                HashMap params2 = new HashMap(1);
                params2.put("date", date);
                expString = Messages.getMessage("OrderEntry", "gtd order message", params2);
            }
            // A manual-execution order gets the prefix "CARE ", and otherwise a parked one gets
            // "PARK "; the two never combine, so a manual GTC order reads "CARE " followed by the
            // GTC text.
            if (newOrder.getExecutionMode() == ExecutionMode.MANUAL_ORDER) {
                expString = "CARE " + expString;
            } else if (newOrder.hasAccount(OrderFeature.PARKED)) {
                expString = "PARK " + expString;
            }

            TitledBorder titledBorder = BorderFactory.createTitledBorder(expString);
            titledBorder.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            titledBorder.setTitleColor(Color.BLUE);
            holder.setBorder(BorderFactory.createCompoundBorder(titledBorder,
                                                                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

            orderHolder.add(holder);
        }

        orderHolder.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 5, 6, 5));
        warningHolder.setBorder(BorderFactory.createEmptyBorder(1, 6, 0, 6));
        // Up to three blocks are added directly. From four on they go into a scroll pane that
        // scrolls vertically only, and the height cap below keeps the dialog from growing with
        // them.
        if (rows.size() > 3) {
            JScrollPane scrollPane = new JScrollPane(orderHolder,
                                                     JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                     JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            add(scrollPane);
        } else {
            add(orderHolder);
        }
        add(warningHolder);
        add(buttonPanel);

        // Width is at least 400 plus a 20 pixel margin: a preferred width of 350 gives 420, and
        // one of 600 gives 620.
        int w = Math.max(400, getPreferredSize().width) + 20;
        setWidth2(w);
        // Height is capped at 400, so a preferred height of 520 becomes 400 while 250 stays 250.
        int h = Math.min(400, getPreferredSize().height);
        setHeight2(h);
    }

/** Create and give back a panel containing a label with the inscription given. */
    private ComponentPanel createMessagePanel (String message) {
        // Horizontal glue on both sides of the label centres it in the panel.
        ComponentPanel messagePanel = new ComponentPanel();
        messagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.X_AXIS));
        messagePanel.add(Box.createHorizontalGlue());
        messagePanel.add(new JLabel(message));
        messagePanel.add(Box.createHorizontalGlue());
        return messagePanel;
    }

/** Focus the <code>Ok</code> button. */
    @Override
    protected void beforeShow () {
        super.beforeShow();
        // Focusing Ok puts keyboard focus on that button when the dialog appears.
        buttonPanel.focusButton("Ok");
    }

/** Implement the <code>Ok</code>, <code>Cancel</code> callback, also calling a preview dialog on an order change button. */
    @Override
    protected void onCommand (String command) {
        // Ok and Cancel record the choice that isAccepted reports and ask the dialog to close.
        if (command.equals("Ok")) {
            accepted = true;
            requestClose();
        } else if (command.equals("Cancel")) {
            accepted = false;
            requestClose();
        } else {
            // Any other command is treated as an edit-button command and resolved to its row;
            // commands that match no row go to the superclass.
            OrderRow3 orderRow = findRow(command);
            if (orderRow != null) {
                // The preview is built from the row's original order and its current ticket, and
                // is shown above this dialog.
                PreviewWindow preview = new PreviewWindow(orderRow.getOriginalOrder(), orderRow.getNewOrder(), false);
                preview.showPopupOnTop(this, true);
                // The preview's ticket is taken as the row's new order only while the preview
                // is still visible. The preview is destroyed in both cases.
                if (preview.isPreviewVisible()) {
                    // The rebuild runs through invokeLater because buildLayout replaces the ticket
                    // panels, and the new panel must show the ticket just taken from the preview.
                    orderRow.setNewOrder(preview.getPreviewAccount());
                    ThreadSupport.invokeLater(new RebuildTask(this));
                }
                preview.destroy();
            } else {
                super.onCommand(command);
            }
        }
    }

/** Indication of whether a user selects to process the new order(s). */
    public boolean isAccepted () {
        return accepted;
    }

/** Return the active order tickets. */
    public ObjectListView getOrders () {
        // Each call builds a fresh list of new ReplaceOrderInfo objects, so callers never receive
        // the rows themselves. Disabled rows are left out, and the result is empty when no row is
        // active.
        ObjectList orderList = new ObjectList();
        for (int i=0; i < rows.size(); ++i) {
            OrderRow3 orderRow = (OrderRow3)rows.get(i);
            if (orderRow != null) {
                if (orderRow.isActive()) {
                    orderList.add(new ReplaceOrderInfo(orderRow.getOriginalOrder(),
                                                       orderRow.getOldOrder(),
                                                       orderRow.getNewOrder(),
                                                       orderRow.getAccount()));
                }
            }
        }
        return orderList.getView();
    }

/** Return a found order row based on the identification string. */
    private OrderRow3 findRow (String orderID) {
        // This is a linear search that compares each edit button's command with the given text,
        // and it returns null when no row matches.
        for (int i=0; i < rows.size(); ++i) {
            OrderRow3 orderRow = (OrderRow3)rows.get(i);
            if (orderRow != null) {
                EditButton2 button = orderRow.getEditButton();
                if (button.getCommand().equals(orderID)) {
                    return orderRow;
                }
            }
        }

        return null;
    }

/**
 * Set the order update given as the basis for new replace tickets.
 * Modify ticket panels in dialog, update button state, and layout status line as necessary.
 */
    void applyUpdate (CVSOrder updatedOrder) {
        try {
            boolean anyActiveRows = false;
            boolean partiallyFilledOrderFound = false;
            boolean filledOrderFound = false;
            boolean pendingAcceptFound = false;

            for (int i=0; i < rows.size(); ++i) {
                OrderRow3 orderRow = (OrderRow3)rows.get(i);
                if (orderRow != null) {
                    CVSOrder prevOrder = orderRow.getOriginalOrder();
                    if (prevOrder != null) {
                        boolean activeRow = false;
                        // Rows are matched to the update by order key. With a null update or a
                        // different key, the row is re-evaluated against its own stored original
                        // order.
                        boolean sameOrder = updatedOrder != null &&
                                SwingUtils2.equalsNullSafe(updatedOrder.getKey(), prevOrder.getKey());
                        CVSOrder order = sameOrder ? updatedOrder : prevOrder;
                        // An update for the same order that shows a lower filled quantity than
                        // already recorded, and is not dirty, is treated as out of date and only
                        // logged. With 100 recorded and 60 reported, the row keeps its ticket and
                        // enabled state and adds nothing to the flags below.
                        if (sameOrder && updatedOrder.getFilledQty() < prevOrder.getFilledQty() && !updatedOrder.isDirty()) {
                            OeLogger.logger.log("CXL/R Review: ignore update with " +
                                                updatedOrder + "\nprevOrder is " + prevOrder);
                        } else {
                            MultiLegOrder effectiveTicket = orderRow.getNewOrder();

                            // A ReplacementTicket only takes over the order's time in force. Any
                            // other ticket is recomputed by adjustQuantities, which receives the
                            // row's previous original order together with the updated one, so this
                            // step must come before setOriginalOrder below.
                            if (effectiveTicket instanceof ReplacementTicket) {
                                ((ReplacementTicket)effectiveTicket).setTimeInForce(order);
                            } else {
                                effectiveTicket = OrderEntryUtil.adjustQuantities(orderRow.getOriginalOrder(),
                                                                                  order, orderRow.getNewOrder());
                            }
                            orderRow.setNewOrder(effectiveTicket);
                            orderRow.setOriginalOrder(order);
                            // The ticket panel that buildLayout created is refreshed in place
                            // rather than rebuilt.
                            EntryPreviewPanel orderTicket = orderRow.getTicketPanel();
                            orderTicket.updateText(effectiveTicket);
                            orderRow.setOriginalOrder(order);

                            // Filled and pending-accept orders disable the row, and a partially
                            // filled order stays editable but still raises a warning. Every other
                            // state leaves the row active.
                            if (order.getState() == OrderStatus.FILLED) {
                                filledOrderFound = true;
                            } else if (order.getState() == OrderStatus.PARTIALLY_FILLED) {
                                partiallyFilledOrderFound = true;
                                activeRow = true;
                            } else if (order.getState() == OrderStatus.PENDING_ACCEPT) {
                                pendingAcceptFound = true;
                            } else {
                                activeRow = true;
                            }
                            if (activeRow) {
                                anyActiveRows = true;
                            }

                            EditButton2 button = orderRow.getEditButton();
                            // The enabled flags set here are what OrderRow3.isActive reads, so
                            // they decide which tickets getOrders returns.
                            orderTicket.setEnabled(activeRow);
                            button.setEnabled(activeRow);
                        }
                    }
                }
            }

            final boolean needWarningLines = pendingAcceptFound || filledOrderFound || partiallyFilledOrderFound;
            // The warning line is shown when any of the three conditions holds and hidden
            // otherwise; the task only changes the layout when the panel's attachment has to
            // change.
            ThreadSupport.invokeNowOrLater(new WarningVisibilityTask(this, needWarningLines));

            // Only one warning is shown, chosen in the order pending accept, then filled, then
            // partially filled; with none of them, the text is cleared.
            if (pendingAcceptFound) {
                warningPanel.showStyledMessage("WARNING: Orders with status of Pending Accept cannot be cancel/replaced." +
                                               "\nYou can straight cancel the order or call your broker or help desk.",
                                               Color.RED, true);
            } else if (filledOrderFound) {
                warningPanel.showStyledMessage("WARNING: This order was just filled!", Color.RED, true);
            } else if (partiallyFilledOrderFound) {
                warningPanel.showStyledMessage("WARNING: Order quantity was changed by partial fill!", Color.RED, true);
            } else {
                warningPanel.showStyledMessage("", Color.RED, true);
            }
            // Ok is enabled only when at least one row ended this pass active, so a dialog whose
            // orders are all filled or pending accept can only be cancelled.
            if (anyActiveRows) {
                buttonPanel.enableButton("Ok");
            } else {
                buttonPanel.disableButton("Ok");
            }
        } catch(Throwable t) {
            // Any failure in the pass is reported here rather than passed on to the caller.
            ErrorReporter.report(t, getClass());
        }
    }

}
