/*
 * Cancels working orders on request. perform picks one of three paths from the fields the
 * constructor filled: a direct cancel by order id with no dialogs, a whole order group or
 * contingency group, or a single order or list of orders. The GUI paths go through
 * confirmAndCancel, which may show a confirmation or selection dialog and then hands the chosen
 * orders to sendCancel. sendCancel splits the orders between the paper and live order managers and
 * notifies attached contingencies before and after the cancel. The inner dialog tasks run on the
 * Swing thread through invokeAndWait and write the shared cancelStatus field, which perform then
 * passes to the listener.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.accounts.combo.PreviewMode;
import CVS.orderentry.CancelReplaceDialog;
import CVS.orderentry.OrderConfirmPanel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.OrdersManager;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.events.EventSink;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderbook.OrderScope;
import CVS.q.u.orderresults.OrderIdentity;
import app.order.text.OrderStatusHelper;
import CVS.orderentry.watermark.FrameManager;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

import java.util.HashMap;

/**
 * Each instance is filled by one of three constructors, and perform decides what to do by which of
 * the fields below are set.
 */
class CancelOrderAction extends OrderAction {

    /**
     * Used for the entire-book restriction check, for the trading mode in the group paths and as
     * the event passed to the order managers; the group paths dereference it without a null check.
     */
    private OrderEvent eventSource;

    /**
     * PreviewMode.NO_GUI selects the direct path in perform; in confirmAndCancel PREVIEW forces a
     * dialog, and other values defer to the user setting.
     */
    private PreviewMode confirmationType;
    private ObjectListView workingOrders;

    private CVSOrder order;
    /**
     * Only meaningful together with order; when true, perform resolves the group from the order's
     * tags.
     */
    private boolean applyToEntireGroup;

    /**
     * Starts as null and is only filled inside perform, so it also lets toString show which group
     * was found.
     */
    private OrderRecord orderGroup;

    private AccountDescription account;
    private String orderIdStr;
    private String traderId;

    /**
     * List mode: cancels the given working orders, counting as a multiple cancel when there are
     * more than one.
     */
    public CancelOrderAction(PreviewMode confirmationType, ObjectListView workingOrders, OrderEvent eventSource) {
        super("CancelOrder");
        this.confirmationType = confirmationType;
        this.workingOrders = workingOrders;
        this.eventSource = eventSource;
    }

    /**
     * Single-order mode: confirmationType stays null, so perform always takes the GUI branch, and
     * eventSource must be non-null when applyToEntireGroup is true.
     */
    public CancelOrderAction(CVSOrder order, boolean applyToEntireGroup, OrderEvent eventSource) {
        super("CancelOrder");
        this.order = order;
        this.applyToEntireGroup = applyToEntireGroup;
        this.eventSource = eventSource;
    }

    /**
     * Id mode: only reaches submitCancel when mode is NO_GUI; with any other mode order,
     * workingOrders and orderGroup are all null, so perform dispatches nothing and returns null.
     */
    public CancelOrderAction(PreviewMode mode, AccountDescription account, String idStr, String traderId, OrderEvent eventSource) {
        super("CancelOrder");
        this.confirmationType = mode;
        this.account = account;
        this.orderIdStr = idStr;
        this.traderId = traderId;
        this.eventSource = eventSource;
    }


    // 1 while the cancel goes on, 2 once it failed or the user declined
    int cancelStatus = 1;

