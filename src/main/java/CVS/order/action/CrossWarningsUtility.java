/*
 * Decides, before an order is placed or replaced, whether it may go ahead when it could trade
 * against orders in the configured cross warning accounts. Both public checks share the same early
 * exits, for a no-GUI preview mode and for the warning setting turned off. They first make sure
 * every configured account is loaded, asking the user if one is not, then build a list of those
 * accounts without repeats and ask OrderEntryAPI for matching wash trade orders. When matches
 * exist, a warning dialog runs on the Swing thread through invokeAndWait and the user's answer
 * becomes the result. Any exception is reported and counts as approval.
 */
package CVS.order.action;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry.notifications.CrossWarningAccountItem;
import app.order.text.OrderStatusHelper;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.accounts.combo.PreviewMode;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.SwingUtils;

import java.util.Iterator;

public class CrossWarningsUtility {
    /**
     * cross warning - check the conditions for a single order
     */
    public static boolean checkCrossWarnings(AccountDescription accRef, MultiLegOrder order, PreviewMode previewMode) {
        // Delegates with no existing order, so the unplaced-order shortcut used for a replace does
        // not apply.
        return CrossWarningsUtility.checkCrossWarnings(accRef, order, null, previewMode);
    }


    /**
     * cross warning - check the conditions for a single order, optionally replacing an existing one
     */
    public static boolean checkCrossWarnings(AccountDescription accRef, MultiLegOrder order, CVSOrder account, PreviewMode previewMode) {
        try {
            // Returns before any setting is read or any dialog is shown.
            if (previewMode == PreviewMode.NO_GUI) {
                return true; // --> if this an automated order - don't check anything
            }

            OrderEntrySettings orderEntrySettings = OrderEntrySettings.getInstance();

            // The value is cast to Boolean, so the setting must hold a Boolean; any exception
            // thrown here goes to the catch below, which approves.
            Boolean isCheckCross = (Boolean) orderEntrySettings.getValue("show cross warning");
            if (!isCheckCross.booleanValue()) {
                return true; // --> do not check if this option is set to No
            }

            // Only a replace passes an existing order, and an unplaced one is approved at once
            // without looking at the accounts.
            if (account != null) {    // --> replace
                if (OrderStatusHelper.isUnplaced(account)) {
                    return true;    // --> unplaced order - its chances to cross are zero
                }
            }

            ObjectListView accountsForCross = orderEntrySettings.getCrossWarningAccounts();
            // Returns false only when an account is missing and the user declines in the dialog;
            // if all accounts are loaded or the user chooses to continue, the check goes on.
            boolean allAccountsAreLoaded = CrossWarningsUtility.checkIfCrossAccountsAreLoaded(accountsForCross);
            if (!allAccountsAreLoaded) { // show warning dialog for not loaded accounts
                return false;
            }
            ObjectList accounts = CrossWarningsUtility.buildAccountsVector(accountsForCross);
            OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();

            MessageView acc = accRef.getDescriptor();
            // The trading mode comes from the account descriptor and is passed to
            // getWashTradeOrders along with the account list.
            TradingMode mode = acc.getOrder();
            ObjectListView crossedOrders = orderEntryAPI.getWashTradeOrders(accRef, order, accounts.getView(), mode);
            // A null or empty result means nothing would cross, so no dialog is shown.
            if ((crossedOrders == null) || (crossedOrders.size() == 0)) {
                return true;
            }

            final CancelFlag cancelFlag = new CancelFlag();

            ActionContext crossWarning = new ActionContext(accRef, order, account,
                                    crossedOrders);

            // invokeAndWait blocks this thread until the dialog closes, so cancelFlag already
            // holds the user's answer when the next lines run.
            SwingUtils.invokeAndWait(new CrossItemWarningTask(
                                     crossWarning, cancelFlag));


            // clear crossedOrders list and crossWarning mem
            crossWarning.release();

            // The flag is set from wasConfirmed, so true here means the user accepted the warning
            // and the order may go ahead.
            if (cancelFlag.cancelled) {
                EventReporter.report("CrossWarningsUtility", CrossWarningsUtility.class, "CrossWarningsUtility.checkCrossWarnings()-> approved");
                return true;
            } else {
                EventReporter.report("CrossWarningsUtility", CrossWarningsUtility.class, "CrossWarningsUtility.checkCrossWarnings()-> NOT approved");
                return false;
            }
        } catch (Throwable t) {
            // Any failure, including one from the dialog, is logged and the order is allowed
            // instead of blocked.
            ErrorReporter.report(t, CrossWarningsUtility.class,
                                 "CrossWarningsUtility - exception checking cross warnings");
            return true;
        }
    }

