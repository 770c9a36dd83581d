/*
 * Builds order tickets from one or more positions or fills and sends them out, passing give-up
 * checks, optional preview and review dialogs and a fat-finger check. Control runs perform, then
 * reversePositions, then reverseOrders: perform settles the mode and title and applies the book
 * and frame gates; reversePositions confirms give-ups, marks the event and drops flagged orders;
 * reverseOrders picks a path by count. Dialog tasks run through SwingUtils.invokeAndWait and
 * return answers in a shared ReviewResult. One order is submitted as a single action; several are
 * split into live and paper lists and placed per book, with errors shown together.
 */
package CVS.order.action;

import CVS.accounts.combo.PreviewMode;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderFeature;
import CVS.order.TradingMode;
import CVS.order.text.OrderTextFormatter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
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
import CVS.orderentry2.OrdersManager;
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

/**
 * Action to reverse a list of orders.
 *
 */
class ReverseAction extends OrderAction {

    /**
     * Orders or fills to reverse; when null, perform skips the reverse and reports state 2.
     */
    private ObjectListView positions;
    /**
     * Null or CUSTOM is resolved in perform; CUSTOM becomes the current place-order mode.
     */
    private PreviewMode orderType;
    private String title;
    private OrderEvent eventSource;

    /**
     * Wraps the single order in a one-element list so every later step handles a list.
     */
    public ReverseAction(OrderEntry order, PreviewMode orderType, String title,
            OrderEvent eventSource) {
        super("Reverse");
        ObjectList ol = new ObjectList(1);
        ol.add(order);
        this.positions = ol.getView();
        // The stored mode is provisional: the call that follows passes it to
        // OrderUtils.enforceOrderPreview and keeps whatever that returns.
        this.orderType = orderType;
        this.title = title;
        this.eventSource = eventSource;

        // enforce preview mode if avail.
        this.orderType = OrderUtils.enforceOrderPreview(this.orderType, this.eventSource,
                "ReverseAction");
    }

    /**
     * Keeps the caller's list view by reference.
     */
    public ReverseAction(ObjectListView orders, PreviewMode orderType, String title,
            OrderEvent eventSource) {
        super("Reverse");
        this.positions = orders;
        this.orderType = orderType;
        this.title = title;
        this.eventSource = eventSource;

        // enforce preview mode if avail.
        this.orderType = OrderUtils.enforceOrderPreview(this.orderType, this.eventSource,
                "ReverseAction");
    }

    @Override
    public Object perform(ResultListener resultListener) {
        boolean success = false;

        // Order matters: null first becomes CUSTOM, and CUSTOM is then swapped for
        // OrderUtils.getPlaceOrderMode(), so a null mode also ends up as the place-order mode.
        if (this.orderType == null) {
            this.orderType = PreviewMode.CUSTOM;
        }
        // a custom mode is replaced by the current place order mode
        if (this.orderType == PreviewMode.CUSTOM) {
            this.orderType = OrderUtils.getPlaceOrderMode();
        }
        if (this.title == null) {
            this.title = Messages.getMessage("OrderEntry", "Reverse");
        }

        // The entire-book restriction is checked only for more than one position and only when an
        // event source supplies the account; failing it reports state 2 with quality 0.0.
        boolean multipleOrders = this.positions != null && this.positions.size() > 1;
        if (this.eventSource != null && multipleOrders
                && !OrderUtils.checkEntireBookRestriction(this.eventSource.getAccount())) {
            if (resultListener != null) {
                resultListener
                        .onResult(new ActionResult(this, 2, 0.0f, null));
            }
            return null;
        }

        // When the frame manager forbids placing orders the action stops without notifying the
        // listener.
        if (!FrameManager.getInstance().canPlaceOrders()) {
            return null;
        }

        if (positions != null) {
            success = this.reversePositions(orderType, positions, title, eventSource);
        }
        // The listener gets state 1 or 2, but quality 1.0 in both cases.
        if (resultListener != null) {
            resultListener.onResult(new ActionResult(this,
                    success ? 1 : 2, 1.0f, null));
        }
        return null;
    }

