/*
 * Links two or more entries in a one-cancels-other relation, where each entry is either a plain
 * order id or the id of a child contingency whose order is not yet placed. Order updates reach
 * onOrder, which follows replacements, turns a completed child contingency into the order it
 * produced, deletes this contingency when a member fails, and on any fill deletes the other child
 * contingencies and cancels the other orders. getPendingOrder, onDone and checkExpired re-evaluate
 * the entries on demand, looking orders up in the account field. register and unregister mark and
 * clear only the plain-order entries.
 */
package CVS.contingency;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.quotes.QuoteModel;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.CacheServices;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.util.Timestamps;

/**
 * Order Contingency - One Cancels Other (OCO)
 */
class OcoContingency extends OrderContingency {

  /**
   * Account used for the order lookups and cancels in this class; set by the two-order constructor
   * or through setAttribute.
   */
  private MessageView account;
  private Contract contract;
  // pairs of (id, true for a contingency id / false for an order id)
  private ObjectList entries;

  public OcoContingency() {
    super(OrderType.OCO);
  }



  /**
   * Builds the pair from two orders; an unplaced order is stored by its contingency tag and a
   * placed one by its own id, and the first order supplies the account and contract.
   */
  public OcoContingency(CVSOrder order1, CVSOrder order2) {
    super(OrderType.OCO);
    entries.add(toEntry(order1));
    entries.add(toEntry(order2));
    account = order1.getAccount();
    contract = order1.getContract();
  }

  @Override
  public void release() {
    // Returns early once released, so entries is released only once.
    if(isReleased2())
      return;
    entries.release();
    super.release();
  }

  @Override
  protected void initialize() {
    super.initialize();
    entries = new ObjectList();
  }

  @Override
  public boolean matches(ExecutionEvent event) {
    return event == ExecutionEvent.ORDER_UPDATE;
  }