    /**
     * Returns the view of orders handed to an order manager, or null when nothing was sent; the
     * listener gets cancelStatus on every path except the FrameManager refusal and the failed
     * NO_GUI submission error, which still reaches it with status 2.
     */
    @Override
    public Object perform(ResultListener listener) {
        ObjectListView result = null;

        // For example, three working orders or applyToEntireGroup gives a multiple cancel; that is
        // blocked by the account's entire-book restriction and reported with status 2.
        boolean isMultipleCancel = applyToEntireGroup || ((workingOrders != null) && (workingOrders.size() > 1));

        // check if multiple cancellation is allowed
        if (eventSource != null && isMultipleCancel && !OrderUtils.checkEntireBookRestriction(eventSource.getAccount())) {
            if (listener != null) {
                listener.onResult(new ActionResult(this, 2, 0.0F, null));
            }
            return null;
        }

        // Refused here returns null without calling the listener.
        if (!FrameManager.getInstance().canCancelOrders()) {
            return null;
        }

        // The id path skips every dialog and group lookup, and any Throwable is reported and turns
        // the status into 2 rather than escaping.
        if (confirmationType == PreviewMode.NO_GUI) {
            try {
                result = submitCancel(account, orderIdStr, eventSource, traderId);
            } catch (Throwable t) {
                cancelStatus = 2;
                ErrorReporter.report(t, this.getClass());
            }
        } else {

            // checks for 'orderGroup != null' and 'workingOrders.size() < orderGroup.getTags().size()' to prevent trying to cancel a group order associated to an account which is not loaded
            if (applyToEntireGroup) {
                // The trading mode comes from the event's account, so the group lookups below stay
                // within that mode.
                OrderEntryAPI entryAPI = OrderEntryAPI.getInstance();
                TradingMode tradingMode = eventSource.getAccount().getOrder();

                // Resolution is tried in order: first the order-group tag, which also refreshes
                // workingOrders with the group's orders by name, then the contingency-group tag if
                // no order group matched.
                if (orderGroup == null) {
                    orderGroup = entryAPI.getOrderBookLine(order.getTag(OrderLinkType.ORDER_GROUP), tradingMode);
                }
                if (orderGroup != null) {
                    workingOrders = entryAPI.getOrdersBySymbol(orderGroup.getName(), tradingMode);
                }
                // A group found through this fallback leaves workingOrders as it was, null in
                // single-order mode, so the warning below is skipped for it.
                if (orderGroup == null) {
                    orderGroup = entryAPI.getLegForSymbol(order.getTag(OrderLinkType.CONTINGENCY_GROUP), tradingMode);
                }
            }
            // For example, a group with five tags of which only three orders are loaded shows the
            // warning; declining ends the action with status 2 set by the dialog.
            if (orderGroup != null && workingOrders != null && orderGroup.getTags().size() > workingOrders.size()) {
                ConfirmationResult cResult = new ConfirmationResult();
                // invokeAndWait blocks until the dialog closes, so cResult and cancelStatus are
                // already written when they are read below.
                SwingUtils.invokeAndWait(new GroupCancelWarning(cResult));
                if (!cResult.confirmed) {
                    if (listener != null) {
                        listener.onResult(new ActionResult(this, cancelStatus, 1.0F, null));
                    }

                    return null;
                }
            }

            // A resolved group wins over the single order, and the single order over the list;
            // cancelOrderGroup re-reads the group's orders itself instead of using workingOrders.
            if (orderGroup != null) {
                result = cancelOrderGroup(orderGroup, eventSource);
            } else if (order != null) {
                result = cancelOrder(order, applyToEntireGroup, eventSource);
            } else if (workingOrders != null) {
                result = confirmAndCancel(workingOrders, confirmationType, eventSource);
            }
        }

        if (listener != null) {
            listener.onResult(new ActionResult(this, cancelStatus, 1.0F, null));
        }

        return result;
    }

    /**
     * Looks up the book for the account's trading mode and asks its manager to cancel the order by
     * id, wrapping the returned identity in a one-element view.
     */
    private ObjectListView submitCancel(AccountDescription account, String orderIdStr, OrderEvent eventSource, String traderId) {
        ObjectListView result = null;

        TradingMode tradingMode = account.getDescriptor().getOrder();

        Account acc = OrderEntryAPI.getInstance().getBookForMode(tradingMode);

        // No book for that mode returns null without trying the cancel.
        if (acc != null) {
            OrdersManager manager = acc.getOrdersManager();

            OrderIdentity identity = manager.cancelOrder(account, orderIdStr, eventSource, traderId);

            ObjectList tmp = new ObjectList(1);
            tmp.add(identity);

            result = tmp.getView();
        }

        return result;
    }

    /**
     * ORDERS scope cancels the group's current orders with the CUSTOM confirmation rule;
     * CONTINGENCIES scope marks each contingency DELETED with the event's reason, without
     * confirmation, and returns null, as does any other scope.
     */
    private ObjectListView cancelOrderGroup(OrderRecord orderGroup, OrderEvent eventSource) {
        ObjectListView result = null;

        OrderEntryAPI entryAPI = OrderEntryAPI.getInstance();
        TradingMode tradingMode = eventSource.getAccount().getOrder();

        if (orderGroup.getScope() == OrderScope.ORDERS) {
            ObjectListView workingOrders = entryAPI.getOrdersBySymbol(orderGroup.getName(), tradingMode);
            // An empty group sends nothing and shows no notice, unlike confirmAndCancel's empty
            // case.
            if (workingOrders.size() > 0) {
                result = confirmAndCancel(workingOrders, PreviewMode.CUSTOM, eventSource);
            }
        } else if (orderGroup.getScope() == OrderScope.CONTINGENCIES) {
            Iterable<OrderContingency> contingencies = (Iterable<OrderContingency>) entryAPI.getContingencyOrders(orderGroup.getName(), tradingMode);
            for (OrderContingency contingency : contingencies) {
                contingency.setStatus(OrderState2.DELETED, eventSource.getReason());
            }

        }

        return result;
    }

