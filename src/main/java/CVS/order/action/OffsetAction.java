package CVS.order.action;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderTextFormatter;
import CVS.order.OrderFeature;
import CVS.order.TradingMode;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.orderentry.PendingOperation;
import CVS.clearing.firms.GiveUpManager;
import CVS.orderentry.watermark.FrameManager;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.action.Action2;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

import java.awt.Component;
import java.util.Iterator;

/**
 * Builds and submits orders that offset one or more positions. A single position takes a direct
 * path. Several positions go through optional review dialogs, a fat-finger check and routing split
 * by trading mode.
 */
class OffsetAction extends OrderAction {

    /**
     * The positions to be offset/reversed.
     */
    private ObjectListView positions;

    /**
     * The mode in which the action is being performed.
     */
    private PreviewMode mode;

    /**
     * The name of the user-activated control being associated with this action.
     */
    private String sourceName;

    /**
     * The event that lead to execution of the action.
     */
    private OrderEvent eventSource;

    /**
     * Constructor.
     *
     * @param position the position to be offset/reversed.
     * @param mode     the mode in which the action is being performed.
     * @param source   the name of the user-activated control being associated with this action.
     * @param event    The event that lead to execution of the action.
     */
    public OffsetAction(OrderEntry position, PreviewMode mode, String source, OrderEvent event) {
        super("Offset");
        // A single position is wrapped in a one-element list, so both constructors feed the same
        // list-based code in perform.
        ObjectList list = new ObjectList(1);
        list.add(position);
        positions = list.getView();
        this.mode = mode;
        sourceName = source;
        eventSource = event;
        // This runs after eventSource is set because it reads the event, and it may replace the
        // mode the caller passed.
        this.mode = OrderUtils.enforceOrderPreview(this.mode, eventSource, "OffsetAction");
    }

    /**
     * Constructor.
     *
     * @param positions the positions to be offset/reversed.
     * @param mode      the mode in which the action is being performed.
     * @param source    the name of the user-activated control being associated with this action.
     * @param event     The event that lead to execution of the action.
     */
    public OffsetAction(ObjectListView positions, PreviewMode mode, String source, OrderEvent event) {
        super("Offset");
        this.positions = positions;
        this.mode = mode;
        sourceName = source;
        eventSource = event;
        this.mode = OrderUtils.enforceOrderPreview(this.mode, eventSource, "OffsetAction");
    }

    /**
     * @see OrderAction#perform(ResultListener)
     */
    @Override
    public Object perform(ResultListener listener) {
        // A null mode becomes CUSTOM first, so the next check also turns it into the configured
        // place-order mode.
        if (mode == null) {
            mode = PreviewMode.CUSTOM;
        }

        if (mode == PreviewMode.CUSTOM) {
            mode = OrderUtils.getPlaceOrderMode();
        }

        // This default is the title of the no-position and review dialogs when the caller gave no
        // control name.
        if (sourceName == null) {
            sourceName = Messages.getMessage("OrderEntry", "flaten");
        }

        // The entire-book restriction is checked only when an event is present and more than one
        // position is offset. A denial reports code 2 with zero completion.
        boolean multiOrder = positions != null && positions.size() > 1;
        if (eventSource != null && multiOrder) {
            MessageView accountDescriptor = eventSource.getAccount();
            if (!OrderUtils.checkEntireBookRestriction(accountDescriptor)) {
                if (listener != null) {
                    listener.onResult(new ActionResult(this, 2, 0, null));
                }
                return null;
            }
        }

        // check if we still can place orders
        FrameManager mgr = FrameManager.getInstance();
        // This returns before the listener is called, so no result is delivered in this case.
        if (!mgr.canPlaceOrders()) {
            return null;
        }



        //  execute the action
        boolean isSuccess = false;
        // With a null position list, isSuccess stays false and the listener receives code 2.
        if (positions != null) {
            isSuccess = offsetPositions(mode, positions, sourceName, eventSource);
        }

        //  notify listener if specified
        if (listener != null) {
            float completionPercent = 1;
            // Code 1 means success and 2 failure. Completion is reported as 1 in both cases.
            int resultCode = isSuccess ? 1 : 2;
            listener.onResult(new ActionResult(this, resultCode, completionPercent, null));
        }
        return null;
    }