  @Override
  protected void onOrder(CVSOrder order) {
    boolean markAll = false;
    // Contingency entries are checked by their status and their relation to the incoming order;
    // order entries are matched by id.
    for (int i = 0; i < entries.size(); i++) {
      Pair2<String, Boolean> entry = (Pair2<String, Boolean>) entries.get(i);
      String key = entry.getKey();
      if (key != null) {
        boolean contingency = entry.getValue();
        if (contingency) {
          OrderContingency c = findContingency(key);
          if(c != null) {
            // A fully filled child triggers canceling the others, while a deleted child deletes
            // this contingency and returns before any cancel.
            if(c.getStatus() == OrderState2.COMPLETE_FILLED) {          
              markAll = true;
            }
            if(c.getStatus() == OrderState2.DELETED) {
              setStatus(OrderState2.DELETED, "contingency #" + c.getContingencyId() + " was deleted");
              return;
            }
            if(c.orderRelation(order) != ContingencyRole.NONE) {
              ContingencyLog.logEvent(this, c.orderRelation(order) + " for contingency " + c + " : " + order);
              // Once the child contingency is COMPLETED, its entry is replaced by the incoming
              // order's id flagged false, so later updates match it as a plain order, e.g. ("7",
              // true) becomes ("15", false).
              if(c.getStatus() == OrderState2.COMPLETED) {
                String orderId = order.getThisOrderId();
                entries.set(new Pair2<String, Boolean>(orderId, false), i);
              } 
              if(OrderStatusHelper.isFilledOrPartiallyFilled(order)) {
                markAll = true;
              }
              // These deletions do not return, so later entries are still processed and a fill
              // seen earlier still cancels the others.
              if(order.getState()== OrderStatus.REJECTED) {
                setStatus(OrderState2.DELETED, "rejected order #" + order.getThisOrderId() + " from contingency #" + c.getContingencyId());
              }
              if(OrderStatusHelper.isCanceledNotReplaced(order)) {
                setStatus(OrderState2.DELETED, "canceled order #" + order.getThisOrderId() + " from contingency #" + c.getContingencyId());
              }
              if(OrderStatusHelper.isExpired(order)) {
                setStatus(OrderState2.DELETED, "expired order #" + order.getThisOrderId() + " from contingency #" + c.getContingencyId());
              }
            }
          }
        } else {
          // When the update replaced a stored order (its cancelled-order tag equals the key), the
          // entry takes the new order id and keeps its false flag.
          if (SwingUtils2.equalsNullSafe(key, order.getTag(OrderLinkType.CANCELLED_ORDER))) {
            key = order.getThisOrderId();
            entries.set(new Pair2<String, Boolean>(key, contingency), i);
          }

          if (SwingUtils2.equalsNullSafe(key, order.getThisOrderId())) {
            ContingencyLog.logEvent(this, order.describe());

            // A rejected, canceled-not-replaced or expired member deletes this contingency and
            // returns before any sibling is canceled.
            if (order.getState()== OrderStatus.REJECTED) {
              setStatus(OrderState2.DELETED, "order rejected #" + order.getThisOrderId());
              return;
            }

            if (OrderStatusHelper.isCanceledNotReplaced(order)) {
              setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " was canceled");
              return;
            }

            if (OrderStatusHelper.isExpired(order)) {
              setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " is expired");
              return;
            }

            if (OrderStatusHelper.isFilledOrPartiallyFilled(order)) {
              markAll = true;
            }
            applyOrderTypes(order);

          }
        }
      }
    }
    
    // Deletes each child contingency that is neither filled nor deleted and cancels each order
    // that is not filled or partially filled, so the filled order itself is skipped;
    // getPendingOrder then runs so a fully filled order can move this contingency to
    // COMPLETE_FILLED.
    if (markAll) {
      for (int i = 0; i < entries.size(); i++) {
        Pair2<String, Boolean> entry = (Pair2<String, Boolean>) entries.get(i);
        String key = entry.getKey();
        boolean contingency = entry.getValue();
        if (contingency) {
          OrderContingency c = findContingency(key);
          if(c != null && !OrderState2.isFilled(c.getStatus()) && c.getStatus() != OrderState2.DELETED) {
            c.setStatus(OrderState2.DELETED, "other filled (oco)");
          }
        } else {
          CVSOrder thatOrder = findOrder(account, key);
          if (!OrderStatusHelper.isFilledOrPartiallyFilled(thatOrder)){
            cancelById(account, key, "other filled (oco)");
          }
        }
      }
      getPendingOrder();
    }

  }

  @Override
  public ContingencyRole updateRelation(OrderEntry orderEntry) {
    return ContingencyRole.NONE;
  }

  @Override
  public ContingencyRole orderRelation(CVSOrder order) {
    // check linked list for this order id:

    for (int i = 0; i < entries.size(); i++) {
      Pair2<String, Boolean> entry = (Pair2<String, Boolean>) entries.get(i);
      String key = entry.getKey();
      boolean contingency = entry.getValue();
      if (contingency) {
        if(SwingUtils2.equalsNullSafe(key, order.getTag(OrderLinkType.CONTINGENCY))) {
          return ContingencyRole.OCO;
        }
      } else {
        if (SwingUtils2.equalsNullSafe(key, order.getTag(OrderLinkType.THIS_ORDER))) {
          return ContingencyRole.OCO;
        }
      }
    }

    return ContingencyRole.NONE;
  }

  @Override
  public ContingencyRole contingencyRelation(OrderContingency contingency) {
    return ContingencyRole.NONE;
  }

  @Override
  public Label2 getPendingOrder() {
    // Keeps the base label and only adds a fallback; entries are scanned only while the status is
    // NEW, and the first entry in list order with a final state decides.
    Label2 label = super.getPendingOrder();

    if (getStatus() != OrderState2.NEW) {
      return label;
    }

    boolean changed = false;
    // check if any order is rejected, deleted, etc - to mark this contingency as completed
    for (int i = 0; i < entries.size(); i++) {
      Pair2<String, Boolean> entry = (Pair2<String, Boolean>) entries.get(i);
      String key = entry.getKey();
      boolean contingency = entry.getValue();
      if (contingency) {
        
        // A child that can't be found is skipped; a deleted child deletes this contingency and a
        // fully filled child completes it.
        OrderContingency childC = findContingency(key);
        if(childC == null) {
          continue;
        }
        
        if (childC.getStatus() == OrderState2.DELETED) {
          setStatus(OrderState2.DELETED, "validate");
          if (label == null) {
            label = new Label2("Contingency #" + key + " was deleted");
          }
          return label;
        } else if (childC.getStatus() == OrderState2.COMPLETE_FILLED) {
          setStatus(OrderState2.COMPLETE_FILLED, "validate");
          if (label == null) {
            label = new Label2("Contingency #" + key + " was filled");
          }
          return label;
        }
      } else {
        // Orders missing from the account are skipped, just like unknown children.
        CVSOrder o = findOrder(account, key);
        if (o == null) {
          continue;
        }
  
        if (OrderStatusHelper.isCanceledNotReplaced(o)) {
          setStatus(OrderState2.DELETED, "validate");
          if (label == null) {
            label = new Label2("Order was canceled");
          }
          return label;
        } else if (OrderStatusHelper.isExpired(o)) {
          setStatus(OrderState2.DELETED, "validate");
          if (label == null) {
            label = new Label2("Order is expired");
          }
          return label;
        } else if (OrderStatusHelper.isRejected(o)) {
          setStatus(OrderState2.DELETED, "validate - rejected");
          if (label == null) {
            label = new Label2("Order was rejected");
          }
          return label;
        } else if (o.getState() == OrderStatus.FILLED) {
          setStatus(OrderState2.COMPLETE_FILLED, "validate");
          if (label == null) {
            label = new Label2("Order was filled");
          }
          return label;
        } else {
          // Records whether any order's marking changed, so notifyOrderChange runs at most once
          // after the loop.
          if(markOrderIfNeeded(o)) {
            changed = true;
          }
        }
      }      
    }

    if (changed) {
      notifyOrderChange();
    }

    return label;
  }

  @Override
  public void onDone() {
    // Marks each plain-order entry fetched with getOrderNoWait; any Throwable is reported to
    // ErrorReporter and not rethrown.
    try {
      boolean statusChanged = false;
      for (int i = 0; i < entries.size(); i++) {
        Pair2<String, Boolean> entry = (Pair2<String, Boolean>) entries.get(i);
        String key = entry.getKey();
        boolean contingency = entry.getValue();
        if (!contingency) {
          CVSOrder o = getOrderNoWait(account, key);
          if (o == null) {
            continue;
          }
    
          if (markOrderIfNeeded(o)) {
            statusChanged = true;
          }
        }
  
        if (statusChanged) {
          notifyOrderChange();
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "OCOContingency - markAllOrders");
    }
  }

  @Override
  public ObjectListView getLinkedOrders() {
    return null;
  }

  @Override
  public ObjectListView getChildOrders() {
    // Gathers the related orders of each child contingency; returns null when no entry is a
    // contingency, and an empty view when child entries exist but none is found.
    ObjectList out = null;
    for (int i = 0; i < entries.size(); i++) {
      Pair2<String, Boolean> entry = (Pair2<String, Boolean>) entries.get(i);
      String key = entry.getKey();
      boolean contingency = entry.getValue();
      if(contingency) {
        if(out == null) {
          out = new ObjectList();
        }
        OrderContingency c = findContingency(key);
        if(c != null) {
          out.addAll(c.getRelatedOrders());
        }
      }
    }
    return out != null ? out.getView() : null;
  }

  @Override
  public ObjectListView getPendingChildren() {
    // Same shape as getChildOrders, but takes collectAllOrders from each child.
    ObjectList out = null;
    for (int i = 0; i < entries.size(); i++) {
      Pair2<String, Boolean> entry = (Pair2<String, Boolean>) entries.get(i);
      String key = entry.getKey();
      boolean contingency = entry.getValue();
      if(contingency) {
        if(out == null) {
          out = new ObjectList();
        }
        OrderContingency c = findContingency(key);
        if(c != null) {
          out.addAll(c.collectAllOrders());
        }
      }
    }
    return out != null ? out.getView() : null;
  }

  @Override
  public void register(CacheServices cache, String contingencyId) {
    // Registers with the base first and then applies order types only to plain-order entries;
    // unregister clears them before unregistering.
    super.register(cache, contingencyId);
    for (int i = 0; i < entries.size(); i++) {
      Pair2<String, Boolean> entry = (Pair2<String, Boolean>) entries.get(i);
      String key = entry.getKey();
      boolean contingency = entry.getValue();
      if(!contingency) {
        applyOrderTypes(findOrder(account, key));
      }
    }
  }

  @Override
  public void unregister(CacheServices cache, String contingencyId) {
    for (int i = 0; i < entries.size(); i++) {
      Pair2<String, Boolean> entry = (Pair2<String, Boolean>) entries.get(i);
      String key = entry.getKey();
      boolean contingency = entry.getValue();
      if(!contingency) {
        clearOrderTypes(findOrder(account, key));
      }
    }
    super.unregister(cache, contingencyId);    
  }

  @Override
  public String getTypeName() {
    // Prefixes each entry with C for a contingency or O for an order, e.g. "OCO between: C#7,
    // O#15".
    StringBuffer b = new StringBuffer();
    b.append("OCO between: ");
    for (int i = 0; i < entries.size(); i++) {
      if(i != 0)
        b.append(", ");
      
      Pair2<String, Boolean> entry = (Pair2<String, Boolean>) entries.get(i);
      String orderId = entry.getKey();
      boolean contingency = entry.getValue();
      b.append(contingency ? "C" : "O");
      b.append("#");
      b.append(orderId);
    }
    return b.toString();
  }

  @Override
  public Side getOrderType() {
    return null;
  }

  @Override
  public void applyUpdate(CVSOrder c, MultiLegOrder content, OrderEvent t) {
  }

  public void setEntries(ObjectListView e) {
    entries.clear();
    entries.addAll(e);
  }

  public ObjectListView getEntries() {
    return entries.getView();
  }

  @Override
  public int computeQuantity(boolean reverse, Side side, int quantity, boolean closeOnly) {
    // Returns 0 for any input; a close-only request deletes this contingency with reason "Reverse"
    // or "Flatten".
    if (closeOnly) {
      setStatus(OrderState2.DELETED, reverse ? "Reverse" : "Flatten");
    }
    return 0;
  }

  @Override
  public int getQuantityKind() {
    return 0;
  }

  @Override
  public void setAttribute(OrderType parent, OrderParameter attribute, Object value, boolean addToList) {
    // Account and contract are stored here; every other attribute goes to the base class.
    if (attribute == OrderParameter.ACCOUNT) {
      account = (MessageView) value;
    } else if (attribute == OrderParameter.CONTRACT) {
      contract = (Contract) value;
    } else {
      super.setAttribute(parent, attribute, value, addToList);
    }
  }

  @Override
  public Object getAttribute(OrderType parent, OrderParameter attribute) {
    if (attribute == OrderParameter.ACCOUNT) {
      return account;
    } else if (attribute == OrderParameter.CONTRACT) {
      return contract;
    } else {
      return super.getAttribute(parent, attribute);
    }
  }

  @Override
  public Contract getContract() {
    return contract;
  }

  @Override
  protected void setContract(Contract contract) {
    // Null-safe comparison, so market data is reset only when the contract really changes.
    boolean changed = !SwingUtils2.equalsNullSafe(contract, this.contract);
    this.contract = contract;
    if (changed) {
      marketData.reset();
    }
  }


  @Override
  public boolean checkExpired(QuoteModel quoteModel) {
    TimeInForce type = null;
    long lastGTDEpxiry = Long.MAX_VALUE;

    boolean allOrdersWorking = true;
    int count = 0;
    // Every entry is visited: a contingency entry counts as a member and forces DAY, and an order
    // that findOrder misses is fetched through OrderEntryAPI when an account is set.
    for (int i = 0; i < entries.size(); i++) {
      Pair2<String, Boolean> entry = (Pair2<String, Boolean>) entries.get(i);
      String key = entry.getKey();
      boolean contingency = entry.getValue();
      if (contingency) {
        type = TimeInForce.DAY;
        count++;
      } else {
        CVSOrder o = findOrder(getAccount(), key);
        if(o == null) {
          MessageView account = getAccount();
          if(account != null) {
            o = OrderEntryAPI.getInstance().getOrderEntry(account, account.getOrder(), key);
          }
        }
        // A missing or non-working order clears allOrdersWorking but does not stop the loop, so
        // count is the working orders plus the contingency entries.
        if (o == null || !OrderStatusHelper.isWorking(o)) {
          allOrdersWorking = false;
        } else {
          count++;
          // DAY outranks GTD and GTD outranks GTC, e.g. a GTC and a GTD order give GTD with the
          // GTD order's good-till as the expiry.
          if (o.getDuration() == TimeInForce.GTC && type != TimeInForce.DAY && type != TimeInForce.GTD) {
            type = o.getDuration();
          }
          if (o.getDuration() == TimeInForce.GTD && type != TimeInForce.DAY) {
            type = o.getDuration();
            lastGTDEpxiry = Math.min(lastGTDEpxiry, o.getGoodTill());
          }
          if (o.getDuration() == TimeInForce.DAY) {
            type = o.getDuration();
          }
        }
      }
    }

    if (type == null) {
      type = TimeInForce.DAY;
    }

    // Fewer than two counted members deletes this contingency, e.g. one child contingency plus a
    // canceled order gives count 1.
    if (count < 2) {
      setStatus(OrderState2.DELETED, "expired - orders count: " + count);
      return true;
    }

    // A GTC pair is deleted when some order was not working, e.g. two working GTC orders and a
    // canceled one give count 2 and are deleted.
    if (type == TimeInForce.GTC) {
      boolean markDeleted = !allOrdersWorking;
      if (markDeleted) {
        setStatus(OrderState2.DELETED, "expired - GTC");
      }

      return markDeleted;
    } else if (type == TimeInForce.GTD) {
      // A GTD pair is deleted once the current day, truncated, is later than the earliest
      // good-till value; DAY defers to the base class check.
      boolean markDeleted = Timestamps.truncateToDay(System.currentTimeMillis()) > lastGTDEpxiry;
      if (markDeleted) {
        setStatus(OrderState2.DELETED, "expired - GTD");
      }

      return markDeleted;
    } else {
      return super.checkExpired(quoteModel);
    }
  }

  /**
   * An UNPLACED order becomes (contingency tag, true) and any other order becomes (own order id,
   * false), matching how orderRelation compares the tags.
   */
  private Pair2<String, Boolean> toEntry(CVSOrder order) {
    String id;
    boolean contingent;
    if(order.getState() == OrderStatus.UNPLACED) {
      id = order.getTag(OrderLinkType.CONTINGENCY);
      contingent = true;
    } else {
      id = order.getTag(OrderLinkType.THIS_ORDER);
      contingent = false;
    }
    return new Pair2<String, Boolean>(id, contingent);
  }
}