    /**
     * With applyToEntireGroup the orders are looked up by the order's group tag in the order's own
     * trading mode; otherwise only the given order is cancelled.
     */
    private ObjectListView cancelOrder(CVSOrder order, boolean applyToEntireGroup, OrderEvent eventSource) {
        ObjectListView result = null;
        TradingMode tradingMode = order.getAccount().getOrder();

        ObjectListView workingOrders;
        if (applyToEntireGroup) {
            workingOrders = OrderEntryAPI.getInstance().getOrdersBySymbol(order.getTag(OrderLinkType.ORDER_GROUP), tradingMode);
        } else {
            ObjectList tmp = new ObjectList();
            tmp.add(order);
            workingOrders = tmp.getView();
        }
        if (workingOrders.size() > 0) {
            result = confirmAndCancel(workingOrders, PreviewMode.CUSTOM, eventSource);
        }

        return result;
    }

    /**
     * Filled on the Swing thread by a dialog task and read by the calling thread after
     * invokeAndWait returns.
     */
    private class ConfirmationResult {
        volatile ObjectListView selectedOrders = null;
        volatile boolean confirmed;
    }

    // this will return the list of orders really sent
    private ObjectListView confirmAndCancel(ObjectListView workingOrders, PreviewMode confirmationType, OrderEvent eventSource) {
        // Returns null when there is no active account, when the list is empty, when the user
        // declines or selects nothing, or when an exception is caught.
        ObjectListView result = null;
        if (!FeatureGate.hasActiveAccount()) {
            return null;
        }

        if (workingOrders.size() == 0) {
            // invokeNowOrLater does not wait, so this returns null while the notice may still be
            // showing.
            SwingUtils.invokeNowOrLater(new NoOrderToCancelNotice());
            return null;
        }

        try {
            // Works on a sorted copy, so the list passed in is not changed by the selection below;
            // OrderSelectionConfirm relies on orders of one account sitting next to each other.
            ObjectListView copy = OrderUtils.copyAndSort(workingOrders, true);

            OrderEntrySettings settings = OrderEntrySettings.getInstance();

            // The setting's value is unboxed below, so a null value throws and lands in the outer
            // catch, which shows the error dialog.
            Boolean confirmBeforeExitPreference = (Boolean) settings.getSettings().getProperty("Show confirmation when canceling an order").getValue();
            // PREVIEW always asks; CUSTOM and every other mode follow the user setting read above.
            if (confirmationType == PreviewMode.PREVIEW) {
                confirmBeforeExitPreference = true;
            } else if (confirmationType == PreviewMode.CUSTOM) {
                confirmBeforeExitPreference = (Boolean) settings.getSettings().getProperty("Show confirmation when canceling an order").getValue();
            }

            if (confirmBeforeExitPreference) {
                ConfirmationResult cResult;
                // Two or more orders get a selection dialog whose chosen orders replace the copy;
                // a single order gets a yes or no confirmation instead.
                if (copy.size() > 1) {
                    cResult = new ConfirmationResult();
                    SwingUtils.invokeAndWait(new OrderSelectionConfirm(copy, cResult));
                    if (!cResult.confirmed) {
                        return null;
                    } else {
                        // Accepting with nothing selected is treated like declining and sends
                        // nothing.
                        if ((cResult.selectedOrders == null) || (cResult.selectedOrders.size() == 0)) {
                            return null;
                        }

                        copy = cResult.selectedOrders;
                    }
                } else {
                    CVSOrder order = (CVSOrder) copy.first();

                    if (order == null) {
                        return null;
                    }

                    String message;

                    // An unplaced blank order has no id to show, so it gets a fixed text; any
                    // other order gets the localized message with its id filled in.
                    if (OrderStatusHelper.isUnplacedBlank(order)) {
                        message = "Are you sure you want to cancel this order?";
                    } else {
                        HashMap dict = new HashMap(1);
                        dict.put("order", order.getThisOrderId());
                        message = Messages.getMessage("OrderEntry", "id_cancel_order_confirmation", dict);
                    }

                    cResult = new ConfirmationResult();
                    SwingUtils.invokeAndWait(new CancelOrderConfirm(message, order, cResult));
                    if (!cResult.confirmed) {
                        return null;
                    }
                }
            }

            // Only non-null orders that are still pending or active are sent, so orders already
            // filled or cancelled since the list was built are dropped.
            ObjectList orders = new ObjectList();
            for (CVSOrder order : (Iterable<CVSOrder>) copy) {
                if ((order != null) && OrderStatusHelper.isPendingOrActive(order)) {
                    orders.add(order);
                }
            }

            // A failure while sending is reported, shows the user an error with the exception
            // message and sets status 2. A failure before this point also shows that error.
            try {
                result = sendCancel(orders.getView(), eventSource, true, null);
            } catch (Throwable t) {
                cancelStatus = 2;
                OrderEntryNotificator.getInstance().showError("Exception caught \nYour order has not been canceled \n" + t.getMessage());
                ErrorReporter.report(t, this.getClass());
            }
        } catch (final Throwable t) {
            OrderEntryNotificator.getInstance().showError("Exception caught \nYour order has not been canceled \n" + t.getMessage());
            ErrorReporter.report(t, this.getClass());
        }

        return result;
    }

