/*
 * Tracks a one-cancels-all group of orders kept as a list of order ids, with the account and
 * contract taken from the first order or set as attributes. Order updates arrive through onOrder,
 * which follows cancel/replace chains, deletes the group when a member is canceled, expired or
 * rejected, and cancels every unfilled member once any member fills. getPendingOrder and
 * checkExpired re-check the members on demand and move the group to a final status. register and
 * unregister apply and clear order-type marks on the members around the base class's own
 * registration.
 */
package CVS.contingency;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.quotes.QuoteModel;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.CacheServices;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;
import CVS.util.SwingUtils2;
import CVS.util.Timestamps;

/**
 * Order Contingency - One Cancels All (OCA) group of orders
 */
class OcaGroup extends OrderContingency {

  private MessageView account;
  private Contract contract;
  private ObjectList orders;

  public OcaGroup() {
    super(OrderType.OCA);
  }



  /**
   * Builds the group from a list of orders, storing each order's own id; the first order in the
   * list supplies the shared account and contract.
   */
  public OcaGroup(ObjectListView l) {
    super(OrderType.OCA);
    for (CVSOrder order : (Iterable<CVSOrder>) l) {
      orders.add(order.getThisOrderId());
    }
    CVSOrder first = (CVSOrder) l.first();
    account = first.getAccount();
    contract = first.getContract();
  }

  @Override
  public void release() {
    // Returns early once released, so a second call does not release the id list again.
    if(isReleased2())
      return;
    orders.release();
    super.release();
  }

  @Override
  protected void initialize() {
    super.initialize();
    orders = new ObjectList();
  }

  @Override
  public boolean matches(ExecutionEvent event) {
    return event == ExecutionEvent.ORDER_UPDATE;
  }

