/*
 * Answers whether an order-entry action may be offered for a given object, such as a contract, an
 * order, a position, an order-book record or a list of them. isPermitted is the public entry
 * point. With an active account it first settles the contingency actions, then hands the rest to a
 * private helper chosen by the object's runtime type; without one, only CONTRACT_DETAILS can pass.
 * The group and collection helpers call isPermitted again for each member, so every rule applies
 * element by element. After release every check answers false, and the two static methods map
 * contingency actions to contingency order types and back.
 */
package CVS.order.entry2;

import CVS.AppVersion;
import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.CfdContract;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractDetails;
import CVS.r.order.MessageView;
import CVS.r.order.ScopeKey;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.OrderStatus;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderAction;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.contingency.ContingencyController;
import CVS.contingency.OrderType;
import CVS.contingency3.ContingencyTemplate2;
import CVS.contingency3.ContingencyTemplateManager;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrderEntryItem;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.dom.connection.OrderLinkType;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderbook.OrderScope;
import CVS.q.u.v.bws.BwsSettings;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.util.ErrorReporter;

import java.util.Iterator;

/**
 * Declares no fields of its own. Besides the released state kept by LifecycleObject, each answer
 * is computed from the object passed in and from static or singleton services such as
 * OrderEntryAPI, OrderEntryController, ContingencyController and ContingencyTemplateManager, so
 * the same call can give a different answer as that shared state changes.
 */