    private boolean reversePositions(PreviewMode previewMode, ObjectListView orders,
            String title, OrderEvent eventSource) {
        // Set only when give-up is enabled and exactly one filled order carries both a give-up
        // firm id and a give-up account; it then skips the batch confirmation and later keeps the
        // ticket's give-up data.
        boolean isReversedWithGiveUp = false;

        // Get give up firm ID and give up account
        if (GiveUpManager.getInstance().isEnabled()) {
            if (orders != null) {
                if (orders.size() == 1 && orders.first() instanceof FilledOrder) {
                    FilledOrder order = (FilledOrder) orders.first();
                    if (order.getGiveupFirmId() != null && order.getGiveupAccount() != null) {
                        isReversedWithGiveUp = true;
                    }
                }

                // Every other case with give-up enabled, such as one plain order or several fills,
                // needs GiveUpFills.confirmGiveUpFills; a refusal returns false before the event
                // is touched.
                if (!isReversedWithGiveUp) {
                    if (!GiveUpFills.confirmGiveUpFills("ReverseAction", previewMode, orders)) {
                        return false;
                    }
                }
            }
        }

        // The event is marked quiet and cancelled and given the full unfiltered list; the
        // one-order path later overwrites this payload with the single order.
        if (eventSource != null) {
            eventSource.setQuiet(true);
            eventSource.setCancelled(true);
            eventSource.setPayload(orders);
        }

        // filter out the flagged orders
        ObjectList filteredOrders = OrderUtils.filterFlaggedOrders(orders);
        // The filtered list is released right after reverseOrders returns, so its view must not be
        // kept beyond that call.
        boolean ret = this.reverseOrders(previewMode, filteredOrders.getView(), eventSource, title,
                isReversedWithGiveUp);
        filteredOrders.release();

        return ret;
    }