    /**
     * Returns the view from the last manager that was called, so with both paper and live orders
     * it is the live result; null when not connected, when the list is empty, or when no manager
     * was called.
     */
    private ObjectListView sendCancel(ObjectListView ordersListView, OrderEvent eventSource, boolean show, String mpid) {
        ObjectListView result = null;
        StringBuffer sbResource = new StringBuffer();

        // The failure prefix is plural for more than one order and is only used in the two error
        // messages below.
        if (ordersListView.size() > 1) {
            sbResource.append(Messages.getMessage("OrderEntry", "id_canceling_the_orders_has_failed"));
        } else {
            sbResource.append(Messages.getMessage("OrderEntry", "id_canceling_the_order_has_failed"));
        }

        boolean connected = OrderUtils.isConnectedToOrderEntry();
        if (!connected) {
            if (show) {
                final StringBuffer sb = new StringBuffer();
                sb.append(sbResource.toString());

                HashMap dict = new HashMap(1);
                dict.put("lineSeparator", "\n");
                sb.append(CVS.i18n.Messages.getMessage("OrderEntry", "id_you_are_not_connected_to_the_Order_Entry_server", dict));

                OrderEntryNotificator.getInstance().showError(sb.toString());
            }
        } else if (ordersListView == null || ordersListView.size() == 0) {
            if (show) {
                final StringBuffer sb = new StringBuffer();
                sb.append(sbResource.toString());

                HashMap dict = new HashMap(1);
                dict.put("lineSeparator", "\n");
                sb.append(CVS.i18n.Messages.getMessage("OrderEntry", "id_there_are_no_orders_to_cancel", dict));

                OrderEntryNotificator.getInstance().showError(sb.toString());
            }
        } else {
            // Both books are looked up up front; a missing book leaves its manager and sink null,
            // and the orders of that mode are then skipped silently.
            OrderEntryAPI entryAPI = OrderEntryAPI.getInstance();

            Account paperAcc = entryAPI.getBookForMode(TradingMode.PAPER);
            OrdersManager paperManager = paperAcc != null ? paperAcc.getOrdersManager() : null;
            EventSink paperEventSink = paperAcc != null ? paperAcc.getEventSink() : null;

            Account liveAcc = entryAPI.getBookForMode(TradingMode.LIVE);
            OrdersManager liveManager = liveAcc != null ? liveAcc.getOrdersManager() : null;
            EventSink liveEventSink = liveAcc != null ? liveAcc.getEventSink() : null;


            // For example, two paper orders and one live order end up as a two-order paper cancel
            // and a one-order live cancel.
            ObjectList paperList = new ObjectList();
            ObjectList liveList = new ObjectList();

            // separate the contingency orders and update them
            for (int order = 0; order < ordersListView.size(); order++) {
                // First pass: each contingency attached to an order is told about the cancel
                // before it is sent and its update is fired on the sink of the order's mode.
                CVSOrder CVSOrder = (CVSOrder) ordersListView.get(order);
                TradingMode mode = CVSOrder.getAccount().getOrder();

                ObjectListView contingencies = entryAPI.getOrdersForEntry(CVSOrder, mode);
                if (contingencies != null) {
                    for (OrderContingency contingency : (Iterable<OrderContingency>) contingencies) {
                        contingency.onCancel(CVSOrder);

                        // Any mode other than PAPER is routed to the live book here and in the
                        // split below.
                        if (mode == TradingMode.PAPER) {
                            if (paperEventSink != null) {
                                paperEventSink.fireContingencyUpdated(contingency, mode);
                            }
                        } else {
                            if (liveEventSink != null) {
                                liveEventSink.fireContingencyUpdated(contingency, mode);
                            }
                        }
                    }
                }

                // Unplaced blank orders are not sent to a manager, although their contingencies
                // were already notified above and are notified again after the cancel.
                if (OrderStatusHelper.isPendingOrActive(CVSOrder) && !OrderStatusHelper.isUnplacedBlank(CVSOrder)) {
                    if (mode == TradingMode.PAPER) {
                        paperList.add(CVSOrder);
                    } else {
                        liveList.add(CVSOrder);
                    }
                }
            }

            // Each manager receives only its own mode's orders, and show and mpid are passed
            // through unchanged.
            if (paperList.size() > 0 && paperManager != null) {
                result = paperManager.cancelOrders(paperList.getView(), eventSource, show, mpid);
            }

            if (liveList.size() > 0 && liveManager != null) {
                result = liveManager.cancelOrders(liveList.getView(), eventSource, show, mpid);
            }

            // update contingents
            ObjectList contingencies = new ObjectList();
            // Second pass after the cancels: contingencies are looked up again and collected as
            // order and contingency pairs before any of them is notified.
            for (int order = 0; order < ordersListView.size(); order++) {
                CVSOrder CVSOrder = (CVSOrder) ordersListView.get(order);
                ObjectListView contingencyList = entryAPI.getOrdersForEntry(CVSOrder, CVSOrder.getAccount().getOrder());
                if (contingencyList != null) {
                    for (OrderContingency contingency : (Iterable<OrderContingency>) contingencyList) {
                        contingencies.add(new Pair2(CVSOrder, contingency));
                    }
                }
            }

            for (Pair2 pair2 : (Iterable<Pair2>) contingencies) {
                CVSOrder CVSOrder = (CVSOrder) pair2.getKey();
                OrderContingency contingency = (OrderContingency) pair2.getValue();

                if (contingency != null) {
                    // onCancelDone follows onCancel for the same order, and the update goes to the
                    // sink of that order's mode, as in the first pass.
                    contingency.onCancelDone(CVSOrder);

                    TradingMode mode = CVSOrder.getAccount().getOrder();

                    if (mode == TradingMode.PAPER) {
                        if (paperEventSink != null) {
                            paperEventSink.fireContingencyUpdated(contingency, mode);
                        }
                    } else {
                        if (liveEventSink != null) {
                            liveEventSink.fireContingencyUpdated(contingency, mode);
                        }
                    }
                }
            }

        }

        return result;
    }