public class DefaultActionsController extends LifecycleObject implements ActionPermissionChecker {
    /**
     * @see CVS.LifecycleObject#release()
     */
    @Override
    public void release() {
        // A call made once the object reports itself released returns without calling
        // super.release again.
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    /**
     * return true if the action is allowed for the specified object.
     * @param action the action; per OrderAction
     * @param obj the object to check; e.g. a Contract, CVSOrder, OrderRecord, OrderEntry or ObjectListView
     * @return true if the action is allowed
     */
    @Override
    public boolean isPermitted(OrderAction action, Object obj) {
        // A released controller refuses every action, so callers that keep asking after teardown
        // reach none of the services below.
        if (isReleased2()) {
            return false;
        }
        // Every branch but CONTRACT_DETAILS needs an active account; without one, the else branch
        // below handles only CONTRACT_DETAILS and every other action falls to the final false.
        if (FeatureGate.hasActiveAccount()) {
            // =================================================================================================================
            // contingency checks ##############################################################################################
            // =================================================================================================================
            OrderType orderType = toContingencyType(action);
            if (orderType != null) {
                return (ContingencyController.canCreateContingency(orderType, obj));
            } else if (action == OrderAction.CONTINGENCIES_MENU) {
                if (!ContingencyController.isContingencyEnabled()) {
                    return false;
                }
                // The CFD test reads the contract through positionOf, so it covers a bare
                // contract, an order, an order entry or an order-scope record alike.
                if (positionOf(obj) instanceof CfdContract && FeatureGate.hasFlagAV()) {
                    return false;
                }
                // An order blocks the menu when its account is found and is not trading, or when
                // the order is already accepted; an account that cannot be found does not block
                // it.
                if (obj instanceof CVSOrder) {
                    AccountDescription ca = OrderEntryAPI.getInstance().getAccountForRef(((CVSOrder) obj).getAccount());
                    if (ca != null && !ca.isTrading()) {
                        return false;
                    }
                    boolean allowModify = !((CVSOrder) obj).isAccepted();
                    if (!allowModify) {
                        return false;
                    }
                } else if (obj instanceof OrderEntry) {
                    // For an order entry the account is looked up from the entry's getContract
                    // value, and only a found, non-trading account blocks the menu.
                    AccountDescription ca = OrderEntryAPI.getInstance().getAccountForRef(((OrderEntry) obj).getContract());
                    if (ca != null && !ca.isTrading()) {
                        return false;
                    }
                }
                // Reaching here means no earlier check refused; the answer is read from
                // isContingencyEnabled again rather than returning true directly.
                return ContingencyController.isContingencyEnabled();
            } else if (action == OrderAction.CONTINGENCY_TEMPLATES_MENU) {
                if (!ContingencyController.isContingencyTemplateEnabled()) {
                    return false;
                }
                // The templates menu follows the currently active template: with none active it is
                // refused, otherwise it is allowed only if a contingency of that template's exit
                // type could be created on the object.
                ContingencyTemplate2 active = ContingencyTemplateManager.getInstance().getActiveTemplate();
                if (active == null) {
                    return false;
                }
                return ContingencyController.canCreateContingency(active.getExitType(), obj);
            } else if (action == OrderAction.CONTRACT_DETAILS) {
                // Contract details need only a resolvable contract; positionOf returns null for
                // anything it cannot map, including contingency-scope records.
                return positionOf(obj) != null;
            } else if (action == OrderAction.CONTINGENCY_DETAILS) {
                // orderType is always null in this and the next two branches, because any action
                // with a contingency type already returned in the first branch, so these calls
                // pass null to ContingencyController. DELETE_CONTINGENCY uses the same test as
                // CONTINGENCY_DETAILS, while EDIT_CONTINGENCY uses hasExistingContingency.
                return (ContingencyController.hasContingency(orderType, obj));
            } else if (action == OrderAction.EDIT_CONTINGENCY) {
                return (ContingencyController.hasExistingContingency(orderType, obj));
            } else if (action == OrderAction.DELETE_CONTINGENCY) {
                return (ContingencyController.hasContingency(orderType, obj));
            } else if (action == OrderAction.ATTACH_CONTINGENCY_MENU) {
                // Attaching is refused for an order that is accepted, parked or pending, or that
                // has a contra firm, give-up account or give-up firm set. It is refused for a fill
                // that is booked or carries any of those give-up fields, and for an empty list.
                // Any other object passes on to the global enabled flag.
                if (obj instanceof CVSOrder) {
                    CVSOrder o = (CVSOrder) obj;
                    if (o.isAccepted()) {
                        return false;
                    }
                    if (OrderStatus.PARKED == o.getState()) {
                        return false;
                    }
                    if (o.getContraFirm() != null || o.getGiveUpAccount() != null || o.getGiveUpFirmId() != null) {
                        return false;
                    }
                    if (OrderStatusHelper.isPending(o)) {
                        return false;
                    }
                } else if (obj instanceof FilledOrder) {
                    FilledOrder fo = (FilledOrder) obj;
                    if (fo.getBooked()) {
                        return false;
                    }
                    if (fo.getContraFirm() != null || fo.getGiveupAccount() != null || fo.getGiveupFirmId() != null) {
                        return false;
                    }
                } else if (obj instanceof ObjectListView && ((ObjectListView) obj).size() == 0) {
                    return false;
                }
                return ContingencyController.isContingencyEnabled();
            // =================================================================================================================
            // end of contingency checks ###################################################################################
            // =================================================================================================================
            } else if (obj instanceof CVSOrder) {
                // Actions that are not contingency actions dispatch on the runtime type of obj;
                // any type not tested in this chain, such as a bare Contract, falls to the final
                // false.
                return isSingleOrderActionAllowed(action, (CVSOrder) obj);
            } else if (obj instanceof OrderRecord) {
                OrderRecord record = (OrderRecord) obj;
                // A record of any scope other than ORDERS or CONTINGENCIES falls through to the
                // final false.
                if (record.getScope() == OrderScope.ORDERS) {
                    return isOrderGroupActionAllowed(action, record);
                } else if (record.getScope() == OrderScope.CONTINGENCIES) {
                    return isContingencyGroupActionAllowed(action, record);
                }
            } else if (obj instanceof OrderEntry) {
                return isOrderActionAllowed(action, (OrderEntry) obj);
            } else if (obj instanceof ObjectListView) {
                return isCollectionActionAllowed(action , (ObjectListView)obj);
            }
        } else {
            // Without an active account, contract details stay available for any object that
            // resolves to a contract; every other action is refused.
            if (action == OrderAction.CONTRACT_DETAILS) {
                return positionOf(obj) != null;
            }
        }
        return false;
    }

    /**
     * Resolves the contract behind an object: a Contract itself, an order's contract, an order
     * entry's price, or, for an order-scope record, the contract of the first order carrying that
     * record's symbol in the current trading mode. Returns null for any other object, for other
     * record scopes, or when no order matches.
     */
    private Contract positionOf(Object obj) {
        if (obj instanceof Contract) {
            return (Contract) obj;
        } else if (obj instanceof CVSOrder) {
            return ((CVSOrder) obj).getContract();
        } else if (obj instanceof OrderEntry) {
            return ((OrderEntry) obj).getPrice();
        } else if (obj instanceof OrderRecord) {
            OrderEntryAPI gw = OrderEntryAPI.getInstance();
            OrderRecord record = (OrderRecord)obj;
            if (record.getScope() == OrderScope.ORDERS) {
                // The record's name serves as the symbol and the controller's current trading mode
                // picks the order set, so the same record can resolve to a different contract
                // after the mode changes.
                ObjectListView v = gw.getOrdersBySymbol(((OrderRecord)obj).getName(), OrderEntryController.getInstance().getTradingMode());
                CVSOrder firstOrder = (CVSOrder) v.first();
                return firstOrder != null ? firstOrder.getContract() : null;
            }
        }
        return null;
    }

    /**
     * return true if a position action is allowed on the specified position
     * @param action the action; as per OrderAction
     * @param position the position
     * @return boolean
     */
    private boolean isOrderActionAllowed(OrderAction action, OrderEntry position) {
        if (isReleased2()) {
            return false;
        } else if (position == null) {
            return false;
        }
        // hasContract needs a price that is present and parsed without failure; hasOrderQuantity
        // also needs a positive order quantity. Example: a quantity of 5 with a parse failure
        // makes both false, while a quantity of 0 with a good price gives hasContract true and
        // hasOrderQuantity false.
        final boolean hasContract = position != null && position.getPrice() != null && !position.hasParseFailed();
        final boolean hasOrderQuantity = (position.getOrderQuantity() > 0) ? hasContract : false;
        // For these five position actions the default answer is hasOrderQuantity; the net-position
        // rules below can only narrow it, and an exception while applying them is reported and
        // falls back to hasOrderQuantity.
        if (action == OrderAction.OFFSET || action == OrderAction.REVERSE ||
            action == OrderAction.ADD_TO_POSITION || action == OrderAction.DUPLICATE || action == OrderAction.ROLLOVER_MENU) {


            // The action is refused unless isEditBlockedForPosition returns true for the
            // position's contract; the same gate guards exercise here and several single-order
            // actions further down.
            if (!OrderEntryUtilities.isEditBlockedForPosition(position.getContract())) {
                return false;
            }

            if (hasOrderQuantity) {
                try {
                    // Rollover additionally requires the position's price to be a BookedContract.
                    if (action == OrderAction.ROLLOVER_MENU && !(position.getPrice() instanceof BookedContract)) {
                        return false;
                    }
                    // Only a net position whose contract is a ScopeKey gets the extra account
                    // checks; any other position with a quantity gets hasOrderQuantity from the
                    // return after this block.
                    if (position instanceof NetPosition && position.getContract() instanceof ScopeKey) {
                        if (action == OrderAction.ADD_TO_POSITION || action == OrderAction.DUPLICATE) {
                            // Adding or duplicating is allowed unless the first snapshot entry has
                            // an account that cannot trade, or the entries do not all share the
                            // first entry's scope. An empty snapshot, or a first entry with a null
                            // scope, leaves allowed true. Example: three entries with scopes A, A,
                            // B stop at the third and return false.
                            boolean allowed = true;
                            // The snapshot's elements are added to a new list, which is walked and
                            // then released before the result is returned.
                            ObjectList positionList = new ObjectList();
                            positionList.addAll(((NetPosition)position).getPositionSnapshot());
                            if (positionList.size() > 0) {
                                AccountDescription accountRef = ((OrderEntry)positionList.first()).getAccount();
                                if (accountRef != null && !accountRef.canTrade()) {
                                    allowed = false;
                                } else {
                                    MessageView scope = ((OrderEntry)positionList.first()).getContract();
                                    if (scope != null) {
                                        Iterator it = positionList.iterator();
                                        while (it.hasNext()) {
                                            if (!scope.equals(((OrderEntry) it.next()).getContract())) {
                                                allowed = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            positionList.release();
                            return allowed;
                        } else if (action == OrderAction.OFFSET || action == OrderAction.REVERSE || action == OrderAction.ROLLOVER_MENU) {
                            // Offsetting, reversing or rolling over a net position needs at least
                            // one of its orders to have an account that can trade; the loop
                            // returns true at the first such order, and an empty order list or one
                            // with no tradable account returns false.
                            boolean allowed = false;
                            ObjectListView orders = ((NetPosition)position).getOrders();
                            ObjectList olist = new ObjectList(); // copy of the order list before looping
                            olist.addAll(orders);
                            for (int i = 0; i < olist.size(); i++) {
                                OrderEntryItem orderItem = (OrderEntryItem) olist.get(i);
                                if (orderItem != null && orderItem.getOrder() != null) {

                                    // scan for first valid account
                                    final AccountDescription account = orderItem.getOrder().getAccount();
                                    if (account != null && account.canTrade()) {
                                        allowed = true;
                                        break;
                                    }
                                }
                            }
                            olist.release();
                            return allowed;
                        }
                    }
                    return hasOrderQuantity;
                } catch (Throwable ex) {ErrorReporter.report(ex, getClass(), "DefaultActionsController._allowAction(OE_ACTION action, ACVSPosition position)"); return hasOrderQuantity;}
            }
            // hasOrderQuantity is false here, so the five position actions are refused for an
            // entry with no quantity or no parsed contract.
            return hasOrderQuantity;
        } else if (action == OrderAction.NET_SUMMARY) {
            // A net summary needs only a parsed contract, not a positive quantity.
            return hasContract;
        } else if (action == OrderAction.EXERCISE_OPTION) {
            // exercise is only offered for certain product types
            if ((AppVersion.getProductType() != 7) && (AppVersion.getProductType() != 4)) {
                return false;
            }

            if (!OrderEntryUtilities.isEditBlockedForPosition(position.getContract())) {
                return false;
            }

            if (position.isExercised()) {
                return false;
            }
            // Exercise needs product type 7 or 4, the edit gate, a position not yet exercised, a
            // quantity and parsed contract, an option as its price, and an order kind other than
            // NET. Example: an unexercised option position of 2 lots passes, while the same
            // position with kind NET is refused.
            boolean option = ContractFactory.getInstance().isOption(position.getPrice());
            boolean isNetPosition = (position.getOrderKind() == OrderKind.NET);
            return hasOrderQuantity && option && !isNetPosition;
        } else if (action == OrderAction.MARK_FILL_AS_REPORTED) {
            // also available for net positions
            if (position instanceof NetPosition) {
                // A net position can be marked as reported when at least one fill in its snapshot
                // is still unreported; non-fill entries are skipped. The scan holds the lock of
                // the snapshot's backing list, so other code synchronizing on that list waits
                // until the scan ends.
                ObjectListView list = ((NetPosition) position).getPositionSnapshot();
                synchronized (list.getList()) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        OrderEntry oe = (OrderEntry) it.next();
                        if (oe instanceof FilledOrder) {
                            FilledOrder fill = (FilledOrder) oe;
                            if (OrderText.isUnreported(fill)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            // Outside net positions only a single fill can be marked, and only while it is
            // unreported; any other entry type is refused.
            if (position instanceof FilledOrder) {
                FilledOrder fill = (FilledOrder) position;
                return OrderText.isUnreported(fill);
            }
            return false;
        } else if (action == OrderAction.MARK_FILL_AS_UNREPORTED) {
            // also available for net positions
            if (position instanceof NetPosition) {
                // Mirror of the check above: a net position qualifies when any fill in its
                // snapshot is reported, scanned under the same lock.
                ObjectListView list = ((NetPosition) position).getPositionSnapshot();
                synchronized (list.getList()) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        OrderEntry oe = (OrderEntry) it.next();
                        if (oe instanceof FilledOrder) {
                            FilledOrder fill = (FilledOrder) oe;
                            if (OrderText.isReported(fill)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

            // A single fill qualifies only while it is reported.
            if (position instanceof FilledOrder) {
                FilledOrder fill = (FilledOrder) position;
                return OrderText.isReported(fill);
            }
            return false;
        }
        // Any action not listed above is refused for an order entry.
        return false;
    }

    /**
     * return true if an order group action is allowed
     * @param action the action; as per OrderAction
     * @param record the order record
     * @return boolean
     */
    private boolean isOrderGroupActionAllowed(OrderAction action, OrderRecord record) {
        // A released controller and the individual-order menu are both refused before any orders
        // are fetched.
        if (isReleased2()) {
            return false;
        } else if (action == OrderAction.INDIVIDUAL_ORDER_MENU) {
            return false;
        }

        OrderEntryAPI gw = OrderEntryAPI.getInstance();
        // The group's orders are looked up with the record's name as symbol in the current trading
        // mode, the same set positionOf uses for this record.
        ObjectListView v = gw.getOrdersBySymbol(record.getName(), OrderEntryController.getInstance().getTradingMode());

        // allow groups to have cancels
        if (action == OrderAction.GROUP_ORDER_MENU) {
            // A group offers its menu if any one of its orders can be canceled or cancel-replaced.
            // If none can, GROUP_ORDER_MENU falls through to the check below, which returns false
            // for it. Each per-order check reenters isPermitted and needs an active account.
            for (CVSOrder order1 : (Iterable<CVSOrder>) v) {
                boolean allowed = isPermitted(OrderAction.CANCEL, order1);
                boolean allowed2 = isPermitted(OrderAction.CANCEL_REPLACE, order1);
                boolean allowed3 = isPermitted(OrderAction.CANCEL_REPLACE_AT_MKT, order1);
                if( allowed || allowed2 || allowed3 ) {
                    return true;
                }
            }
        }

        // Cancel, the two cancel-replace actions and park are allowed on a group when at least one
        // of its orders allows the action; an empty group allows none. Example: with two orders
        // where only the second allows PARK_ORDER, the loop returns true on the second.
        boolean supportsMultiAction =
            action == OrderAction.CANCEL ||
            action == OrderAction.CANCEL_REPLACE || action == OrderAction.CANCEL_REPLACE_AT_MKT ||
            action == OrderAction.PARK_ORDER;
        if (supportsMultiAction) {
            for (CVSOrder order : (Iterable<CVSOrder>) v) {
                if (isPermitted(action, order)) {
                    return true;
                }
            }
            return false;
        } else {
            // Every other action, including a GROUP_ORDER_MENU whose orders allow no cancel, is
            // refused for an order group.
            return false;
        }
    }

    /**
     * Contingency-scope records allow only the group menu and cancel; beyond being non-null, the
     * record's contents do not affect the answer.
     */
    private boolean isContingencyGroupActionAllowed(OrderAction action, OrderRecord record) {
        if (isReleased2()) {
            return false;
        } else if (record == null) {
            return false;
        }
        boolean supportsMultiAction = action == OrderAction.GROUP_ORDER_MENU || action == OrderAction.CANCEL;
        return supportsMultiAction ? true : false;
    }

    /**
     * return true if a single order action is allowed
     * @param action the action; as per OrderAction
     * @param order the order
     * @return boolean
     */
    private boolean isSingleOrderActionAllowed(OrderAction action, CVSOrder order) {
        if (isReleased2()) {
            return false;
        } else if (order == null) {
            return false;
        } else if (action == OrderAction.INDIVIDUAL_ORDER_MENU) {
            // The individual-order menu is offered when the order can be canceled, cancel-replaced
            // or cancel-replaced at market; each test reenters isPermitted and so also needs an
            // active account.
            boolean a1 = isPermitted(OrderAction.CANCEL, order);
            boolean a2 = isPermitted(OrderAction.CANCEL_REPLACE, order);
            boolean a3 = isPermitted(OrderAction.CANCEL_REPLACE_AT_MKT, order);
            return a1 || a2 || a3;
        } else if (action == OrderAction.GROUP_ORDER_MENU) {
            boolean a1 = isPermitted(OrderAction.CANCEL, order);
            boolean a2 = isPermitted(OrderAction.CANCEL_REPLACE, order);
            boolean a3 = isPermitted(OrderAction.CANCEL_REPLACE_AT_MKT, order);
            // The group menu needs the same cancel rights plus a non-blank ORDER_GROUP tag.
            // Example: a tag of "G1" on a cancellable order gives true, while a tag of only spaces
            // trims to length 0 and gives false.
            String group = order.getTag(OrderLinkType.ORDER_GROUP);
            boolean grouped = (group != null && group.trim().length() > 0);
            return (grouped ? (a1 || a2 || a3) : false);
        } else if (action == OrderAction.OFFSET || action == OrderAction.REVERSE ||
                   action == OrderAction.ROLLOVER_MENU) {
            // Position-only actions never apply to a single order.
            return false;
        } else if (action == OrderAction.ADD_TO_POSITION) {
            // Adding to a position from an order needs the edit gate on the order's account, a
            // PARTIALLY_FILLED state and no CARE_ID tag.
            if (!OrderEntryUtilities.isEditBlockedForPosition(order.getAccount())) {
                return false;
            }
            boolean isPartial = order.getState() == OrderStatus.PARTIALLY_FILLED;
            boolean isContingency = order.getTag(OrderLinkType.CARE_ID) != null;
            return isPartial && !isContingency;
        } else if (action == OrderAction.REFRESH_THIS_ORDER) {
            return false;
        } else if (action == OrderAction.RESUBMIT_ORDER) {
            // Resubmit is refused when the edit gate fails, and for an accepted order unless its
            // account reference is a care account; a null account reference does not refuse.
            // Canceled and cancel-replacing orders then qualify, and otherwise only a care order
            // that is filled or rejected.
            if (!OrderEntryUtilities.isEditBlockedForPosition(order.getAccount())) {
                return false;
            }
            AccountDescription accountRef = order.getAccountRef();
            if (order.isAccepted() && accountRef != null && !accountRef.isCare()) {
                return false;
            }
            if(OrderStatusHelper.isCanceled(order) ||
                    OrderStatusHelper.isCanceledReplacing(order)) {
                return true;
            }
            return OrderStatusHelper.isCareOrder(order) && (OrderStatusHelper.isFilled(order) || OrderStatusHelper.isRejected(order));
        }


        // Any Throwable from getContract is swallowed and leaves contract null, which refuses
        // every action below that requires a contract. ADD_EXECUTION_ORDER and the care-order
        // accept and reject do not check it, and the actions handled above never read it.
        Contract contract = null;
        try {
            contract = order.getContract();
        }
        catch (Throwable ex) {}

        // TAKE, REJECT, SEND_TO_EXCHANGE, RECALL_FROM_EXCHANGE, CANCEL and ACTIVATE each pair one
        // OrderStatusHelper state test with a non-null contract.
        if (action == OrderAction.TAKE) {
            return (OrderStatusHelper.isWorkingSpread(order) && contract != null);
        } else if (action == OrderAction.REJECT) {
            return (OrderStatusHelper.isLocal(order) && contract != null);
        } else if (action == OrderAction.SEND_TO_EXCHANGE) {
            return (OrderStatusHelper.isInWorkstationCqg(order) && contract != null);
        } else if (action == OrderAction.RECALL_FROM_EXCHANGE) {
            return (OrderStatusHelper.isAtExchangeWithContract(order) && contract != null);
        } else if (action == OrderAction.CANCEL) {
            return (OrderStatusHelper.isPendingOrActive(order) && contract != null);
        } else if (action == OrderAction.ACTIVATE) {
            return (OrderStatusHelper.isModifiable(order) && contract != null);
        } else if (action == OrderAction.PARK_ORDER) {
            // Parking is refused when isPntEligiblePosition is true or the edit gate fails. It
            // then needs a working order with a contract that is neither pending nor
            // unplaced-blank, the PARKED feature allowed for its account from server origin, and
            // an order that is not already parked and is not a care or direct care order;
            // otherwise it falls to the final false.
            if (OrderEntryUtilities.isPntEligiblePosition(order.getAccount()) || !OrderEntryUtilities.isEditBlockedForPosition(order.getAccount())) {
                return false;
            }
            if (OrderStatusHelper.isWorking(order) && contract != null &&
                !OrderStatusHelper.isPending(order) && !OrderStatusHelper.isUnplacedBlank(order)) {
                final boolean allowed = OrderEntryAPI.getInstance().isActionAllowed(null, order.getAccountRef(), OrderFeature.PARKED, OrderOrigin.SERVER);
                boolean isParked = OrderStatusHelper.isParked(order);
                return allowed && !isParked && !OrderStatusHelper.isCareOrder(order) && !OrderStatusHelper.isDirectCareOrder(order);
            }
        } else if (action == OrderAction.CANCEL_REPLACE) {
            return (OrderStatusHelper.isWorkableOrPending(order) && contract != null);
        } else if (action == OrderAction.CANCEL_REPLACE_AT_MKT) {
            // Unlike plain cancel-replace, the at-market variant is refused for accepted or parked
            // orders before the shared workable-or-pending test.
            if (order.isAccepted() || OrderStatus.PARKED == order.getState()) {
                return false;
            }
            return (OrderStatusHelper.isWorkableOrPending(order) && contract != null);
        } else if (action == OrderAction.DUPLICATE) {
            if (contract == null) {
                return false;
            }
            if (!OrderEntryUtilities.isEditBlockedForPosition(order.getAccount())) {
                return false;
            }
            // A working order with no pending action that has been placed can be duplicated.
            // Otherwise a care order still qualifies while its state is not FILLED, CANCELED,
            // EXPIRED or REJECTED and its account reference is a care account; anything else falls
            // to the final false.
            boolean isWorking = OrderStatusHelper.isWorking(order);
            boolean pendingAction = OrderStatusHelper.isPending(order);
            boolean unplaced = OrderStatusHelper.isUnplaced(order);
            if (isWorking && !pendingAction && !unplaced) {
                return true;
            }
            if (OrderStatusHelper.isCareOrder(order)) {
                final OrderStatus state = order.getState();
                if (state != OrderStatus.FILLED && state != OrderStatus.CANCELED && state != OrderStatus.EXPIRED && state != OrderStatus.REJECTED) {
                    AccountDescription carecct = order.getAccountRef();
                    if (carecct != null && carecct.isCare()) {
                        return true;
                    }
                }
            }
        } else if (action == OrderAction.ADD_EXECUTION_ORDER) {
            // Adding an execution order and accepting or rejecting a care order depend on the
            // order's state alone.
            return OrderStatusHelper.isAutoAdjustable(order);
        } else if (action == OrderAction.ACCEPT_CARE_ORDER || action == OrderAction.REJECT_CARE_ORDER) {
            return OrderStatusHelper.isPendingNewAuto(order);
        }
        // Any action not named above is refused for a single order, as are PARK_ORDER and
        // DUPLICATE when their inner tests fail.
        return false;
    }

    /**
     * return true if a host order collection action is allowed
     * @param action the action; as per OrderAction
     * @param list the list of host orders; can't be null
     * @return boolean
     */
    private boolean isCollectionActionAllowed(OrderAction action, ObjectListView list) {
        if (isReleased2()) {
            return false;
        }
        else if (action == OrderAction.CROSS) {
            // Crossing needs exactly two orders: it is allowed when they form a matching pair or
            // are both accepted, and otherwise when BwsSettings finds the first and last within
            // tolerance. Any Throwable from these checks answers false, as does a list of any
            // other size.
            if (list.size() == 2) {
                try {
                    CVSOrder order1 = null, order2 = null;
                    // Depending on the list type, get the orders
                    if (list.get(0) instanceof CVSOrder && list.get(1) instanceof CVSOrder) {
                        order1 = (CVSOrder) list.get(0);
                        order2 = (CVSOrder) list.get(1);
                    }
                    boolean isMatchingPair = OrderStatusHelper.isMatchingPair(order1, order2) || (order1.isAccepted() && order2.isAccepted());
                    return (isMatchingPair) ? true : BwsSettings.getInstance().isWithinTolerance((CVSOrder)list.first(), (CVSOrder)list.last());
                }
                catch (Throwable ex) {
                    return false;
                }
            }
            return false;
        } else if (action != OrderAction.NET_SUMMARY &&
                action != OrderAction.OFFSET && action != OrderAction.REVERSE && action != OrderAction.ADD_TO_POSITION && action != OrderAction.ROLLOVER_MENU) {

            // With this provisioning feature present, exercise-and-offset needs at least two
            // entries, each an order entry whose price is parsed and not yet exercised or offset
            // by exercise. ContractDetails prices count as option records and ComContract prices
            // as delivery records; exactly one option and at least one delivery are required.
            // Example: one option and two deliveries count 1 and 2 and give true, while two
            // options stop at the second with false. Without the feature, this action uses the
            // any-member rule below.
            if (action == OrderAction.EXERCISE_OPTION_AND_OFFSET && Provisioning.getInstance().hasFeature(-9223372036854775680L) ) {
               if (list.size() <= 1) {
                   return false;
               }
                int optionRecords = 0, deliveryRecords = 0;
                for (int i = 0; i < list.size() && list.size() > 1; i++) {
                    Object obj = list.get(i);
                    if (!(obj instanceof OrderEntry)) {
                        return false;
                    }
                    OrderEntry orderEntry = (OrderEntry) obj;
                    if (orderEntry == null || orderEntry.getPrice() == null ||
                            orderEntry.hasParseFailed() ||
                            orderEntry.isExercised() || orderEntry.isOffsetByExercise()) {
                        return false;
                    }
                    if (orderEntry.getPrice() instanceof ContractDetails) optionRecords++;
                    else if (orderEntry.getPrice() instanceof ComContract) deliveryRecords++;
                    if (optionRecords > 1) {    // at most one option record is allowed
                        return false;
                    }
                }
                return deliveryRecords > 0 && optionRecords == 1;
            }

            // Actions other than the five position actions are allowed for the list when any
            // member allows them; an empty list gives false.
            for (Object obj : list) {
                if (isPermitted(action, obj)) {
                    return true;
                }
            }
            return false;
        } else {
            // The five position actions need every member to allow them, so one refused position
            // refuses the list, and an empty list gives true.
            for (OrderEntry pos : (Iterable<OrderEntry>)list) {
                if (!isPermitted(action, pos)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Maps each contingency-creating action to the order type it creates, and any other action to
     * null; isPermitted relies on that null to tell contingency creation from all other actions.
     * toContingencyAction reverses each of these 29 mappings, so a pair added here needs its
     * mirror there. The names do not always match: ATTACH_BRACKET_EXIT_CONTINGENCY maps to
     * OCO_TIMED_BRACKET_EXIT.
     */
    public static OrderType toContingencyType(OrderAction action) {
        if (action == OrderAction.NEW_LIMIT_CONTINGENCY) {
            return OrderType.LIMIT;
        } else if (action == OrderAction.NEW_SYNTHETIC_STOP_CONTINGENCY) {
            return OrderType.SYNTHETIC_STOP_ENTRY;
        } else if (action == OrderAction.NEW_SYNTHETIC_MIT_CONTINGENCY) {
            return OrderType.SYNTHETIC_MIT_ENTRY;
        } else if (action == OrderAction.NEW_SCALE_IN_CONTINGENCY) {
            return OrderType.SCALE_IN;
        } else if (action == OrderAction.NEW_TRAILING_LIMIT_CONTINGENCY) {
            return OrderType.TRAILING_LIMIT;
        } else if (action == OrderAction.NEW_TRAILING_STOP_CONTINGENCY) {
            return OrderType.TRAILING_STOP;
        } else if (action == OrderAction.NEW_AUTO_BEST_BID_CONTINGENCY) {
            return OrderType.AUTO_BEST_BID;
        } else if (action == OrderAction.NEW_AUTO_BEST_ASK_CONTINGENCY) {
            return OrderType.AUTO_BEST_ASK;
        } else if (action == OrderAction.NEW_TIMED_ENTRY_CONTINGENCY) {
            return OrderType.TIMED_ENTRY;
        } else if (action == OrderAction.NEW_ICEBERG_CONTINGENCY) {
            return OrderType.ICEBERG;
        } else if (action == OrderAction.NEW_VARIABLE_ICEBERG_CONTINGENCY) {
            return OrderType.VARIABLE_ICEBERG;
        } else if (action == OrderAction.NEW_RANDOM_ICEBERG_CONTINGENCY) {
            return OrderType.RANDOM_ICEBERG;
        } else if (action == OrderAction.NEW_SPREAD_LEGGER_CONTINGENCY) {
            return OrderType.SPREAD_LEGGER;
        } else if (action == OrderAction.NEW_OCO_STOP_LOSS_OR_PROFITABLE_EXIT_CONTINGENCY) {
            return OrderType.NEW_OCO_STOP_LOSS_OR_PROFITABLE;
        } else if (action == OrderAction.NEW_TIME_WEIGHTED_AVERAGE_PRICE_CONTINGENCY) {
            return OrderType.TIME_WEIGHTED_AVERAGE_PRICE;
        } else if (action == OrderAction.NEW_VOLUME_WEIGHTED_AVERAGE_PRICE_CONTINGENCY) {
            return OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE;
        } else if (action == OrderAction.ATTACH_STOP_LOSS_EXIT_CONTINGENCY) {
            return OrderType.STOP_LOSS_EXIT;
        } else if (action == OrderAction.ATTACH_TRAILING_STOP_EXIT_CONTINGENCY) {
            return OrderType.TRAILING_STOP_EXIT;
        } else if (action == OrderAction.ATTACH_PROFITABLE_EXIT_CONTINGENCY) {
            return OrderType.PROFITABLE_EXIT;
        } else if (action == OrderAction.ATTACH_OCO_STOP_LOSS_OR_PROFITABLE_EXIT_CONTINGENCY) {
            return OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT;
        } else if (action == OrderAction.ATTACH_OCO_TRAILING_STOP_OR_PROFITABLE_EXIT_CONTINGENCY) {
            return OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT;
        } else if (action == OrderAction.ATTACH_OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT_CONTINGENCY) {
            return OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT;
        } else if (action == OrderAction.ATTACH_OCO_SPLIT_BRACKET_EXIT_CONTINGENCY) {
            return OrderType.OCO_SPLIT_BRACKET_EXIT;
        } else if (action == OrderAction.ATTACH_TIMED_EXIT_CONTINGENCY) {
            return OrderType.TIMED_EXIT;
        } else if (action == OrderAction.ATTACH_BRACKET_EXIT_CONTINGENCY) {
            return OrderType.OCO_TIMED_BRACKET_EXIT;
        } else if (action == OrderAction.ATTACH_SYNTHETIC_STOP_EXIT_CONTINGENCY) {
            return OrderType.SYNTHETIC_STOP_EXIT;
        } else if (action == OrderAction.ATTACH_SYNTHETIC_MIT_EXIT_CONTINGENCY) {
            return OrderType.SYNTHETIC_MIT_EXIT;
        } else if (action == OrderAction.ATTACH_SCALE_OUT_CONTINGENCY) {
            return OrderType.SCALE_OUT;
        } else if (action == OrderAction.SYNTHESIZE_OCO) {
            return OrderType.OCO;
        } else {
            return null;
        }
    }

    /**
     * Returns the action that creates a contingency of the given type, or null for any other type,
     * including null.
     */
    public static OrderAction toContingencyAction(OrderType ot) {
        if (ot == OrderType.LIMIT) {
            return OrderAction.NEW_LIMIT_CONTINGENCY;
        } else if (ot == OrderType.SYNTHETIC_STOP_ENTRY) {
            return OrderAction.NEW_SYNTHETIC_STOP_CONTINGENCY;
        } else if (ot == OrderType.SYNTHETIC_MIT_ENTRY) {
            return OrderAction.NEW_SYNTHETIC_MIT_CONTINGENCY;
        } else if (ot == OrderType.SCALE_IN) {
            return OrderAction.NEW_SCALE_IN_CONTINGENCY;
        } else if (ot == OrderType.TRAILING_LIMIT) {
            return OrderAction.NEW_TRAILING_LIMIT_CONTINGENCY;
        } else if (ot == OrderType.TRAILING_STOP) {
            return OrderAction.NEW_TRAILING_STOP_CONTINGENCY;
        } else if (ot == OrderType.AUTO_BEST_BID) {
            return OrderAction.NEW_AUTO_BEST_BID_CONTINGENCY;
        } else if (ot == OrderType.AUTO_BEST_ASK) {
            return OrderAction.NEW_AUTO_BEST_ASK_CONTINGENCY;
        } else if (ot == OrderType.TIMED_ENTRY) {
            return OrderAction.NEW_TIMED_ENTRY_CONTINGENCY;
        } else if (ot == OrderType.ICEBERG) {
            return OrderAction.NEW_ICEBERG_CONTINGENCY;
        } else if (ot == OrderType.VARIABLE_ICEBERG) {
            return OrderAction.NEW_VARIABLE_ICEBERG_CONTINGENCY;
        } else if (ot == OrderType.RANDOM_ICEBERG) {
            return OrderAction.NEW_RANDOM_ICEBERG_CONTINGENCY;
        } else if (ot == OrderType.SPREAD_LEGGER) {
            return OrderAction.NEW_SPREAD_LEGGER_CONTINGENCY;
        } else if (ot == OrderType.NEW_OCO_STOP_LOSS_OR_PROFITABLE) {
            return OrderAction.NEW_OCO_STOP_LOSS_OR_PROFITABLE_EXIT_CONTINGENCY;
        } else if (ot == OrderType.TIME_WEIGHTED_AVERAGE_PRICE) {
            return OrderAction.NEW_TIME_WEIGHTED_AVERAGE_PRICE_CONTINGENCY;
        } else if (ot == OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE) {
            return OrderAction.NEW_VOLUME_WEIGHTED_AVERAGE_PRICE_CONTINGENCY;
        } else if (ot == OrderType.STOP_LOSS_EXIT) {
            return OrderAction.ATTACH_STOP_LOSS_EXIT_CONTINGENCY;
        } else if (ot == OrderType.TRAILING_STOP_EXIT) {
            return OrderAction.ATTACH_TRAILING_STOP_EXIT_CONTINGENCY;
        } else if (ot == OrderType.PROFITABLE_EXIT) {
            return OrderAction.ATTACH_PROFITABLE_EXIT_CONTINGENCY;
        } else if (ot == OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT) {
            return OrderAction.ATTACH_OCO_STOP_LOSS_OR_PROFITABLE_EXIT_CONTINGENCY;
        } else if (ot == OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT) {
            return OrderAction.ATTACH_OCO_TRAILING_STOP_OR_PROFITABLE_EXIT_CONTINGENCY;
        } else if (ot == OrderType.OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT) {
            return OrderAction.ATTACH_OCO_TRAILING_STOP_OR_SPLIT_PROFITABLE_EXIT_CONTINGENCY;
        } else if (ot == OrderType.OCO_SPLIT_BRACKET_EXIT) {
            return OrderAction.ATTACH_OCO_SPLIT_BRACKET_EXIT_CONTINGENCY;
        } else if (ot == OrderType.TIMED_EXIT) {
            return OrderAction.ATTACH_TIMED_EXIT_CONTINGENCY;
        } else if (ot == OrderType.OCO_TIMED_BRACKET_EXIT) {
            return OrderAction.ATTACH_BRACKET_EXIT_CONTINGENCY;
        } else if (ot == OrderType.SYNTHETIC_STOP_EXIT) {
            return OrderAction.ATTACH_SYNTHETIC_STOP_EXIT_CONTINGENCY;
        } else if (ot == OrderType.SYNTHETIC_MIT_EXIT) {
            return OrderAction.ATTACH_SYNTHETIC_MIT_EXIT_CONTINGENCY;
        } else if (ot == OrderType.SCALE_OUT) {
            return OrderAction.ATTACH_SCALE_OUT_CONTINGENCY;
        } else if (ot == OrderType.OCO) {
            return OrderAction.SYNTHESIZE_OCO;
        } else {
            return null;
        }
    }
}