    /**
     * @param mode     the mode in which to the action is to be performed.
     * @param controls the positions to be offset.
     * @param source   the source of the action request (null if not relevant).
     * @param event    The event that lead to execution of the action (may be null)
     * @return boolean indicating if the offset orders were placed.
     */
    private boolean offsetPositions(PreviewMode mode, ObjectListView controls, String source,
                                                  OrderEvent event) {
        // Give-up confirmation is skipped only for a single filled position that carries both a
        // give-up firm id and a give-up account. Any other selection needs the user's approval
        // while give-up is enabled.
        boolean allowNoQuestionsConfirm = false;

        if (GiveUpManager.getInstance().isEnabled() && controls != null) {
            if (controls.size() == 1 && controls.first() instanceof FilledOrder) {
                FilledOrder position = (FilledOrder) controls.first();

                allowNoQuestionsConfirm = position.getGiveupFirmId() != null && position.getGiveupAccount() != null;
            }

            if (!allowNoQuestionsConfirm) {
                boolean approved = GiveUpFills.confirmGiveUpFills("OffsetAction", mode, controls);
                if (!approved) {
                    return false;
                }
            }
        }


        // When an event is present, its flags and payload are set before filtering, so the
        // payload holds the unfiltered list.
        if (event != null) {
            event.setQuiet(true);
            event.setCancelled(false);
            event.setApproved(true);
            event.setPayload(controls);
        }

        // The filtered list is released once placement returns. Its view must not be kept beyond
        // placeOffsetOrders.
        ObjectList positCtrls = OrderUtils.filterFlaggedOrders(controls);
        boolean placed = placeOffsetOrders(mode, positCtrls.getView(), event, source, allowNoQuestionsConfirm);
        positCtrls.release();
        return placed;
    }