    /**
     * Asks whether to cancel only the loaded orders of a group; the answer goes both to the holder
     * and to cancelStatus, 1 for yes and 2 for no.
     */
    private class GroupCancelWarning extends RunnableTask {
        final ConfirmationResult resultHolder;

        GroupCancelWarning(ConfirmationResult resultHolder) {
            super();
            this.resultHolder = resultHolder;
        }

        @Override
        protected void execute() {
            StringBuffer sb = new StringBuffer();
            sb.append("Some orders from this group order can't be cxl \n");
            sb.append("because their accounts are not loaded \n");
            sb.append("are you sure you want to cxl just the rest of them?");
            // Shown modally in the active window, so execute returns only after the user answers.
            ConfirmationDialog dlg = new ConfirmationDialog(sb.toString(), true, "Yes", "No", null, null, IconLoader.loadIcon("Close Modern Large"));
            dlg.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Warning", true);
            resultHolder.confirmed = dlg.wasConfirmed();
            cancelStatus = dlg.wasConfirmed() ? 1 : 2;
            dlg.dispose();
        }
    }

    /**
     * Modal notice that there is nothing to cancel; it writes no result and leaves cancelStatus as
     * it is.
     */
    private class NoOrderToCancelNotice extends RunnableTask {
        NoOrderToCancelNotice() {
            super();
        }

        @Override
        public void execute() {
            MessageWindow dlg = new MessageWindow(
                    Messages.getMessage("OrderEntry", "There is no order to cancel"),
                    true,
                    OrderEntrySettings.getInstance().getFont());
            dlg.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Cancel Orders"), true);
            dlg.dispose();
        }
    }