    /**
     * cross warning - check the conditions for a list of orders
     */
    public static boolean checkCrossWarningsForOrders(ObjectListView txAccounts, PreviewMode previewMode) {
        try {
            if (previewMode == PreviewMode.NO_GUI) {
                return true; // --> if this an automated order - don't check anything
            }

            OrderEntrySettings orderEntrySettings = OrderEntrySettings.getInstance();

            Boolean isCheckCross = (Boolean) orderEntrySettings.getValue("show cross warning");
            if (!isCheckCross.booleanValue()) {
                return true; // --> do not check if this option is set to No
            }

            // A null or empty list has nothing to check and passes.
            if ((txAccounts == null) || (txAccounts.size() == 0)) {
                return true;    // --> the list is empty - no orders to check
            }

            ObjectListView accountsForCross = orderEntrySettings.getCrossWarningAccounts();
            boolean allAccountsAreLoaded = CrossWarningsUtility.checkIfCrossAccountsAreLoaded(accountsForCross);
            if (!allAccountsAreLoaded) { // show warning dialog for not loaded accounts
                return false;
            }
            ObjectList accounts = CrossWarningsUtility.buildAccountsVector(accountsForCross);
            OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();

            // Each element is a Pair2 with a CVSOrder key and a MultiLegOrder value; only orders
            // with at least one crossing match get an ActionContext.
            ObjectList crossWarnings = new ObjectList(txAccounts.size());
            for (Iterator i = txAccounts.iterator(); i.hasNext();) {
                Pair2 pair = (Pair2) i.next();
                if (pair == null) {
                    continue;
                }
                CVSOrder order = (CVSOrder) pair.getKey();
                MultiLegOrder leg = (MultiLegOrder) pair.getValue();
                // Null pairs, legs, orders or accounts are skipped one by one instead of failing
                // the whole check.
                if ((leg == null) || (order == null) || (order.getAccount() == null)) {
                    continue;
                }
                if (OrderStatusHelper.isUnplaced(order)) { // --> unplaced order - its chances to cross are zero
                    continue;
                }

                TradingMode mode = order.getAccount().getOrder();
                // Only live orders are checked here, while the single-order check uses whatever
                // mode the account descriptor gives.
                if (mode != TradingMode.LIVE) {
                    continue; // --> not live
                }
                AccountDescription acc = order.getAccountRef();
                ObjectListView crossedOrders = orderEntryAPI.getWashTradeOrders(acc, leg, accounts.getView(), mode);
                if ((crossedOrders == null) || (crossedOrders.size() == 0)) {
                    continue;
                }

                crossWarnings.add(new ActionContext(acc, leg,
                                                     order, crossedOrders));
            } // end for
            // When no order crosses anything, the user sees no dialog.
            if (crossWarnings.size() == 0) {
                return true;
            }

            final CancelFlag cancelFlag = new CancelFlag();
            // One dialog covers all the collected warnings; after it closes, each ActionContext is
            // released and then the list itself.
            SwingUtils.invokeAndWait(new CrossListWarningTask(
                                     crossWarnings, cancelFlag));
            // clear crossedOrders list and crossWarning mem
            for (Iterator i = crossWarnings.iterator(); i.hasNext();) {
                ((ActionContext) i.next()).release();
            }

            crossWarnings.release();

            if (cancelFlag.cancelled) {
                EventReporter.report("CrossWarningsUtility", CrossWarningsUtility.class, "CrossWarningsUtility.checkCrossWarnings()-> approved");
                return true;
            } else {
                EventReporter.report("CrossWarningsUtility", CrossWarningsUtility.class, "CrossWarningsUtility.checkCrossWarnings()-> NOT approved");
                return false;
            }
        } catch (Throwable t) {
            // As in the single-order check, any exception is reported and approves the orders.
            ErrorReporter.report(t, CrossWarningsUtility.class,
                                 "CrossWarningsUtility - exception checking cross warnings");
            return true;
        }
    }