    /**
     * place offset orders
     * @param mode the mode in which to the action is to be performed.
     * @param controls the positions to be offset.
     * @param event   the order event
     * @param source  the source of the action request (null if not relevant).
     * @param allowNoQuestionsConfirm flag for allowing placing offset orders without confirmation
     * @return <code>true</code> if the offset orders were placed without error.
     * <code>false</code> otherwise.
     */
    private boolean placeOffsetOrders(PreviewMode mode, ObjectListView controls, OrderEvent event,
                                      String source, boolean allowNoQuestionsConfirm) {

        // Nothing is left after filtering. The message is posted to the Swing thread and the call
        // fails.
        if (controls.size() < 1) {
            SwingUtils.invokeNowOrLater(new NoPositionMessage(source));
            return false;
        }

        // A single position skips the review, fat-finger and book routing steps. It is submitted
        // as an action on the session, and true means submitted, not placed.
        if (controls.size() == 1) {
            OrderEntry position = (OrderEntry)controls.first();
            if (event != null) {
                event.setPayload(position);
            }
            MultiLegOrder ret = OrderFactory.buildOrder(position, (byte) 1);
            // No order could be built for the position, so nothing is submitted.
            if (ret == null) {
                return false;
            }

            // If confirmation was skipped, the give-up fill is validated. Otherwise the give-up
            // account, staging id and external reference are removed before submitting.
            if (GiveUpManager.getInstance().isEnabled()) {
                if (allowNoQuestionsConfirm) {
                    if (ret.hasAccount(OrderFeature.GIVE_UP) && (position instanceof FilledOrder) &&
                            !GiveUpFills.checkGiveUpFill("OffsetAction", (FilledOrder)position)) {
                        return false;
                    }
                } else {
                    ret.removeAccount(OrderFeature.GIVE_UP);
                    ret.setStagingId(null);
                    ret.setExternalRef(null);
                }
            }
            PendingOperation strategy = new PendingOperation(ret, (byte) 1, position);
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            Action2 action = OrderActionFactory
                    .createAction(mode, position.getAccount(), ret, strategy, event);
            api.getSession().submit(action, null);
            return true;
        }

        OrderEntrySettings settings = OrderEntrySettings.getInstance();
        // The position review dialog appears only in ORDER_TICKET or PREVIEW mode. The user may
        // deselect positions, and the selection replaces controls.
        boolean showPreview = mode == PreviewMode.ORDER_TICKET || mode == PreviewMode.PREVIEW;
        ReviewResult2 fatFingerResult = null;
        if (showPreview) {
            ReviewResult2 result = new ReviewResult2();
            // invokeAndWait blocks until the dialog closes, so result is complete when it is read
            // below.
            SwingUtils.invokeAndWait(new PositionReviewTask(controls, source, result));
            if (!result.confirmed) {
                return false;
            }

            controls = result.reviewedPositions;
        }
        else {
            // generate tickets
            ObjectList tmp = new ObjectList();
            for (int i = 0; i < controls.size(); i++) {
                OrderEntry position = (OrderEntry)controls.get(i);
                MultiLegOrder ret = OrderFactory.buildOrder(position, (byte) 1);
                tmp.add(new TicketAccountPair(ret, position.getAccount()));
            }
            controls = tmp.getView();
        }

        // A second, settings-controlled review lets the user edit the tickets. The setting value
        // is cast to Boolean.
        if (((Boolean)(settings.getValue("Show order review dialog"))).booleanValue()) {
            ReviewResult2 result = new ReviewResult2();
            result.reviewedPositions = controls;
            SwingUtils.invokeAndWait(new ReviewDialogTask(result));
            if (!result.confirmed) {
                return false;
            }

            controls = result.reviewedPositions;
        }

        boolean fatFingered = false;

        // The fat-finger check is skipped in NO_GUI mode. Otherwise event supplies the parent
        // component for the dialog.
        if (PreviewMode.NO_GUI != mode) {
            fatFingerResult = checkFatFinger(event != null ? event.getParent() : null, controls, true);
            fatFingered = !fatFingerResult.confirmed;
        }

        if (fatFingered) {
            return false;
        }

        TicketAccountPair pair;
        ObjectList paperTrades = new ObjectList();
        ObjectList liveTrades = new ObjectList();
        // Only PAPER accounts go to the paper book. Every other trading mode is routed through the
        // live book.
        for (Iterator iter = controls.iterator(); iter.hasNext(); ) {
            pair = (TicketAccountPair)iter.next(); //each element is TicketAccountPair

            if (pair.getAccount().getDescriptor().getOrder() == TradingMode.PAPER) {
                paperTrades.add(pair);
            }
            else {
                liveTrades.add(pair);
            }
        }

        // Each routed book reports its errors. When both books route, a failure in either one is
        // what is returned.
        boolean approved = true;

        // live trades
        ObjectListView tickets;
        if (liveTrades.size() > 0) {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            Account book = api.getBookForMode(TradingMode.LIVE);
            // With no book for a mode, that mode's tickets are not routed and approved is left
            // unchanged.
            if (book != null) {
                tickets = liveTrades.getView();
                // route returns per-ticket results. An empty or null list means there is nothing
                // to report.
                tickets = book.getOrdersManager().placeOrderList(tickets, event, null);
                if (tickets != null && tickets.size() > 0) {
                    approved = reportErrors(tickets);
                }
            }
        }

        // paper trades
        if (paperTrades.size() > 0) {
            Account book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
            if (book != null) {
                tickets = paperTrades.getView();
                tickets = book.getOrdersManager().placeOrderList(tickets, event, null);
                if (tickets != null && tickets.size() > 0) {
                    approved = reportErrors(tickets) && approved;
                }
            }
        }

        return approved;
    }