  @Override
  protected void onOrder(CVSOrder order) {
    boolean markAll = false;
    // Walks every stored id; an update that matches a member either deletes the group and returns
    // at once, or may set markAll so that siblings are canceled after the loop.
    for (int i = 0; i < orders.size(); i++) {
      String thatOrderId = (String) orders.get(i);
      if (thatOrderId != null) {
        // When the incoming order replaced a member (its cancelled-order tag equals the stored
        // id), the stored id is swapped for the new order's id so the group keeps following the
        // replacement, e.g. stored "12" with an update for "15" that replaced "12" becomes "15",
        // and the check below then matches.
        if (SwingUtils2.equalsNullSafe(thatOrderId, order.getTag(OrderLinkType.CANCELLED_ORDER))) {
          thatOrderId = order.getThisOrderId();
          orders.set(thatOrderId, i);
        }

        if (SwingUtils2.equalsNullSafe(thatOrderId, order.getThisOrderId())) {
          ContingencyLog.logEvent(this, order.describe());

          // A member that is canceled without replacement, expired or rejected breaks the group,
          // so the group is deleted and no sibling is canceled.
          if (OrderStatusHelper.isCanceledNotReplaced(order)) {
            setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " was canceled");
            return;
          }

          if (OrderStatusHelper.isExpired(order)) {
            setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " is expired");
            return;
          }

          if (OrderStatusHelper.isRejected(order)) {
            setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " is rejected");
            return;
          }

          // A full or partial fill triggers the cancel-all step; the loop continues so the
          // remaining ids are still checked.
          if (OrderStatusHelper.isFilledOrPartiallyFilled(order)) {
            markAll = true;
          }

          applyOrderTypes(order);
        }
      }

    }
    // Cancels each member that is not filled or partially filled, which skips the member whose
    // fill set markAll; each id is looked up in the group's account.
    if (markAll) {
      for (int i = 0; i < orders.size(); i++) {
        String thatOrderId = (String) orders.get(i);
        CVSOrder thatOrder = findOrder(getAccount(), thatOrderId);
        if (!OrderStatusHelper.isFilledOrPartiallyFilled(thatOrder)){
          cancelById(getAccount(), thatOrderId, "other filled (oco)");
        }
      }
    }

  }

  @Override
  public ContingencyRole updateRelation(OrderEntry entry) {
    return ContingencyRole.NONE;
  }

  @Override
  public ContingencyRole orderRelation(CVSOrder order) {
    // An order without its own id can't be a member.
    String thisOrderId = order.getThisOrderId();
    if (thisOrderId == null) {
      return ContingencyRole.NONE;
    }

    // check linked list for this order id:
    for (String orderId : (Iterable<String>) orders) {
      if (SwingUtils2.equalsNullSafe(orderId, thisOrderId)) {
        return ContingencyRole.OCO;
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
    // Keeps the base class label if there is one and only builds a fallback; the member scan runs
    // only while the group is still NEW.
    Label2 label = super.getPendingOrder();

    if (getStatus() != OrderState2.NEW) {
      return label;
    }

    // check if any order is rejected, deleted, etc - to mark this contingency as completed
    for (String orderId : (Iterable<String>) orders) {
      // Members that can't be found are skipped; the first member in list order with a final state
      // decides, e.g. a canceled first member deletes the group even if the second one is filled.
      CVSOrder o = findOrder(getAccount(), orderId);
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
      }
    }
    
    return label;
  }

  @Override
  public ObjectListView getLinkedOrders() {
    return null;
  }

  @Override
  public void register(CacheServices cache, String contingencyId) {
    // Registers with the base first, then marks each member; unregister clears the members before
    // unregistering, mirroring this order.
    super.register(cache, contingencyId);
    for (String thatOrderId : (Iterable<String>) orders) {
      applyOrderTypes(findOrder(getAccount(), thatOrderId));
    }
  }

  @Override
  public void unregister(CacheServices cache, String contingencyId) {
    for (String thatOrderId : (Iterable<String>) orders) {
      clearOrderTypes(findOrder(getAccount(), thatOrderId));
    }
    super.unregister(cache, contingencyId);
  }

  @Override
  public String getTypeName() {
    // Lists the member ids, e.g. ids "12" and "15" give "OCO between: #12, #15".
    StringBuffer b = new StringBuffer();
    b.append("OCO between: ");
    for (int i = 0; i < orders.size(); i++) {
      if(i != 0)
        b.append(", ");
      b.append("#");
      b.append((String) orders.get(i));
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

  public void setOrders(ObjectListView orderIds) {
    orders.clear();
    orders.addAll(orderIds);
  }

  public ObjectListView getOrders() {
    return orders.getView();
  }

  @Override
  public int computeQuantity(boolean reverse, Side side, int quantity, boolean closeOnly) {
    // Returns 0 for any input; a close-only request deletes the group, with reason "Reverse" when
    // reverse is set and "Flatten" otherwise.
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
    // Account and contract live in this class's fields; every other attribute is handled by the
    // base class.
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
    // Compares null-safely, so market data is reset only on an actual change, including a change
    // to or from null.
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
    // Stops at the first member that is missing or not working, so count only includes the working
    // members found before it.
    for (String thatOrderId : (Iterable<String>) orders) {
      CVSOrder o = findOrder(getAccount(), thatOrderId);
      if (o == null || !OrderStatusHelper.isWorking(o)) {
        allOrdersWorking = false;
        break;
      }
      count++;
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

    if (type == null) {
      type = TimeInForce.DAY;
    }

    // Fewer than two counted members deletes the group, e.g. members A working and B canceled give
    // count 1 and the reason "expired - orders count: 1".
    if (count < 2) {
      setStatus(OrderState2.DELETED, "expired - orders count: " + count);
      return true;
    }

    // A GTC group is deleted when some member was not working; with count at least two this
    // happens when a later member fails after two working ones.
    if (type == TimeInForce.GTC) {
      boolean markDeleted = !allOrdersWorking;
      if (markDeleted) {
        setStatus(OrderState2.DELETED, "expired - GTC");
      }

      return markDeleted;
    } else if (type == TimeInForce.GTD) {
      // A GTD group is deleted once the current time truncated to the day is later than the
      // earliest good-till value; DAY groups fall through to the base class check.
      boolean markDeleted = Timestamps.truncateToDay(System.currentTimeMillis()) > lastGTDEpxiry;
      if (markDeleted) {
        setStatus(OrderState2.DELETED, "expired - GTD");
      }

      return markDeleted;
    } else {
      return super.checkExpired(quoteModel);
    }
  }

}
