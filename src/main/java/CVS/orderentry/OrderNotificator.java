/*
 * Collects order notifications handed in through addMessage and posts them to the owning
 * notificator in batches when the scheduled task runs. System and account events are grouped by
 * owner name, other non-INFO events by event type, and INFO events or holders without a leg wait
 * in a FIFO queue. execute drains the system groups, then the account groups, then the type
 * groups, then the queue. Each type group is split again into forced, own, filtered-other and
 * other batches by ownership and popup settings. One lock serializes grouping and draining, so
 * grouping a new message waits until a running drain ends.
 */
package CVS.orderentry;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.r.order.AccountSettings;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.EventType;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.CancelRejection;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;

/**
 * Groups queued order notifications and posts them to the notificator.
 */
class OrderNotificator extends ScheduledTask {
	/**
	 * Receives the displayed-messages call made for every incoming message and every posted
	 * notification.
	 */
	final OrderEntryNotificator popupHost;
	/**
	 * FIFO of PendingLegHolder entries, each posted alone with its own flag; it holds only INFO
	 * events and holders whose leg is null.
	 */
	private ObjectList queue = new ObjectList();
	/**
	 * Each map goes from a group key to an OrderList: the owner name for system and account
	 * events, and the event type's toString for the rest. A later event with the same key is
	 * appended to the existing list, so one drain posts them together.
	 */
	private Hashtable systemGroups = new Hashtable();
	private Hashtable accountGroups = new Hashtable();
	private Hashtable typeGroups = new Hashtable();
	/**
	 * Guards the queue and all three maps; addMessage, execute, pollMessage and takeGroup all
	 * synchronize on it.
	 */
	private Object lock = new Object();

    public OrderNotificator(OrderEntryNotificator owner) {
        super();
        Objects.requireNonNull(owner);
        this.popupHost = owner;
    }

	/**
	 * Sorts one incoming holder into a group or the queue. For example, two ORDER_REJECTED events
	 * that arrive before the task runs share one typeGroups key and are examined in a single
	 * drain.
	 */
	public void addMessage(PendingLegHolder input) {
		OrderList batch = new OrderList();
		batch.add(input.leg);
		
		// Called with a one-element list before any filtering and outside the lock, so it also
		// runs for messages that the checks below drop; the batch variable is then reused for the
		// group list.
		popupHost.notifyMessagesDisplayed(batch);

		synchronized (lock) {
            PositionWrapper args = input.leg;
            if (args != null) {
                if (args.getEventType() == EventType.SYSTEM) {
                    AccountSettings settings = args.getSettings();
                    if (settings != null) {
                        // Risk-style notifications are dropped only when the "Show Risk
                        // Notifications" setting exists and is false, and a missing value lets
                        // them through. The whole check is skipped when the leg has no settings.
                        if (OrderEntryUtilities.shouldIgnoreNotification(settings.getMode())) {
                            Object enabled = OrderEntrySettings.getInstance().getValue("Show Risk Notifications");
                            if (enabled != null && !((Boolean)enabled).booleanValue()) {
                                return;
                            }
                        }
                    }
                    // Groups by owner, falling back to the settings' full name, or to an empty
                    // string when there are no settings, so every such event shares one group.
                    String title = args.getOwner();
                    if (title == null) {
                        title = settings != null ? settings.getFullName() : "";
                    }
                    batch = (OrderList)this.systemGroups.get(title);
                    if (batch == null) {
                        batch = new OrderList();
                    }
                    batch.add(args);
                    this.systemGroups.put(title, batch);
                } else if (args.getEventType() == EventType.ACCOUNT) {
                    // Account events are keyed the same way as system events: the owner first,
                    // then the settings' full name.
                    String title = args.getOwner();
                    if (title == null) {
                        title = args.getSettings().getFullName();
                    }
                    batch = (OrderList)this.accountGroups.get(title);
                    if (batch == null) {
                        batch = new OrderList();
                    }
                    batch.add(args);
                    this.accountGroups.put(title, batch);
                } else if (args.getEventType() != EventType.INFO) {
                    if (args.getPayload() instanceof CVSOrder) {
                        CVSOrder order = (CVSOrder) args.getPayload();
                        if (OrderEntryUtilities.isHodLodOrQorMoc(order.getExchange(), order.getAccount())) {
                            return;
                        }
                    }
                    if (OrderEntryUtilities.shouldIgnoreNotification(args.getPayload())) {
                        return;
                    }
                    batch = (OrderList)this.typeGroups.get(args.getEventType().toString());
                    if (batch == null) {
                        batch = new OrderList();
                    }
                    batch.add(args);
                    this.typeGroups.put(args.getEventType().toString(), batch);
                } else {
                    // INFO events skip grouping and are posted one by one, with the holder's flag,
                    // after all groups.
                    this.queue.add(input);
                }
            } else {
                // A holder without a leg is queued too; execute then posts it with a null display
                // string and a list holding that null leg.
                this.queue.add(input);
            }
		}
	}