    /**
     * run a fat finger check. Perform appropriate action based on
     * the users selection
     *
     * @param parent the component used to position the dialog
     * @param tickets the list of tickets to check
     * @param showDialog displays dialog to user if true.
     * @return ReviewResult2 holding whether the tickets were confirmed
     */
    private ReviewResult2 checkFatFinger(Component parent, ObjectListView tickets, boolean showDialog) {
        // confirmed starts true and only confirmFatFinger changes it. An unavailable feature, a
        // disabled setting, an empty list or a caught exception all return a confirmed result.
        ReviewResult2 result = new ReviewResult2();
        result.confirmed = true;

        try {
            if (OrderEntrySettings.getInstance().isFatFingerAvailable()) {
                if (((Boolean)(OrderEntrySettings.getInstance().getValue("Fat Finger protection"))).booleanValue()) {
                    if (tickets != null && tickets.size() > 0) {
                        ObjectList list = new ObjectList(tickets.size());

                        TicketAccountPair ticketAccountPair;
                        for (Iterator iter = tickets.iterator(); iter.hasNext(); ) {
                            ticketAccountPair = (TicketAccountPair)iter.next();

                            // Null pairs, and pairs missing a ticket or an account, are left out
                            // of the check.
                            if (ticketAccountPair == null) {
                                continue;
                            }

                            AccountDescription account = ticketAccountPair.getAccount();
                            MultiLegOrder ticket = ticketAccountPair.getTicket();
                            if (ticket != null && account != null) {
                                list.add(new Pair2(account.getDescriptor(), ticket));
                            }
                        }

                        result.confirmed = OrderUtils.confirmFatFinger(parent, this, list, showDialog);
                    }
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, OffsetAction.class, "exception for Fat Finger check in OffsetAction");
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getName());

        sb.append("[");

        sb.append("actionNr= ");
        sb.append(getActionId());
        sb.append("; ");
        sb.append("positions= ");
        sb.append(positions);
        sb.append("; ");
        sb.append("eventSource= ");
        sb.append(eventSource);
        sb.append("; ");

        sb.append("]");

        return sb.toString();
    }

    /**
     * Builds one error notice from the routing results and returns false if any ticket failed.
     */
    private boolean reportErrors(ObjectListView tickets) {
        // process errors
        boolean approved = true;

        try {
            if (tickets != null && tickets.size() > 0) {
                // there was an error, post a notice as needed
                StringBuilder notice = StringBuilderPool.borrow();
                for (int i = 0; i < tickets.size(); i++) {
                    OrderPlacedInfo info = (OrderPlacedInfo)tickets.get(i);
                    // A result counts as failed only when it is not placed, has no order id and
                    // carries an error message.
                    if (info != null && !info.isEmpty() && info.getOrderIdStr() == null &&
                            info.getMessage() != null) {
                        approved = false;
                        if (info.getTicket() != null) {
                            notice.append(OrderTextFormatter.describeTicket(info.getTicket()));
                            notice.append("\n");
                        }

                        if (info.getAccountDescriptor() != null) {
                            String accountNumber = info.getAccountDescriptor().getId();
                            String accountDesc = info.getAccountDescriptor().getName();

                            if (accountNumber != null) {
                                notice.append(Messages.getMessage("OrderEntry", "Account"))
                                        .append(" #").append(accountNumber).append("\n");
                            }

                            // Blank account names are skipped so the notice holds no empty line.
                            if (accountDesc != null && accountDesc.trim().length() > 0) {
                                notice.append(Messages.getMessage("OrderEntry", "Account name"))
                                        .append(": ").append(accountDesc).append("\n");
                            }
                        }

                        notice.append(Messages.getMessage("General", "Error")).append(": ");
                        notice.append(info.getMessage());
                        notice.append("\n\n");
                    }
                }

                // The notice is shown only when at least one failure was appended.
                if (notice.length() > 0) {
                    String note = notice.toString();
                    OrderEntryNotificator.getInstance().showError(note);
                }
                // The pooled builder is returned here, after its text has been copied into note.
                StringBuilderPool.recycle(notice);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Offset action");
        }
        return approved;
    }
}
