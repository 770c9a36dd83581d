/*
 * Places orders either from one ticket with its account or from a list of ticket–account pairs,
 * and runs a chain of gates before anything reaches an orders manager. perform checks for an
 * active account, frame permission, ticket error labels, the connection dialog, warning notes,
 * group-order confirmation and the order-entry connection. It then uses the list path
 * (placeOrdersByMarket or placeTicketSet) or the single path (placeSingleOrder). The single path
 * picks immediate entry, preview or the ticket window, and runs review and fat-finger dialogs
 * synchronously through PendingAction objects whose cancelled flag, when true, lets placement
 * continue. placeOrderOnAccount and placeOrderFromTicket do the final account, connection and
 * limit checks and place through the paper or live book, and an empty result reaches the listener
 * as failure.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.r.api.SessionException;
import CVS.r.order.AccountSettings;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.r.order.Security;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.EventType;
import CVS.order.TradingMode;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.PendingOperation;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.ContingenciesManager;
import CVS.orderentry2.OrdersManager;
import CVS.orderentry2.PositionWrapper;
import CVS.order.algo.AbstractOrder;
import CVS.order.entry3.OrderEntryUtil;
import CVS.orderentry.watermark.FrameManager;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.orderentry5.OrderEntryPanel;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.action.ActionResult;
import CVS.action.ResultListener;
import CVS.workspace.TriggeringManager;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds one placement request in fields that perform passes to the helpers as parameters. The
 * helpers may reassign or change the ticket and account they receive: spread legs are flipped, the
 * leg quantity can be reduced and group accounts are resolved.
 */
class PlaceOrderAction extends OrderAction {

    /**
     * Shared zero-length view returned by most failure and no-op paths; perform treats an empty
     * result as failure, so returning it gives the listener status 2.
     */
    final static private ObjectListView EMPTY_RESULT = new ObjectList(0).getView();

    /**
     * Set only by the single-ticket constructor, together with ticket; both stay null when the
     * list constructor is used.
     */
    private AccountDescription account;
    private MultiLegOrder ticket;
    /**
     * Set only by the list constructor; perform takes the list path exactly when this is non-null,
     * and otherwise uses ticket and account.
     */
    private ObjectListView info;
    /**
     * Trader label passed with the whole list to the orders manager; the single path builds its
     * own label from each account's username setting instead.
     */
    private LabeledQuote traderInfo;
    /**
     * Must be non-null for perform, which dereferences it for the group-order check; its route and
     * parent component also steer the preview flow.
     */
    OrderEvent eventSource;
    /**
     * Already replaced in each constructor by the value from OrderUtils.enforceOrderPreview, so it
     * can differ from the mode passed in; placeOrderOnAccount also reads it for live cross
     * warnings.
     */
    private PreviewMode confirmationType;
    /**
     * May be null; placeSingleOrder then builds a PendingOperation from the account and ticket.
     * Its type decides whether the most recent quantity is saved, and its completed flag is passed
     * to the review dialogs.
     */
    private PendingOperation triggeringObject;
    /**
     * Static, so shared by every instance: it is set when a paper order posts the paper-trading
     * notice and cleared by the next non-paper order, giving one notice per run of consecutive
     * paper placements.
     */
    private static boolean paperWarningShown = false;

    /**
     * Whether the order may be placed after the connection check
     */
    volatile boolean orderAllowed = true;

    /**
     * Single-ticket form: perform will use placeSingleOrder with this account and ticket.
     */
    public PlaceOrderAction(AccountDescription act, MultiLegOrder entry, PreviewMode orderConfirm,
                    PendingOperation trigger, OrderEvent source) {
        super("PlaceOrder");
        account = act;
        ticket = entry;
        confirmationType = orderConfirm;
        triggeringObject = trigger;
        eventSource = source;
        // Runs after all fields are set, so the enforced mode can depend on the event source and
        // replaces orderConfirm.
        confirmationType = OrderUtils.enforceOrderPreview(confirmationType, eventSource, "PlaceOrderAction");
    }

    /**
     * List form: every element of result must be a TicketAccountPair, because placeOrdersByMarket
     * casts each one to that type.
     */
    public PlaceOrderAction(ObjectListView result, LabeledQuote trader, PreviewMode orderConfirm,
            PendingOperation trigger, OrderEvent source) {
        super("PlaceOrder");
        info = result;
        traderInfo = trader;
        confirmationType = orderConfirm;
        triggeringObject = trigger;
        eventSource = source;
        confirmationType = OrderUtils.enforceOrderPreview(confirmationType, eventSource, "PlaceOrderAction");
    }
    
    /**
     * Gates run in order and stop at the first failure: frame permission, error labels, the
     * connection dialog, then warning confirmations, so a ticket with an error label never shows
     * its warnings. Only showErrorMessages and confirmWarnings send the listener a failure
     * themselves.
     */
    private boolean validateOrder (ResultListener listener) {
        if (!FrameManager.getInstance().canPlaceOrders()) {
            return false;
        }
        if (!showErrorMessages(ticket, listener)) {
            return false;
        }
        if (!nextId()) {
            return false;
        }
        if (!confirmWarnings(ticket, listener)) {
            return false;
        }
        return true;
    }
    
    /**
     * Any label blocks the order: every label is cast to String, used as a message key for a modal
     * error popup and logged, and then the listener gets status 2 and false is returned. A null
     * ticket, as on the list path, passes.
     */
    private boolean showErrorMessages(MultiLegOrder ticket, ResultListener listener) {
        if (ticket == null) {
            return true;
        }
        if (!ticket.hasLabels()) {
            return true;
        }
        for (Object label: ticket.getLabels()) {
            String errorMsg = (String) label;
            new MessageWindow(Messages.getMessage("OrderEntry", errorMsg)).showPopupTitled(
                            CVSApplication.getInstance().getActiveWindow2(), 
                                    Messages.getMessage("OrderEntry", "Error"), true);
            EventReporter.report("Warning: \"" + errorMsg + "\" message was shown", getClass());
        }
        if (listener != null) {
            listener.onResult(new ActionResult(this, 2, 0, null));
        }
        return false;
    }
    