    private boolean reverseOrders(PreviewMode previewMode, ObjectListView orders,
            OrderEvent evt, String title, boolean isReversedWithGiveUp) {
        // An empty list, for example when every order was flagged and filtered out, shows the
        // no-position warning and fails.
        if (orders.size() < 1) {
            SwingUtils.invokeNowOrLater(new NoPositionWarning(this, title));
            return false;
        } else if (orders.size() == 1) {
            OrderEntry order = (OrderEntry) orders.first();
            if (evt != null) {
                evt.setPayload(order);
            }
            // A null ticket from the factory ends the single-order path with false.
            MultiLegOrder mlot = OrderFactory.buildOrder(order, (byte) 2);
            if (mlot == null) {
                return false;
            }

            if (GiveUpManager.getInstance().isEnabled()) {
                // Without a qualifying give-up fill, the give-up account, staging id and external
                // reference are removed from the ticket so none of them is carried over from the
                // source order.
                if (!isReversedWithGiveUp) {
                    mlot.removeAccount(OrderFeature.GIVE_UP);
                    mlot.setStagingId(null);
                    mlot.setExternalRef(null);
                } else {
                    if (mlot.hasAccount(OrderFeature.GIVE_UP)) {
                        if (order instanceof FilledOrder) {
                            FilledOrder filledOrder = (FilledOrder) order;
                            // With a give-up fill, a ticket that still has a give-up account must
                            // also pass GiveUpFills.checkGiveUpFill, otherwise nothing is
                            // submitted.
                            if (!GiveUpFills.checkGiveUpFill("ReverseAction", filledOrder)) {
                                return false;
                            }
                        }
                    }
                }
            }

            // The pending operation ties the new ticket to the source order and goes to the action
            // factory together with the mode, the order's account and the event.
            final PendingOperation pendingParams = new PendingOperation(mlot,
                    (byte) 2, order);
            final Action2 action = OrderActionFactory.createAction(previewMode, order.getAccount(),
                    mlot, pendingParams, evt);
            // True means the action was submitted to the session, not that the order was accepted.
            OrderEntryAPI.getInstance().getSession().submit(action, null);
            return true;
        } else {
            final OrderEntrySettings sett = OrderEntrySettings.getInstance();
            // Only ORDER_TICKET and PREVIEW open the positions preview; there the user's
            // selection, not the input list, becomes the set of pairs.
            final boolean doPreview = previewMode == PreviewMode.ORDER_TICKET
                    || previewMode == PreviewMode.PREVIEW;
            ObjectListView pairs;
            ReviewResult ticketResult = null;
            if (doPreview) {
                ticketResult = new ReviewResult(this);
                // invokeAndWait returns after the preview task has filled ticketResult, whose
                // volatile fields carry the answer back to this thread.
                SwingUtils.invokeAndWait(new ReviewPositionsTask(this, orders, title, ticketResult));
                if (!ticketResult.accepted) {
                    return false;
                }
                pairs = ticketResult.positions;
            } else {
                // Without a preview, one ticket/account pair is built for each input order, with
                // no selection step.
                ObjectList olp = new ObjectList();
                TicketAccountPair p;
                for (int i = 0; i < orders.size(); i++) {
                    OrderEntry order = (OrderEntry) orders.get(i);
                    MultiLegOrder mlot = OrderFactory.buildOrder(order,
                            (byte) 2);
                    p = new TicketAccountPair(mlot, order.getAccount());
                    olp.add(p);
                }
                pairs = olp.getView();
            }

            // This setting is read as a Boolean and applies after the preview as well, so the user
            // can be asked twice; the review dialog's orders then replace the pairs.
            boolean showOrderReviewDialog = (Boolean) sett.getValue("Show order review dialog");
            if (showOrderReviewDialog) {
                ticketResult = new ReviewResult(this);
                ticketResult.positions = pairs;
                SwingUtils.invokeAndWait(new OrderReviewTask(this, ticketResult));
                if (!ticketResult.accepted) {
                    return false;
                }
                pairs = ticketResult.positions;
            }

            // important: fat finger is invoked here
            if (PreviewMode.NO_GUI != previewMode) {
                // NO_GUI skips the check; in any other mode a refusal stops before any order is
                // placed, and the event's parent component, if there is one, anchors the dialog.
                if (!fatFingerCheck(evt != null ? evt.getParent() : null, pairs, true).accepted) {
                    return false;
                }
            }

            boolean success = true;

            // break down the orders into a live and a paper list, by the account type:
            ObjectList liveOrderList = new ObjectList();
            ObjectList paperOrderList = new ObjectList();

            // Pairs are split by the trading mode of the account descriptor; anything not PAPER
            // goes to the live list.
            for (TicketAccountPair pair : (Iterable<TicketAccountPair>) pairs) {
                if (pair.getAccount().getDescriptor().getOrder() == TradingMode.PAPER) {
                    paperOrderList.add(pair);
                } else {
                    liveOrderList.add(pair);
                }
            }

            ObjectListView refs;
            if (liveOrderList.size() > 0) {
                Account liveBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
                if (liveBook != null) {
                    OrdersManager ordersPlacer = liveBook.getOrdersManager();
                    // placeOrderList returns per-order results, and only a non-empty result list
                    // is checked for errors; a missing book skips its list while success stays
                    // true.
                    refs = ordersPlacer.placeOrderList(liveOrderList.getView(), evt, null);
                    if (refs != null && refs.size() > 0) {
                        success = reportErrors(refs);
                    }
                }
            }
            if (paperOrderList.size() > 0) {
                Account paperBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
                if (paperBook != null) {
                    OrdersManager paperOrdersPlacer = paperBook.getOrdersManager();
                    refs = paperOrdersPlacer.placeOrderList(paperOrderList.getView(), evt, null);
                    if (refs != null && refs.size() > 0) {
                        // reportErrors runs before the && so paper errors are shown even when the
                        // live list already failed; for example, live false and paper true still
                        // give false.
                        success = reportErrors(refs) && success;
                    }
                }
            }

            return success;
        }
    }