    /**
     * @return false if warning dialog shown for not loaded accounts and returns No;
     *  true -if warning dialog shown for not loaded accounts and returns Yes
     *  OR if all accounts are loaded
     */
    private static boolean checkIfCrossAccountsAreLoaded(ObjectListView p) {
        // check for required accounts for cross - if at least one is not loaded - show warning message
        boolean missingAccountFound = false;
        try {
            OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
            // Resolves each configured item's account in that item's own trading mode and stops at
            // the first one that is absent or not loaded, so at most one dialog is shown.
            for (Iterator it = p.iterator(); it.hasNext();) {
                CrossWarningAccountItem item = (CrossWarningAccountItem) it.next();
                MessageView accRef = item.getAccount();
                TradingMode mode = accRef.getOrder();
                AccountDescription acc = orderEntryAPI.getAccountForRefMode(accRef, mode);
                if ((acc == null) || !orderEntryAPI.isAccountLoaded(acc, mode)) {
                    missingAccountFound = true;
                    break;
                }
            } // end for
            if (missingAccountFound) {
                // show warning message
                final CancelFlag cancelFlag = new CancelFlag();
                // Blocks until the user answers; the flag is true when they chose to continue
                // placing.
                SwingUtils.invokeAndWait(new CrossAccountsNotLoadedTask(cancelFlag));

                if (cancelFlag.cancelled) {
                    EventReporter.report("CrossWarningsUtility", CrossWarningsUtility.class, "CrossWarningsUtility.checkIfCrossAccountsAreLoaded()-> approved");
                    return true;
                } else {
                    EventReporter.report("CrossWarningsUtility", CrossWarningsUtility.class, "CrossWarningsUtility.checkIfCrossAccountsAreLoaded()-> NOT approved");
                    return false;
                }
            }
        } catch (Throwable t) {
            // A null list or any failed lookup is reported and treated as approval, so placing
            // continues.
            ErrorReporter.report(t, CrossWarningsUtility.class,
                                 "CrossWarningUtility.checkIfCrossAccountsAreLoaded()");
            return true;// approved
        }
        return true;// all accounts loaded - approved
    }

    /**
     * Resolves each configured cross warning item to an account in its own mode and returns the
     * accounts without repeats; items that do not resolve are skipped. An account is skipped when
     * doubles.contains reports it, and each account added is stored in doubles as a value. If an
     * exception occurs part way through, it is reported and the accounts gathered so far are
     * returned.
     */
    private static ObjectList buildAccountsVector(ObjectListView p) {
        OrderEntryAPI orderEntryAPI = OrderEntryAPI.getInstance();
        ObjectList orderAccounts = new ObjectList();
        NullSafeHashtable doubles = new NullSafeHashtable();
        try {
            for (Iterator it = p.iterator(); it.hasNext();) {
                CrossWarningAccountItem item = (CrossWarningAccountItem) it.next();
                MessageView accRef = item.getAccount();
                AccountDescription acc = orderEntryAPI.getAccountForRefMode(accRef, accRef.getOrder());
                if (acc == null) {
                    continue;
                }

                // A restricted AccountGroup2 adds its member accounts instead of itself, while any
                // other account, including an unrestricted group, is added as a single entry.
                if ((acc instanceof AccountGroup2) && ((AccountGroup2)
                        acc).isRestricted()) {
                    // add every account of the group
                    Iterable numAccount = (Iterable) ((AccountGroup2) acc).getAccountList();
                    AccountDescription accBank;
                    for (Iterator i = numAccount.iterator(); i.hasNext();) {
                        accBank = (AccountDescription) i.next();
                        if (!doubles.contains(accBank)) {
                            orderAccounts.add(accBank);
                            doubles.put(accBank.getDescriptor(), accBank);
                        }
                    } // end for
                } else { // add only if different than before
                    if (!doubles.contains(acc)) {
                        orderAccounts.add(acc);
                        doubles.put(accRef, acc);
                    }
                }
            } // end for
        } catch (Throwable t) {
            ErrorReporter.report(t, CrossWarningsUtility.class,
                                 "CrossWarningUtility.buildAccountsVector()");
        }
        // release doubles
        doubles.clear();

        return orderAccounts;
    }
}