    /**
     * Builds the selection dialog in account sections and stores both the accept flag and the
     * chosen orders.
     */
    private class OrderSelectionConfirm extends RunnableTask {
        final ObjectListView orders;
        final ConfirmationResult resultHolder;

        OrderSelectionConfirm(ObjectListView orders, ConfirmationResult resultHolder) {
            super();
            this.orders = orders;
            this.resultHolder = resultHolder;
        }

        @Override
        public void execute() {
            CancelReplaceDialog dlg = new CancelReplaceDialog(Messages.getMessage("OrderEntry", "What orders do you want to cancel?"), true);
            // The first order's account opens the first section; this needs a non-empty list,
            // which holds because the dialog is only used for two or more orders.
            String accountNumber = ((CVSOrder) orders.get(0)).getAccount().getDescription();
            HashMap dict = new HashMap(1);
            dict.put("account", accountNumber);
            dlg.addSectionLabel(Messages.getMessage("OrderEntry", "account number label", dict));
            ObjectList toAdd = new ObjectList();
            // A new section starts whenever the account differs from the previous order's, so
            // accounts A, A, B give section A with two orders and section B with one.
            for (CVSOrder order : (Iterable<CVSOrder>) orders) {
                if (order.getAccount().getDescription().equals(accountNumber)) {
                    toAdd.add(order);
                } else {
                    // The orders gathered for the previous account are flushed before the new
                    // label so each label sits above its own orders.
                    dlg.addItems(toAdd.getView());
                    toAdd.clear();
                    accountNumber = order.getAccount().getDescription();
                    HashMap dict1 = new HashMap(1);
                    dict1.put("account", accountNumber);
                    dlg.addSectionLabel(Messages.getMessage("OrderEntry", "account number label", dict1));
                    toAdd.add(order);
                }
            }
            // Flushes the last account's orders, which the loop never adds.
            dlg.addItems(toAdd.getView());
            dlg.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Cancel Orders"), true);
            resultHolder.confirmed = dlg.isAccepted();
            cancelStatus = dlg.isAccepted() ? 1 : 2;
            // Read by confirmAndCancel only after confirmed is checked, and then replaces the
            // order list.
            resultHolder.selectedOrders = dlg.getContracts();
            dlg.dispose();
        }
    }

    /**
     * Single-order confirmation showing the prepared message with the order's details;
     * cancelStatus becomes 1 on confirm and 2 otherwise.
     */
    private class CancelOrderConfirm extends RunnableTask {
        final String message;
        final CVSOrder order;
        final ConfirmationResult resultHolder;

        CancelOrderConfirm(String message, CVSOrder order, ConfirmationResult resultHolder) {
            super();
            this.message = message;
            this.order = order;
            this.resultHolder = resultHolder;
        }

        @Override
        public void execute() {
            OrderConfirmPanel dlg = new OrderConfirmPanel(message, order);
            dlg.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Cancel Order"), true);
            resultHolder.confirmed = dlg.isConfirmed();
            cancelStatus = dlg.isConfirmed() ? 1 : 2;
            dlg.dispose();
        }
    }


    /**
     * Lists the action name and id, then only the fields that are set, so the output also shows
     * which constructor was used and whether perform found a group.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(getName());
        sb.append("[").append("actionNr").append("= ").append(getActionId()).append("; ");
        if (eventSource != null) {
            sb.append("eventSource").append("= ").append(eventSource).append("; ");
        }
        if (confirmationType != null) {
            sb.append("confirmationType").append("= ").append(confirmationType).append("; ");
        }
        if (workingOrders != null) {
            sb.append("workingOrders").append("= ").append(workingOrders).append("; ");
        }
        // applyToEntireGroup is printed only with an order because only single-order mode sets it.
        if (order != null) {
            sb.append("order").append("= ").append(order).append("; ");
            sb.append("applyToEntireGroup").append("= ").append(applyToEntireGroup).append("; ");
        }
        if (orderGroup != null) {
            sb.append("orderGroup").append("= ").append(orderGroup).append("; ");
        }
        if (account != null) {
            sb.append("account").append("= ").append(account).append("; ");
        }
        if (orderIdStr != null) {
            sb.append("orderIdStr").append("= ").append(orderIdStr).append("; ");
        }
        if (traderId != null) {
            sb.append("traderId").append("= ").append(traderId).append("; ");
        }
        sb.append("]");
        return sb.toString();
    }
}