    /**
     * @param pairs the ticket/account pairs to check
     * @return a result whose accepted flag tells whether the orders may be sent
     */
    private ReviewResult fatFingerCheck(Component parent, ObjectListView pairs,
            boolean showBatchOrderFatFingerCheck) {
        // The result starts accepted, so the three early returns (feature unavailable, protection
        // setting off, nothing to check) all let the orders through.
        ReviewResult result = new ReviewResult(this);
        result.accepted = true;
        try {
            if (!OrderEntrySettings.getInstance().isFatFingerAvailable()) {
                return result;
            }
            if (!((Boolean) OrderEntrySettings.getInstance().getValue("Fat Finger protection"))) {
                return result;
            }
            if (pairs == null || pairs.size() == 0) {
                return result; // abort, nothing to check
            }
            // Null pairs and pairs without a ticket or account are skipped; each kept pair becomes
            // an (account descriptor, ticket) pair for OrderUtils.confirmFatFinger.
            ObjectList accTickPairs = new ObjectList(pairs.size());
            for (TicketAccountPair pair : (Iterable<TicketAccountPair>) pairs) {
                if (pair == null) {
                    continue;
                }
                AccountDescription ad = pair.getAccount();
                MultiLegOrder ticket = pair.getTicket();
                if (ticket == null || ad == null) {
                    continue;
                }
                accTickPairs.add(new Pair2(ad.getDescriptor(), ticket));
            }
            result.accepted = OrderUtils.confirmFatFinger(parent, this, accTickPairs,
                    showBatchOrderFatFingerCheck);
        } catch (final Throwable ex) {
            // A throwable is reported, and the result keeps its accepted value of true.
            ErrorReporter.report(ex, ReverseAction.class,
                    "exception for Fat Finger check in ReverseAction");
        }
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getName());
        sb.append("[actionNr= ");
        sb.append(this.getActionId());
        sb.append("; ");
        sb.append("positions= ");
        sb.append(this.positions);
        sb.append("; ");
        sb.append("eventSource= ");
        sb.append(this.eventSource);
        sb.append("; ");
        sb.append("]");

        return sb.toString();
    }

    /**
     * Shows the errors of the orders that were not placed.
     *
     * @return false if any order failed
     */
    private boolean reportErrors(ObjectListView newOrderRefs) {
        // An entry counts as failed only when it is non-null, not empty, has no order id string
        // and carries a message.
        boolean success = true;
        try {
            if (newOrderRefs != null && newOrderRefs.size() > 0) {
                StringBuilder errMsg = StringBuilderPool.borrow();
                for (int i = 0; i < newOrderRefs.size(); i++) {
                    OrderPlacedInfo opInfo = (OrderPlacedInfo) newOrderRefs.get(i);
                    // Example: results A with order id 12 and B with no id and the message
                    // rejected give one error block for B and a return of false, while A is
                    // skipped.
                    if (opInfo == null || opInfo.isEmpty() || opInfo.getOrderIdStr() != null) {
                        continue;
                    }
                    String msg = opInfo.getMessage();
                    if (msg != null) {
                        success = false;
                        if (opInfo.getTicket() != null) {
                            errMsg.append(OrderTextFormatter.describeTicket(opInfo.getTicket()));
                            errMsg.append("\n");
                        }
                        if (opInfo.getAccountDescriptor() != null) {
                            // Each failure block holds the ticket text, the account number and any
                            // non-blank account name, then the localized error label and message,
                            // ending with a blank line.
                            String accountNr = opInfo.getAccountDescriptor().getId();
                            String accountName = opInfo.getAccountDescriptor().getName();
                            if (accountNr != null) {
                                errMsg.append(Messages.getMessage("OrderEntry", "Account"));
                                errMsg.append(" #");
                                errMsg.append(accountNr);
                                errMsg.append("\n");
                            }
                            if (accountName != null && accountName.trim().length() > 0) {
                                errMsg.append(Messages.getMessage("OrderEntry", "Account name"));
                                errMsg.append(": ");
                                errMsg.append(accountName);
                                errMsg.append("\n");
                            }
                        }
                        errMsg.append(Messages.getMessage("General", "Error")).append(": ");
                        errMsg.append(msg);
                        errMsg.append("\n\n");
                    }
                }
                // All failures are shown together in one error notification; nothing is shown when
                // no entry had a message.
                if (errMsg.length() > 0) {
                    String msg = errMsg.toString();
                    OrderEntryNotificator.getInstance().showError(msg);
                }
                // The builder was borrowed from StringBuilderPool and is handed back here.
                StringBuilderPool.recycle(errMsg);
            }
        } catch (final Throwable ex) {
            // An exception while building or showing the text is reported, and success keeps
            // whatever value it had reached.
            ErrorReporter.report(ex, this.getClass(), "Reverse action");
        }
        return success;
    }
}