	@Override
	public void execute() {
        // The whole drain runs under the lock; takeGroup and pollMessage take the same lock again,
        // which a Java monitor allows for the thread that already holds it.
        synchronized (lock) {
            
            // show system messages first
            OrderList events;
            // Takes groups one at a time until the map is empty; the order among groups follows
            // Hashtable key enumeration, which is unspecified.
            do {
                events = takeGroup(systemGroups);
                if (events != null) {
                    String source = events.getSymbolSummary();
                    String display = source;
                    // System and account batches use the settings font at size 10 and are posted
                    // with the flag false.
                    Font font = FontFactory.deriveFontBySize(OrderEntrySettings.getInstance().getFont(), 10f);
                    popupHost.postNotification(source, events, display, false, font);
                }
            } while(events != null);
            
            // show account messages now
            do {
                events = takeGroup(accountGroups);
                if (events != null) {
                    String source = events.getSymbolSummary();
                    String display = source;
                    Font font = FontFactory.deriveFontBySize(OrderEntrySettings.getInstance().getFont(), 10f);
                    popupHost.postNotification(source, events, display, false, font);
                }
            } while(events != null);
            
            // Each type group is split event by event into four batches, and each non-empty batch
            // becomes its own notification.
            do {
                events = takeGroup(typeGroups);
                if (events != null) {
                    try {
                        boolean myOrdersOnly = false;
                        
                        OrderEntrySettings settings = OrderEntrySettings.getInstance();
                        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
                        // The three force flags default to true and change only when the matching
                        // setting holds a Boolean.
                        boolean forceRejectPopup = true;
                        boolean forceUnsolicitedPopup = true;
                        boolean forceCancelRejectPopup = true;
                        
                        // myOrdersOnly becomes true only when this setting is explicitly false; a
                        // missing value leaves it false.
                        Boolean b = (Boolean)settings.getValue("Allow trading while notification box is visible");
                        if (b == null || b.booleanValue())
                            myOrdersOnly = false;
                        else
                            myOrdersOnly = true;
                        
                        if (settings != null) {
                            font = settings.getFont();
                            Object value = settings.getValue("Force popup alerts for Shared Order Book reject messages");
                            if (value instanceof Boolean) {
                                forceRejectPopup = ((Boolean)value).booleanValue();
                            }
                            value = settings.getValue("Force popup alerts for Shared Order Book unsolicited cancel messages");
                            if (value instanceof Boolean) {
                                forceUnsolicitedPopup = ((Boolean)value).booleanValue();
                            }
                            value = settings.getValue("Force popup alerts for Shared Order Book cancel reject messages");
                            if (value instanceof Boolean) {
                                forceCancelRejectPopup = ((Boolean)value).booleanValue();
                            }
                        }
                        int count = events.size();
                        if (count > 0) {
                            OrderList forcedMessages = new OrderList();
                            OrderList myMessages = new OrderList();
                            OrderList otherMessages = new OrderList();
                            OrderList otherMessagesFiltered = new OrderList();
                            for (int i=0; i<count; i++) {
                                PositionWrapper arg = events.get(i);
                                if (arg != null) {
                                    Object payload = arg.getPayload();
                                    
                                    // The order behind the event comes straight from a CVSOrder
                                    // payload or from placed or replaced info. Any other payload
                                    // leaves it null, and such an event that is not an error,
                                    // cancel reject or fill goes to the own batch.
                                    CVSOrder cvsOrder = null;
                                    if (payload instanceof CVSOrder) {
                                        cvsOrder = (CVSOrder)payload;
                                    } else if (payload instanceof OrderPlacedInfo) {
                                        cvsOrder = ((OrderPlacedInfo)payload).getOrder();
                                    } else if (payload instanceof OrderReplacedInfo) {
                                        cvsOrder = ((OrderReplacedInfo)payload).getOrder();
                                    }

                                    // Error statuses are forced for every source, before ownership
                                    // is looked at.
                                    if (OrderEntryUtilities.isErrorStatus(arg.getEventType()))
                                        forcedMessages.add(arg);
                                    else if (arg.getEventType() == EventType.CANCEL_ORDER_REJECT) {
                                        // Cancel Reject
                                        if (payload instanceof CancelRejection) {
                                            // A cancel reject is forced when it matches this
                                            // client or when forcing is on; otherwise the client
                                            // id decides between the filtered and other batches. A
                                            // cancel reject whose payload is not a CancelRejection
                                            // lands in no batch and is not posted.
                                            CancelRejection reject = (CancelRejection)payload;
                                            boolean myOrder = reject.getMatchesClient();
                                            boolean isFilteredAccount=false;
                                            if(!myOrder){
                                                isFilteredAccount = settings.isAccountFiltered(reject.getClientId());
                                            }
                                            
                                            if(myOrder)
                                                forcedMessages.add(arg);
                                            else if(forceCancelRejectPopup)
                                                forcedMessages.add(arg);
                                            else if(isFilteredAccount)
                                                otherMessagesFiltered.add(arg);
                                            else
                                                otherMessages.add(arg);
                                        } 
                                    } else if (cvsOrder != null) {
                                        // Ownership comes from checkEnteredByFirm, and only orders
                                        // that are not owned are checked against the account
                                        // filter by their ENTERED_BY tag.
                                        boolean myOrder = cvsOrder.checkEnteredByFirm();
                                        boolean isFilteredAccount = false;
                                        if (!myOrder) {
                                            isFilteredAccount = settings.isAccountFiltered(cvsOrder.getTag(OrderLinkType.ENTERED_BY));
                                        }
                                        
                                        EventType eventType = arg.getEventType();

                                        // For rejects, declines, unsolicited cancels and pending
                                        // care orders, own events are forced unless myOrdersOnly
                                        // is set, in which case they join the own batch. Events
                                        // from others are forced when the matching flag is on, and
                                        // pending care orders from others are always forced.
                                        // Example: a declined order that is not owned, with
                                        // forceRejectPopup false and a filtered tag, ends in
                                        // otherMessagesFiltered.
                                        if (EventType.ORDER_REJECTED == eventType
                                                || EventType.ORDER_OPPOSITE_DECLINED == eventType
                                                || EventType.UNSOLICITED_CANCEL == eventType
                                                || EventType.PENDING_CARE_ORDER == eventType) {
                                            if (myOrder) {
                                                if(myOrdersOnly) {
                                                    myMessages.add(arg);
                                                } else {
                                                forcedMessages.add(arg);
                                                }
                                            } else if(forceRejectPopup && (EventType.ORDER_REJECTED == eventType || EventType.ORDER_OPPOSITE_DECLINED == eventType)) {
                                                forcedMessages.add(arg);
                                            } else if(forceUnsolicitedPopup && EventType.UNSOLICITED_CANCEL == eventType) {
                                                forcedMessages.add(arg);
                                            } else if( EventType.PENDING_CARE_ORDER == eventType) {
                                                forcedMessages.add(arg);
                                            } else if(isFilteredAccount) {
                                                otherMessagesFiltered.add(arg);
                                            } else {
                                                otherMessages.add(arg);
                                            }
                                        } else if (myOrder) {
                                            // Other event types that carry an order are never
                                            // forced: they go to the own batch, then the filtered
                                            // batch, then the other batch.
                                            myMessages.add(arg);
                                        } else if (isFilteredAccount) {
                                            otherMessagesFiltered.add(arg);
                                        } else {
                                            otherMessages.add(arg);
                                        }
                                    } else if (payload instanceof FilledOrder) {
                                        // Fills decide ownership by tag match, and fills that are
                                        // not owned are checked against the filter by their order
                                        // tag.
                                        FilledOrder filledOrder = (FilledOrder)arg.getPayload();
                                        boolean myOrder = filledOrder.isOrderTagMatch();
                                        boolean isFilteredAccount = false;
                                        if (!myOrder) {
                                            isFilteredAccount = settings.isAccountFiltered(filledOrder.getOrderTag());
                                        }
                                        
                                        if (myOrder)
                                            myMessages.add(arg);
                                        else if (isFilteredAccount)
                                            otherMessagesFiltered.add(arg);
                                        else
                                            otherMessages.add(arg);
                                    } else
                                        myMessages.add(arg);
                                }
                            }
                            // Batches are posted in a fixed order: forced with the flag true
                            // first, then own, filtered-other and other with the flag false, all
                            // in the settings font.
                            if (forcedMessages != null && forcedMessages.size() > 0) {
                                String source = forcedMessages.getSymbolSummary();
                                String display = source;
                                popupHost.postNotification(source, forcedMessages, display, true, font);
                            }
                            if (myMessages != null && myMessages.size() > 0) {
                                String source = myMessages.getSymbolSummary();
                                String display = source;
                                popupHost.postNotification(source, myMessages, display, false, font);
                            }
                            if (otherMessagesFiltered != null && otherMessagesFiltered.size() > 0) {
                                String source = otherMessagesFiltered.getSymbolSummary();
                                String display = source;
                                popupHost.postNotification(source, otherMessagesFiltered, display, false, font);
                            }
                            if (otherMessages != null && otherMessages.size() > 0) {
                                String source = otherMessages.getSymbolSummary();
                                String display = source;
                                popupHost.postNotification(source, otherMessages, display, false, font);
                            }
                        }
                    } catch (Exception ex) {
                        // A failure is reported and the loop moves on to the next group. takeGroup
                        // has already removed the failing group, so its events are not posted
                        // again, and batches posted before the failure stay posted.
                        ErrorReporter.report(
                            ex, 
                            getClass(),
                            "CVSOrderEntryNotificator.ShowNotificationsTask.execute - process messages set for forcePopup and message by me/others");
                    }
                }
            } while(events != null);

            // show the remaining queued messages one by one
            PendingLegHolder item;
            // Queued holders are posted last in FIFO order, each alone, with the owner as both
            // source and tooltip, the holder's own flag and the full-size settings font.
            do {
                item = pollMessage();
                if (item != null) {
                    OrderList source = new OrderList();
                    source.add(item.leg);
                    String display = item.leg != null ? item.leg.getOwner() : null;
                    String tooltip = display;
                    Font font = OrderEntrySettings.getInstance().getFont();
                    popupHost.postNotification(display, source, tooltip, item.flag, font);
                }
            } while(item != null);
        }
    }

	/**
	 * Removes and returns the oldest queued holder, or null when the queue is empty, which ends
	 * the last loop in execute.
	 */
	protected PendingLegHolder pollMessage() {
		synchronized (lock) {
			if (queue.size() > 0) {
                PendingLegHolder result = (PendingLegHolder)this.queue.get(0);
				queue.removeRange(0, 1);
				return result;
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Removes and returns the group under the first key the enumeration yields, or null for an
	 * empty map. Removing a group before it is posted means each group is handed out only once.
	 */
	protected OrderList takeGroup(Hashtable groups) {
		synchronized (lock) {
            Enumeration keys = groups.keys();
            if (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                OrderList result = (OrderList)groups.get(key);
                groups.remove(key);
                return result;
            } else
            	return null;
		}
	}
	
}