    /**
     * Shows the notes one at a time as modal confirmations. The first one declined stops the loop,
     * sends the listener a failure and returns false, so later notes are never shown. With no
     * notes or a null ticket the check passes.
     */
    private boolean confirmWarnings(MultiLegOrder ticket, ResultListener listener) {
        if (ticket == null) {
            return true;
        }
        if (!ticket.hasNotes()) {
            return true;
        }
        for (Object note: ticket.getNotes()) {
            String warningMsg = (String) note;
            ConfirmationDialog dlg = new ConfirmationDialog(Messages.getMessage("OrderEntry", warningMsg));
            dlg.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), 
                            Messages.getMessage("OrderEntry", "Warning"), true);
            String msg = "Warning: \"" + warningMsg + "\" message was shown";
            // The answer is logged for each note shown, including the one that was declined.
            EventReporter.report(msg + " - windowApproved: " + dlg.wasConfirmed(), getClass());
            if (!dlg.wasConfirmed()) {
                if (listener != null) {
                    listener.onResult(new ActionResult(this, 2, 0, null));
                }
                return false;
            }
        }        
        return true;
    }

    /**
     * Listener status is 1 for success and 2 for failure, with progress 1 or 0. Every early return
     * hands back a null result. A Throwable is reported, the listener gets a failure, and whatever
     * result was set by then is returned.
     */
    @Override
    public Object perform(ResultListener listener) {
        // Stays null on every early return; only the placement branches assign it.
        ObjectListView result = null;
        try {
            if (!FeatureGate.hasActiveAccount()) {
                 if (listener != null) {
                     listener.onResult(new ActionResult(this, 2, 0, null));
                 }
                return result;
            }

            if (!validateOrder(listener)) {
                return result;
            }

            // An event source without an order item must also pass the group-order confirmation
            // for its parent and account; declining fails the action.
            if(!eventSource.containsOrderItem() && !(OrderUtils.confirmGroupOrders(eventSource.getParent(), eventSource.getAccount()))) {
               if (listener != null) {
                  listener.onResult(new ActionResult(this, 2, 0, null));
                }
                return result;
            }

            // Checked after the dialogs, so a lost connection is found only after the user has
            // answered them. In NO_GUI mode the disconnected message is suppressed, but the
            // listener still gets a failure.
            if( !OrderUtils.isConnectedToOrderEntry()) {
                if (confirmationType != PreviewMode.NO_GUI) {
                    SwingUtils.invokeNowOrLater(new ServerDisconnectedMessage());
                }
                if (listener != null) {
                    listener.onResult(new ActionResult(this, 2, 0, null));
                }
                return result;
            }

            if (info != null) {
                // The two no-preview modes skip placeTicketSet and its review dialog and place the
                // whole list at once.
                if (confirmationType == PreviewMode.NO_PREVIEW || confirmationType == PreviewMode.NO_GUI) {
                    //place order without confirmation
                    result = placeOrdersByMarket(info, eventSource, traderInfo);
                }
                else {
                    result = placeTicketSet(confirmationType, info, triggeringObject, eventSource, traderInfo);
                }

                // Success needs a non-empty result in which every OrderPlacedInfo reports
                // isEmpty(). For example, three infos with one non-empty give status 2 and
                // progress 0, and the listener still receives the full list.
                if (listener != null) {
                    boolean allOk = true;
                    if (result == null || result.size() == 0) {
                        allOk = false;
                    }

                    if (result != null) {
                        for (Object item : result) {
                            OrderPlacedInfo opInfo = (OrderPlacedInfo)item;
                            if (!opInfo.isEmpty()) {
                                allOk = false;
                            }
                        }
                    }
                    listener.onResult(new ActionResult(this,
                            allOk ? 1 : 2,
                            allOk ? 1 : 0, result));
                }
            }
            else {
                if (isTicketValid(ticket)) {
                    // The "PlaceOrderPreview" route replaces the stored trigger with a new
                    // PendingOperation built with the byte 6 for this account and ticket; other
                    // routes use triggeringObject, which may be null.
                    if ("PlaceOrderPreview".equals(eventSource.getRoute())) {
                        PendingOperation previewTrigger;
                        previewTrigger = new PendingOperation(account, ticket, (byte)6);
                        result = placeSingleOrder(confirmationType, account, ticket, previewTrigger, eventSource);
                    } else {
                        result = placeSingleOrder(confirmationType, account, ticket, triggeringObject, eventSource);
                    }
                }

                // On this path success needs only a non-empty result, and the items are not
                // inspected; a null result, which placeSingleOrder returns when shouldWarnOnOrder
                // declines, counts as failure.
                if (listener != null) {
                   boolean allOk = true;
                    if (result == null || result.size() == 0) {
                        allOk = false;
                    }
                    listener.onResult(new ActionResult(this, allOk ? 1 : 2,
                            allOk ? 1.0f : 0.0f, result));
                }
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Place Order Action - execute");
            if (listener != null) {
                listener.onResult(new ActionResult(this, 2, 0, result));
            }
        }
        return result;
    }

    /**
     * Chooses how a list of pairs is confirmed, either from the preview mode or, for any other
     * mode, from the "Place Order" setting string; a ticket-window choice is handled as a preview
     * for lists. Returns EMPTY_RESULT when the review stops placement or when nothing is chosen.
     */
    private ObjectListView placeTicketSet(PreviewMode showOrderTickets, ObjectListView info, PendingOperation trigger,
                                          OrderEvent source, LabeledQuote traderInfo) {
        ObjectListView result = EMPTY_RESULT;

        try {
            boolean enterImmediately = false;
            boolean previewOrders = false;
            boolean showOrderTickets2 = false;
            if (showOrderTickets == PreviewMode.NO_PREVIEW || showOrderTickets == PreviewMode.NO_GUI) {
                enterImmediately = true;
            } else {
                if (showOrderTickets == PreviewMode.PREVIEW) {
                    previewOrders = true;
                } else if (showOrderTickets == PreviewMode.ORDER_TICKET) {
                    showOrderTickets2 = true;
                }
                else {
                    // The setting is compared against three fixed strings. A value that matches
                    // none leaves all three flags false, and the method returns EMPTY_RESULT
                    // without placing or showing anything; a null value throws and is reported by
                    // the catch below.
                    String orderActionPref = (String)OrderEntrySettings.getInstance().getSettings().getProperty(
                            "Place Order").getValue();
                    enterImmediately = orderActionPref.equals("Enter the order immediately");
                    previewOrders = orderActionPref.equals("Preview the order");
                    showOrderTickets2 = orderActionPref.equals("Show the Order Ticket");
                }
            }

            if (showOrderTickets2) {
                previewOrders = true;
                showOrderTickets2 = false;
            }

            if (enterImmediately) {
                result = placeOrdersByMarket(info, source, traderInfo);
            }
            else if (previewOrders) {
                // The review dialog gets a copy of the list, and with previewOnly true it is shown
                // even when the review-dialog setting is off. Placement afterwards uses the
                // original info list.
                ObjectList infoCopy = new ObjectList(info.size());
                infoCopy.addAll(info);
                // A null trigger counts as not completed, so the review first resolves group
                // accounts in the copied pairs.
                boolean triggerCompleted = trigger == null ? false : trigger.isCompleted();
                PendingAction pa = confirmOrderReview(source.getParent(), infoCopy, triggerCompleted, true);
                // A true cancelled flag means the review let the orders through.
                if (pa.cancelled) {
                    result = placeOrdersByMarket(info, source, traderInfo);
                }

                infoCopy.release();
            }
        }
        catch (Throwable t) {
            // Errors are only reported, without a user message, and the result held at that point
            // is returned.
            ErrorReporter.report(t, getClass(), "OE - place order on a set of tickets");
        }

        return result;
    }


    /**
     * Places one ticket on one account. NO_GUI places at once without dialogs, ORDER_TICKET opens
     * the ticket window, NO_PREVIEW enters immediately after review and fat-finger checks, PREVIEW
     * runs the preview dialog, and any other mode follows the "Place Order" setting. When the
     * preview is not confirmed, the method calls itself with the edited ticket. Failures return
     * EMPTY_RESULT; immediate entry can also return null.
     */
    private ObjectListView placeSingleOrder(PreviewMode orderConfirm, AccountDescription account,
                                 MultiLegOrder entry, PendingOperation trigger, OrderEvent source) {
        AbstractOrder order = null;
        OrderEntryAPI api = OrderEntryAPI.getInstance();

        try {
            // A null mode is treated as CUSTOM, which reads the "Place Order" setting below.
            if (orderConfirm == null) {
                orderConfirm = PreviewMode.CUSTOM;
            }
            if (trigger == null) {
                trigger = new PendingOperation(account, entry);
            }
            // Only NO_GUI turns off the not-connected and limit messages in the placement helpers.
            boolean showFatFingerMessage = orderConfirm != PreviewMode.NO_GUI;

            // The ticket is changed before any check, on every call, including the recursive call
            // from the preview flow.
            OrderEntryUtilities.flipSpreadLegs(entry);
            boolean saveQuantity = true;
            // Triggers of type 1 or 2 leave the most recent quantity setting untouched; other
            // trigger types update it after single-leg orders.
            if (trigger.getType() == 1 ||
                trigger.getType() == 2) {
                    saveQuantity = false;
            }

            OrderEntrySettings settings = OrderEntrySettings.getInstance();

            // NO_GUI skips the account, review and fat-finger checks here; placeOrderOnAccount
            // still checks the account, the connection and the limits.
            if (orderConfirm == PreviewMode.NO_GUI) {
                ObjectListView result;

                result = placeOrderOnAccount(account, entry, order, source, showFatFingerMessage);
                // Saved as the leg quantity divided by the account level in integer arithmetic, so
                // 550 with a level of 100 stores 5. This runs whether or not placement succeeded.
                if (saveQuantity && entry.getLegCount() == 1) {
                    TradingMode mode = account.getDescriptor().getOrder();
                    settings.setValue("Most recent quantity", Integer.valueOf(entry.getCurrentLegQuantity() /
                            api.getAccountLevel(account, mode)));
                }

                return result;
            }
            else if (orderConfirm == PreviewMode.ORDER_TICKET) {
                String title = "Ticket Entry";
                TriggeringManager.getInstance().openWindow(title, trigger);
                return EMPTY_RESULT;
            }

            boolean enterImmediately = false;
            boolean previewOrder = false;
            boolean showOrderTicket = false;
            if (orderConfirm == PreviewMode.NO_PREVIEW) {
                enterImmediately = true;
            }
            else if (orderConfirm == PreviewMode.PREVIEW) {
                previewOrder = true;
            }
            else if (orderConfirm == PreviewMode.ORDER_TICKET) {
                showOrderTicket = true;
            }
            else {
                // Same three-string mapping as in placeTicketSet; an unmatched value leaves every
                // flag false, and the method returns EMPTY_RESULT.
                String orderActionPref = (String)OrderEntrySettings.getInstance().getSettings().getProperty(
                        "Place Order").getValue();
                enterImmediately = orderActionPref.equals("Enter the order immediately");
                previewOrder = orderActionPref.equals("Preview the order");
                showOrderTicket = orderActionPref.equals("Show the Order Ticket");
            }

            // The same test also passes selectAccount false to the preview below, so the preview
            // from the order entry panel offers no account choice.
            boolean fromOrderEntryWindow = source.getParent() instanceof OrderEntryPanel;
            if(fromOrderEntryWindow && showOrderTicket) {
                // from the order entry panel a ticket request falls back to the preview
                showOrderTicket = false;
                previewOrder = true;
            }

            // Account checks happen only for immediate entry; the preview path gets its account
            // back from the preview dialog.
            if (enterImmediately) {
                if (account == null) {
                    showNoAccountError();
                    return EMPTY_RESULT;
                }
                if(!isAccountValid(account)) {
                    return EMPTY_RESULT;
                }
            }

            if(enterImmediately) {
                TicketAccountPair tap = new TicketAccountPair(entry, account);

                ObjectList tapList = new ObjectList(1);
                tapList.add(tap);
                // With the review setting off, this returns cancelled true without a dialog. The
                // ticket and account are then read back from the list's first pair before the
                // fat-finger check, so any change made in the review is used.
                PendingAction pa = confirmOrderReview(source.getParent(), tapList, trigger.isCompleted(), false);

                if (pa.cancelled) {
                    if (tapList.size() > 0) {
                        TicketAccountPair newTap = (TicketAccountPair)tapList.first();
                        account = newTap.getAccount();
                        entry = newTap.getTicket();
                    }

                    pa = fatFingerCheck(source.getParent(), account, entry, true);
                }

                tapList.release();

                // Either the review or the fat-finger check stopped the order.
                if (!pa.cancelled) {
                    return EMPTY_RESULT;
                }

                ObjectListView result = null;
                // When shouldWarnOnOrder returns false, nothing is placed and result stays null,
                // which perform treats as failure; the quantity below is saved either way.
                if (OrderUtils.shouldWarnOnOrder(source.getParent(), entry, orderConfirm)) {
                    result = placeOrderOnAccount(account, entry, order, source, showFatFingerMessage);
                }

                if (saveQuantity && entry.getLegCount() == 1) {
                    TradingMode mode = account.getDescriptor().getOrder();
                    settings.setValue("Most recent quantity", Integer.valueOf(entry.getCurrentLegQuantity() / api.getAccountLevel(account, mode)));
                }

                return result;
            }
            else if (previewOrder) {
                boolean showOrderTicket2 = false;
                // Blocks until the preview task has filled pa; selectAccount is true only when the
                // event did not come from an OrderEntryPanel.
                PendingAction pa = confirmOrderAsync(source.getParent(), account, entry, !fromOrderEntryWindow, trigger.isCompleted());

                TicketAccountPair tap = null;

                // A preview that returns no ticket ends the flow without placing anything.
                if (!pa.hasTicket()) {
                    return EMPTY_RESULT;
                }

                // From here the ticket, account and order group come from the preview and replace
                // the arguments. A null group or a group of exactly one item is handled as a
                // single order; otherwise the whole group is reviewed and placed.
                entry = pa.ticket;
                account = pa.order;
                OrderGroup orderGroup = pa.result;
                boolean singleOrder = true;
                if (orderGroup != null) {
                    singleOrder = orderGroup.getItemCount() == 1;
                }

                // The suffix is added only once, so a recursive call does not append it again.
                if (source.getRoute().indexOf(" (with preview)") < 0) {
                    source.setRoute(source.getRoute() + " (with preview)");
                }

                tap = new TicketAccountPair(entry, account);
                ObjectList tapList = new ObjectList(1);
                tapList.add(tap);

                if (singleOrder) {
                    pa = confirmOrderReview(source.getParent(), tapList, trigger.isCompleted(), false);
                }
                else {
                    pa = confirmTicketReview(source.getParent(), orderGroup, trigger.isCompleted());
                }

                // For a group, fatFingerCheckTicket pairs every flattened leg with the account
                // read back here.
                if (pa.cancelled) {
                    if (tapList.size() > 0) {
                        TicketAccountPair newTap = (TicketAccountPair)tapList.first();
                        entry = newTap.getTicket();
                        account = newTap.getAccount();
                    }

                    if (singleOrder) {
                        pa = fatFingerCheck(source.getParent(), account, entry, true);
                    }
                    else {
                         pa = fatFingerCheckTicket(source.getParent(), account, orderGroup, true);
                    }
                }

                tapList.release();
                // Items for the immediate-fill confirmation: the single ticket, or every ticket of
                // the flattened group.
                ObjectList itemList = new ObjectList();
                if (singleOrder) {
                    itemList.add(entry);
                }
                else {
                    itemList.addAll(OrderEntryUtilities.flattenOrderGroup(orderGroup));
                }

                // If the review or the fat-finger check stopped the order, or the immediate-fill
                // confirmation is declined, the flow goes back to the ticket through the recursive
                // call below.
                if ( !pa.cancelled || !OrderUtils.confirmImmediateFill(source.getParent(), itemList.getView(), orderConfirm) ) {
                    showOrderTicket2 = true;
                }
                else {
                    ObjectListView result = null;
                    if (singleOrder) {
                        result = placeOrderOnAccount(account, entry, order, source, showFatFingerMessage);
                    }
                    else {
                        // For a group the returned boolean is not kept and result stays null, so
                        // the method goes on to the EMPTY_RESULT return below.
                        placeOrderFromTicket(orderGroup, source, showFatFingerMessage);
                    }

                    if (saveQuantity && entry.getLegCount() == 1 && singleOrder) {
                        TradingMode mode = account.getDescriptor().getOrder();
                        settings.setValue("Most recent quantity", Integer.valueOf(entry.getCurrentLegQuantity() / api.getAccountLevel(account, mode)));
                    }

                    if(null != result) {
                        return result;
                    }
                }

                // The trigger is marked completed first, so on the repeated call the review skips
                // resolving group accounts; orderConfirm is unchanged, so the same flow runs again
                // with the edited ticket and account.
                if (showOrderTicket2) {
                    trigger.setCompleted(true);
                    return placeSingleOrder(orderConfirm, account, entry, trigger, source);
                }
            }
            else if (showOrderTicket) {
                // We have come here because prefs state to show a ticket
                String title = "Ticket Entry";
                TriggeringManager.getInstance().openWindow(title, trigger);
            }

            return EMPTY_RESULT;
        }
        catch (Throwable t) {
            // Any Throwable in the flow tells the user the order was not placed, including the
            // exception message, and is reported.
            OrderEntryNotificator.getInstance().showError("Exception caught \n" +
                    "Your order has not been placed \n" +
                    t.getMessage());
            ErrorReporter.report(t, getClass());
            return EMPTY_RESULT;
        }
    }

    /**
     * Places a list of pairs without dialogs. Pairs are split into paper and non-paper lists, and
     * each list goes to its book in one call. Pairs that fail the order limits are dropped
     * silently with messages off. Results are joined with paper orders first.
     */
    private ObjectListView placeOrdersByMarket(ObjectListView info,  OrderEvent source, LabeledQuote traderInfo) {
        ObjectList paperList = new ObjectList();
        ObjectList realList = new ObjectList();

        Iterator it = info.iterator();
        while (it.hasNext()) {
            TicketAccountPair currentTap = (TicketAccountPair)it.next();

            if(!isTicketValid(currentTap.getTicket())) {
                continue;
            }

            AccountDescription account = currentTap.getAccount();
            // One pair without an account aborts the whole list, including pairs already sorted,
            // and returns a fresh empty view.
            if (account == null) {
                showNoAccountError();
                return (new ObjectList()).getView();
            }

            if(!checkOrderLimits(currentTap.getTicket(), false)) {
                continue;
            }

            // Any mode other than PAPER, including null, goes to the live list.
            TradingMode mode = account.getDescriptor().getOrder();
            // separate paper & live orders
            if (mode == TradingMode.PAPER) {
                paperList.add(currentTap);
            }
            else {
                realList.add(currentTap);
            }
        }
        ObjectList results = new ObjectList();
        if (paperList.size() > 0) {
            // A missing book skips that list without any message, and its orders are absent from
            // the result.
            Account book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
            if (book != null) {
                ObjectListView placed = book.getOrdersManager().placeOrderList(paperList.getView(), source, traderInfo);
               results.addAll(placed);
            }
        }
        if (realList.size() > 0) {
            Account book = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
            if (book != null) {
                ObjectListView placed = book.getOrdersManager().placeOrderList(realList.getView(), source, traderInfo);
		results.addAll(placed);
            }
        }

        return results.getView();
    }

    /**
     * Wraps one ticket in a one-element list to use the list validator; showFatFingerMessage
     * decides whether violations are shown.
     */
    private boolean checkOrderLimits(MultiLegOrder entry, boolean showFatFingerMessage) {
        ObjectList oneTicketColl = new ObjectList();
        oneTicketColl.add(entry);
        return OrderEntryUtil.validateTickets(oneTicketColl.getView(), showFatFingerMessage);
    }

    private boolean isConnected() {
         return OrderUtils.isConnectedToOrderEntry();
    }

    /**
     * Final checks and placement for one ticket: group resolution, trading mode, book restriction,
     * paper notice, connection, account existence, limits and allocated quantity. It then places
     * through the book's orders manager, once per member for a TEMP group account and once
     * otherwise. Failures return EMPTY_RESULT, after a message where one applies.
     */
    private ObjectListView placeOrderOnAccount(AccountDescription account, MultiLegOrder entry, AbstractOrder order, OrderEvent source, boolean showFatFingerMessage) {
         try
        {
            // A group account is resolved through the settings, and a null resolution is caught by
            // the next check.
            if (AccountGroup2.isGroup(account)) {
                account = OrderEntrySettings.getInstance().resolveGroupAccount(account);
             }

             if (account == null) {
                 showNoAccountError();
                 return EMPTY_RESULT;
             }

            MessageView accountDesc = account.getDescriptor();
            TradingMode mode = accountDesc.getOrder();
            // An account without its own mode uses the controller's current trading mode.
            if (mode == null) {
                mode = OrderEntryController.getInstance().getTradingMode();
            }

            if (!OrderUtils.checkEntireBookRestriction(accountDesc)) {
                return EMPTY_RESULT;
            }

            // The notice is posted at most once until a non-paper order clears the shared flag.
            if(mode == TradingMode.PAPER) {
                 if (!paperWarningShown) {
                     paperWarningShown = true;
                     SwingUtils.invokeNowOrLater(new PaperTradingWarning());
                 }
             }
             else paperWarningShown = false;



             if(!isConnected())
             {
                 // With messages off (NO_GUI) a lost connection fails silently.
                 if(showFatFingerMessage)
                 {
                    StringBuffer buffWarn = new StringBuffer();
                        HashMap mapTokens = new HashMap(1);
                        mapTokens.put("lineSeparator", "\n");
                        buffWarn.append(Messages.getMessage("OrderEntry", "id_place_order_failed_not_connected", mapTokens));
                        OrderEntryNotificator.getInstance().showError(buffWarn.toString());
                    }
                    return EMPTY_RESULT;
             }

            if (! isAccountValid(account)) {
                return EMPTY_RESULT;
            }

            if (! checkOrderLimits(entry, showFatFingerMessage)) {return EMPTY_RESULT;}
            if (entry == null) {
                    StringBuffer buffWarn = new StringBuffer();
                        HashMap mapTokens = new HashMap(1);
                        mapTokens.put("lineSeparator", "\n");
                        buffWarn.append(Messages.getMessage("OrderEntry", "id_place_order_failed_invalid_order", mapTokens));
                        OrderEntryNotificator.getInstance().showError(buffWarn.toString());
                return EMPTY_RESULT;
            }

            try
            {
                int originalQuantity = entry.getCurrentLegQuantity();
                Account book = OrderEntryAPI.getInstance().getBookForMode(mode);

                if (book == null) {
                    return EMPTY_RESULT;
                }

                ContingenciesManager manager = book.getContingenciesManager();

                // Only when the event carries an order item, the contingencies manager takes part
                // of the quantity and the rest is placed: 10 with 4 allocated leaves 6. The ticket
                // is changed in place, so the caller's entry keeps the reduced quantity.
                if(source.containsOrderItem()) {
                    entry.setCurrentLegQuantity(originalQuantity -
                        manager.allocateQuantity(source, entry.getCurrentLegInstrument(), originalQuantity));
                }

                // A fully allocated or zero quantity places nothing.
                if (entry.getCurrentLegQuantity() < 1) {
                    return EMPTY_RESULT;
                }
                OrdersManager orderMgr = book.getOrdersManager();
                ObjectListView poi;

                // A TEMP AccountGroup2 gets the same ticket, with the same quantity, placed
                // separately on each member, in member-list order.
                if ((account instanceof AccountGroup2) && account.getAccountType() == AccountType.TEMP) {
                    // We have a group of accounts.  Do an order (separately) on each _member_ of the Group.
                    AccountGroup2 accountGroup = (AccountGroup2)account;
                    ObjectListView accounts = accountGroup.getAccountList();

                    // The builder goes back to the pool right after the string is made, so it must
                    // not be used after recycle.
                    StringBuilder sb = StringBuilderPool.borrow();
                    sb.append(" entry=").append(entry);
                    sb.append(" accounts=").append(accounts);
                    sb.append(" eventSource=").append(source);
                    String identity = sb.toString();
                    StringBuilderPool.recycle(sb);

                    EventReporter.report("OE:PlaceOrderAction: PlaceOnMultipleAccounts",
                        getClass(), identity);
                    ObjectList orders = new ObjectList(3);
                    for(int i = 0; i < accounts.size(); i++)
                    {
                        AccountDescription thisAccountDescription = (AccountDescription)accounts.get(i);
                        // Live cross warnings use the confirmationType field, not the mode given
                        // to placeSingleOrder; a member that fails is skipped while the others go
                        // on.
                        if (mode == TradingMode.LIVE) {
                            if (!CrossWarningsUtility.checkCrossWarnings(thisAccountDescription, entry, confirmationType)) {
                                continue;
                            }
                        }

                        LabeledQuote traderInfo = null;

                        AccountSettings accountSettings = thisAccountDescription.getSettings();
                        // A member without settings is placed with a null trader label.
                        if (accountSettings != null) {
                            String prettyName = accountSettings.getString(AccountSettings.usernameKey);
                            traderInfo = new LabeledQuote(prettyName, null);
                        }

                        AccountDescription warningAccountDescription = thisAccountDescription;
                        try {
                            poi = orderMgr.placeOrder(thisAccountDescription, entry, source, traderInfo);
                            orders.addAll(poi);
                        }
                        catch (SessionException sessionEx) {
                            if (!OrderEntryUtilities.shouldIgnoreNotification(source)) {
                                OrderEntryNotificator.getInstance().showCommunicationError(
                                    sessionEx, warningAccountDescription, "place order");
                            }
                            continue;
                        }
                    }
                    return orders.getView();
                } else {
                    // A single account must pass the same live cross-warning check, and failing it
                    // places nothing.
                    if (mode == TradingMode.LIVE) {
                        if (!CrossWarningsUtility.checkCrossWarnings(account, entry, confirmationType)) {
                            return EMPTY_RESULT;
                        }
                    }
                    LabeledQuote traderInfo = null;
                    AccountSettings accountSettings = account.getSettings();
                    if (accountSettings != null) {
                        String prettyName = accountSettings.getString(AccountSettings.usernameKey);
                        traderInfo = new LabeledQuote(prettyName, null);
                    }
                    poi = orderMgr.placeOrder(account, entry, source, traderInfo);
                    return poi;
                }
            }
            catch (SessionException sessionEx)
            {
                if (!OrderEntryUtilities.shouldIgnoreNotification(source)) {
                    OrderEntryNotificator.getInstance().showCommunicationError(sessionEx, account, "place order");
                }
            }
            return EMPTY_RESULT;
        }
        catch(Throwable t)
        {
            // An unexpected error shows "Invalid Entry:" followed by the ticket described
            // according to the user setting.
            ErrorReporter.report(t, getClass());
            StringBuffer buffWarn = new StringBuffer();
            buffWarn.append(Messages.getMessage("OrderEntry", "Invalid Entry:") + "\n");
            buffWarn.append(OrderTextFormatter.describeTicketBySetting(entry));
            OrderEntryNotificator.getInstance().showError(buffWarn.toString());
            return EMPTY_RESULT;
        }
    }


    /**
     * Places a whole OrderGroup in one call on the book for the group's side, after the paper
     * notice, connection, account and limit checks. Returns false on any failed check or session
     * error and true otherwise, including when no book exists for the mode.
     */
    private boolean placeOrderFromTicket(OrderGroup grp, OrderEvent source, boolean showFatFingerMessage) {
        try
        {
            // Uses the same static flag as placeOrderOnAccount, so a notice from either method
            // suppresses the other's until a non-paper order clears it.
            TradingMode mode = grp.getSide();
            if (mode == TradingMode.PAPER) {
                if(!paperWarningShown)
                 {
                    paperWarningShown = true;
                     SwingUtils.invokeNowOrLater(new PaperTradingNotice());
                 }
            }
            else
                 paperWarningShown = false;


            if(!isConnected())
             {
                 if(showFatFingerMessage)
                 {
                    StringBuffer buffWarn = new StringBuffer();
                        HashMap mapTokens = new HashMap(1);
                        mapTokens.put("lineSeparator", "\n");
                        buffWarn.append(Messages.getMessage("OrderEntry", "id_place_order_failed_not_connected", mapTokens));
                        OrderEntryNotificator.getInstance().showError(buffWarn.toString());
                    }
                    return false;
             }

            // The group's pricing object serves as the account reference: null counts as no
            // account, and otherwise it must resolve to an existing account.
            Security refMode = grp.getPricing();
            AccountDescription account = null;

            if (refMode == null) {
                showNoAccountError();
                return false;
            }
            else if (!checkAccountExists(refMode)) {
                return false;
            }

            // Every ticket of the flattened group must pass the limits before the group is placed.
            ObjectListView flattened = OrderEntryUtilities.flattenOrderGroup(grp);
            if (! OrderEntryUtil.validateTickets(flattened, showFatFingerMessage)) {
                return false;
            }
            try {
                Account book = OrderEntryAPI.getInstance().getBookForMode(mode);
                if (book != null) {
                    book.getOrdersManager().placeOrderGroup(grp, source, null);
                }
            }
            catch (SessionException sessionEx) {
                // The account is looked up only here, to name it in the communication error.
                account = OrderEntryAPI.getInstance().getAccountForRefMode(refMode, mode);
                if (!OrderEntryUtilities.shouldIgnoreNotification(source)) {
                    OrderEntryNotificator.getInstance().showCommunicationError(sessionEx, account, "place order");
                }
                return false;
            }

            return true;
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass());
            StringBuffer buffWarn = new StringBuffer();
            buffWarn.append(Messages.getMessage("OrderEntry", "Invalid Entry:") + "\n");
            buffWarn.append(OrderTextFormatter.describeTicketTree(grp));
            OrderEntryNotificator.getInstance().showError(buffWarn.toString());
            return false;
        }
    }

    /**
     * Runs ShowPreviewTask through SwingUtils.invokeAndWait and returns the PendingAction it was
     * given; the caller reads from it the ticket, account and group that the preview stored.
     */
    private PendingAction confirmOrderAsync(Component parent, AccountDescription account,
                                      MultiLegOrder entry, boolean selectAccount,
                                                        boolean completed) {
        PendingAction pa = new PendingAction(this);

        SwingUtils.invokeAndWait(new ShowPreviewTask(this, account, entry, selectAccount, completed, parent, pa));

        return pa;
    }

    /**
     * Posts a NoAccountMessage task through invokeNowOrLater; each caller still returns its own
     * failure value.
     */
    private void showNoAccountError() {
        String error = "No account number specified for order";
        SwingUtils.invokeNowOrLater(new NoAccountMessage());
    }

    /**
     * TEMP group accounts pass without a lookup, and their members are not checked here either;
     * any other account must resolve through its descriptor.
     */
    private boolean isAccountValid(AccountDescription account) {
        if (account instanceof AccountGroup2 && ((AccountGroup2)account).getAccountType() == AccountType.TEMP) {
            return true;
        }
        return checkAccountExists(account.getDescriptor());
    }

    /**
     * Looks the reference up with its own order mode. A null API fails with no message; an unknown
     * account posts an error whose accountID token is ": " followed by the description.
     */
    private boolean checkAccountExists(MessageView refMode) {
        OrderEntryAPI orderEntryApi = OrderEntryAPI.getInstance();
        if (orderEntryApi == null) {
            return false;
        }

        if(orderEntryApi.getAccountForRefMode(refMode, refMode.getOrder()) == null) {
            final HashMap mapTokens = new HashMap(2);
            final String accountId = ": " + refMode.getDescription();
            mapTokens.put("lineSeparator", "\n");
            mapTokens.put("accountID", accountId);
            String errorMessage =
                    Messages.getMessage("OrderEntry", "id_correct_account_error", mapTokens);

            PositionWrapper position = new PositionWrapper();
            position.setState(EventType.ERROR);
            position.setLabel(Messages.getMessage("OrderEntry", "Error"));
            position.setMessage(errorMessage);
            OrderEntryNotificator.getInstance().postMessage(position);
            return false;
        }
        return true;
    }

    /**
     * When isDisconnected returns false and the hide setting is off, shows the connection-down
     * dialog and waits for it, passing this action to the task, then returns orderAllowed. The
     * flag starts true, so skipping the dialog allows the order; an exception from the dialog is
     * reported, and the current flag is still returned.
     */
    private boolean nextId() {
       if(!isDisconnected() && !isConnectionWarningHidden()) {
            try
            {
                 SwingUtils.invokeAndWait(new ConnectionDownMessage(this));
            }
            catch(Exception e)
            {
                 ErrorReporter.report(e, getClass());
            }
       }
        return this.orderAllowed;

    }

    /**
     * True only when a ServiceLocator exists and reports isEnabled; a missing locator gives false,
     * which lets nextId show the dialog.
     */
    private boolean isDisconnected() {
        boolean result = false;

        ServiceLocator locator = ServiceLocator.getInstance();
        if (locator == null) {
            result = false;
        }
        else result = (locator.isEnabled());
        return result;
    }

    /**
     * The setting must hold a Boolean; a missing value throws on unboxing.
     */
    final boolean isConnectionWarningHidden() {
        return ((Boolean)OrderEntrySettings.getInstance().getValue("hideNotConnectedToServerWarning")).
                booleanValue();
    }

    /**
     * Returns a PendingAction whose cancelled flag is true when placement may continue. Unless
     * previewOnly is set, a switched-off review setting returns cancelled true at once. When the
     * trigger is not completed, group accounts in the pairs are first resolved in place. The
     * review task then runs and is waited for.
     */
    private PendingAction confirmOrderReview(Component parent, ObjectList tapList, boolean completed, boolean previewOnly) {
        PendingAction pa = new PendingAction(this);

        if (!previewOnly &&
                !((Boolean)OrderEntrySettings.getInstance().getValue("Show order review dialog")).booleanValue()) {
            pa.cancelled = true;
            return pa;
        }

        if (!completed) {
            // resolve account groups
            Iterator it = tapList.iterator();
            while (it.hasNext()) {
                TicketAccountPair tap = (TicketAccountPair)it.next();

                AccountDescription account = tap.getAccount();
                if (AccountGroup2.isGroup(account)) {
                    tap.setAccount(OrderEntrySettings.getInstance().resolveGroupAccount(account));
                }
            }
        }

        SwingUtils.invokeAndWait(new ConfirmPositionsTask(tapList, parent, pa));

        return pa;
    }

    /**
     * Group form of confirmOrderReview: the same setting shortcut, with no previewOnly override
     * and no account resolution.
     */
    private PendingAction confirmTicketReview(Component parent, OrderGroup orderGroup, boolean completed) {
        PendingAction pa = new PendingAction(this);

        if (!((Boolean)OrderEntrySettings.getInstance().getValue("Show order review dialog")).booleanValue()) {
            pa.cancelled = true;
            return pa;
        }
        SwingUtils.invokeAndWait(new ConfirmOrderTask(orderGroup, parent, pa));

        return pa;
    }

    private boolean isTicketValid(MultiLegOrder orderEntry) {
        return true;
    }

    /**
     * Starts with cancelled true, so placement continues when fat-finger protection is unavailable
     * or switched off, when the ticket or account is null, or when the check throws. Otherwise the
     * flag is the result of OrderUtils.confirmFatFinger on one descriptor–ticket pair.
     */
    private PendingAction fatFingerCheck(Component parent, AccountDescription account,
                                          MultiLegOrder entry, boolean showFatFingerMessage) {
        PendingAction pa = new PendingAction(this);
        pa.cancelled = true;
        try {
            if (!OrderEntrySettings.getInstance().isFatFingerAvailable()) {
                return pa;
            }

            if (!((Boolean)OrderEntrySettings.getInstance().getValue("Fat Finger protection")).booleanValue()) {
                return pa;
            }

            if (entry == null || account == null) {
                return pa;
            }

            Pair2 tap = new Pair2(account.getDescriptor(), entry);
            ObjectList tapList = new ObjectList(1);
            tapList.add(tap);

            pa.cancelled = OrderUtils.confirmFatFinger(parent, this, tapList, showFatFingerMessage);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, PlaceOrderAction.class, "exception for Fat Finger check in PlaceOrderAction");
        }
        return pa;
    }

    /**
     * Same rules as fatFingerCheck, but it builds one pair per flattened leg, all with the same
     * account descriptor; a group that flattens to three tickets gives three pairs checked
     * together.
     */
    private PendingAction fatFingerCheckTicket(Component parent, AccountDescription account,
                                          OrderGroup ticket, boolean showFatFingerMessage) {
        PendingAction pa = new PendingAction(this);
        pa.cancelled = true;
        try {
            if (!OrderEntrySettings.getInstance().isFatFingerAvailable()) {
                return pa;
            }

            if (!((Boolean)OrderEntrySettings.getInstance().getValue("Fat Finger protection")).booleanValue()) {
                return pa;
            }

            if (ticket == null || account == null) {
                return pa;
            }

            ObjectListView flatTicket = OrderEntryUtilities.flattenOrderGroup(ticket);
            ObjectList tapList = new ObjectList(flatTicket.size());
            for (Object leg : flatTicket) {
                Pair2 tap = new Pair2(account.getDescriptor(), (MultiLegOrder)leg);
                tapList.add(tap);
            }

            pa.cancelled = OrderUtils.confirmFatFinger(parent, this, tapList, showFatFingerMessage);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, PlaceOrderAction.class, "exception for Fat Finger check in PlaceOrderAction");
        }

        return pa;
    }


    /**
     * Lists the name, the action id and each non-null field as "label= value; " inside brackets;
     * null fields are left out, so the text shows which constructor built the action.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getName());
        sb.append("[");
        sb.append("actionNr= ");
        sb.append(getActionId());
        sb.append("; ");

        if (account != null)
        {
            sb.append("account= ");
            sb.append(account);
            sb.append("; ");
        }

        if (ticket != null)
        {
            sb.append("ticket= ");
            sb.append(ticket);
            sb.append("; ");
        }

        if (info != null)
        {
            sb.append("info= ");
            sb.append(info);
            sb.append("; ");
        }

        if (traderInfo != null)
        {
            sb.append("traderInfo= ");
            sb.append(traderInfo);
            sb.append("; ");
        }

        if (eventSource != null)
        {
            sb.append("eventSource= ");
            sb.append(eventSource);
            sb.append("; ");
        }

        if (confirmationType != null)
        {
            sb.append("confirmationType= ");
            sb.append(confirmationType);
            sb.append("; ");
        }

        if (triggeringObject != null)
        {
            sb.append("triggeringObject= ");
            sb.append(triggeringObject);
            sb.append("; ");
        }

        sb.append("]");

        return sb.toString();
    }
}
