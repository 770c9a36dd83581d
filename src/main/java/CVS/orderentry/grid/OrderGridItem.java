/*
 * Holds one row of an orders grid built from a MultiLegOrder. The main constructor copies the
 * account, the first leg's action, quantity and contract, and the order's price, routing and time
 * in force into plain fields. Each further leg becomes a child OrderGridItem in legs, made through
 * the single-leg constructor and carrying only leg fields. Callers then read and set fields such
 * as status and order number through package-private accessors. toString renders the fields and
 * child rows, and equals and hashCode are both derived from that text.
 */
package CVS.orderentry.grid;

import CVS.LifecycleObject;
import CVS.orderentry2.AccountDescription;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.order.text.OeDefaults;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class OrderGridItem
  extends LifecycleObject
{
  /**
   * Order matters here: initFromGrid calls applyLeg, which clears ready and sets price to NaN, so
   * setReady(true) must come last. accountRef is cast to Security for setPricing, so a MessageView
   * that is not a Security throws ClassCastException. A null accountDescription leaves description
   * unset.
   */
  public OrderGridItem(MultiLegOrder multiLegOrder2, AccountDescription accountDescription, MessageView accountRef)
  {
    // Sized for every leg even though leg 0 is applied to this row itself and not added to the
    // list.
    this.legs = new ObjectList(multiLegOrder2.getLegCount());
    this.price = Double.NaN;
    
    this.status = OrderItemStatus.UNPLACED;
    
    if (accountDescription != null) {
      this.orderRequest = accountDescription;
      setDescription(accountDescription.toString());
    }
    multiLegOrder2.setPricing((Security)accountRef);
    setAccount(accountRef);
    setSpreadOrder(multiLegOrder2);
    initFromGrid(multiLegOrder2, accountDescription, accountRef);
    setReady(true);
  }
  
  protected void release()
  {
    if (isReleased2()) return;
    // Cleared before super.release so the released row no longer holds the order.
    this.spreadOrder = null;
    super.release();
  }
  
  public MultiLegOrder getSpreadOrder()
  {
    return this.spreadOrder;
  }
  
  private MultiLegOrder spreadOrder = null;
  private ObjectList legs;
  private OrderItemStatus status;
  private AccountDescription orderRequest;
  
  void setAccount(MessageView account2)
  {
    this.account = account2;
  }
  
  void setOrderRequest(AccountDescription orderRequest)
  {
    this.orderRequest = orderRequest;
  }
  
  MessageView getAccount()
  {
    return this.account;
  }
  
  String getDescription()
  {
    return this.description;
  }
  
  void setDescription(String description)
  {
    this.description = description;
  }
  
  String getAction()
  {
    return this.action;
  }
  
  void setAction(String action)
  {
    this.action = action;
  }
  
  int getQuantity()
  {
    return this.quantity;
  }
  
  void setQuantity(int quantity)
  {
    this.quantity = quantity;
  }
  
  double getPrice()
  {
    return this.price;
  }
  
  void setPrice(double price)
  {
    this.price = price;
  }
  
  String getOrderType()
  {
    return this.orderType;
  }
  
  void setOrderType(String orderType)
  {
    this.orderType = orderType;
  }
  
  String getCapLimit()
  {
    return this.capLimit;
  }
  
  String getDuration()
  {
    return this.duration;
  }
  
  void setDuration(String duration)
  {
    this.duration = duration;
  }
  
  Contract getInstrument()
  {
    return this.instrument;
  }
  
  void setInstrument(Contract instrument)
  {
    this.instrument = instrument;
  }
  
  void setSpreadOrder(MultiLegOrder spread)
  {
    this.spreadOrder = spread;
  }
  
  /**
   * Builds a child row for one extra leg. Only action, quantity and instrument are set, and price
   * is NaN. legs and status stay null and ready stays false.
   */
  OrderGridItem(OrderLeg leg)
  {
    applyLeg(leg);
  }
  
  void setStatus(OrderItemStatus status)
  {
    this.status = status;
  }
  
  OrderItemStatus getStatus()
  {
    return this.status;
  }
  
  void setOrderNumber(String orderNumber)
  {
    this.orderNumber = orderNumber;
  }
  
  String getOrderNumber()
  {
    return this.orderNumber;
  }
  
  /**
   * Legs whose getLegSecurity is null are skipped. The i > 0 test is on the index, so if leg 0 has
   * no security this row gets no action or instrument and leg 1 still becomes a child.
   */
  private void initFromGrid(MultiLegOrder multiLegOrder2, AccountDescription orderRequest, MessageView accountRef)
  {
    setOrderRequest(orderRequest);
    setAccount(accountRef);
    
    // the first leg fills this item, every further leg becomes a child item
    int numberOfLegs = multiLegOrder2.getLegCount();
    for (int i = 0; i < numberOfLegs; i++) {
      Contract security = multiLegOrder2.getLegSecurity(i);
      if (security != null) {
        OrderLeg leg = new OrderLeg(this);
        leg.setBuySell(multiLegOrder2.getLegInstrument(i).getDisplayName());
        leg.setQuantity(multiLegOrder2.getLegQuantity(i));
        leg.setContract(security);
        if (i > 0) {
          OrderGridItem newLeg = new OrderGridItem(leg);
          this.legs.add(newLeg);
        } else {
          applyLeg(leg);
        }
      }
    }
    // Must follow the loop, because applyLeg resets price to NaN.
    setPrice(multiLegOrder2.getPrice());
    setOrderType(OeDefaults.BuySellCodec.encode(multiLegOrder2.getRouting()));
    setDuration(OeDefaults.BuySellCodec.encode(multiLegOrder2.getTimeInForce()));
  }
  
  /**
   * Clears ready and price while copying the leg, so anything that needs them set must do it
   * afterwards, as the main constructor does.
   */
  private void applyLeg(OrderLeg leg) {
    setReady(false);
    setPrice(Double.NaN);
    setAction(leg.getBuySell());
    setQuantity(leg.getQuantity());
    setInstrument(leg.getContract());
  }
  
  private boolean ready = false;
  private String action;
  
  private void setReady(boolean ready)
  {
    this.ready = ready;
  }
  
  boolean isReady()
  {
    return this.ready;
  }
  
  ObjectListView getLegs() {
    return this.legs.getView();
  }
  
  /**
   * legs is null on child rows, so this check keeps toString from failing on them.
   */
  boolean hasLegs() {
    return (this.legs != null) && (this.legs.size() > 0);
  }
  

  /**
   * Account, action, order type, cap limit, duration and instrument are skipped when null. Order
   * number, quantity, price and status are always written, so a NaN price prints as NaN. Child
   * rows follow a newline as "leg item 1 = ...", counting from 1. Any Throwable is reported and
   * the fixed error text is returned.
   */
  public String toString()
  {
    StringBuilder message = new StringBuilder();
    try {
      message.append("Order Number = ");
      message.append(getOrderNumber());
      message.append("; ");
      MessageView account = getAccount();
      if (account != null) {
        message.append(" Account UID = ");
        message.append(account.getDescription());
        message.append("; ");
      }
      if (getAction() != null) {
        message.append(" Action = ");
        message.append(getAction());
        message.append("; ");
      }
      message.append(" Quantity = ");
      message.append(getQuantity());
      message.append("; ");
      message.append(" Price = ");
      message.append(getPrice());
      message.append("; ");
      if (getOrderType() != null) {
        message.append(" Order Type = ");
        message.append(getOrderType());
        message.append("; ");
      }
      if (getCapLimit() != null) {
        message.append(" Cap Limit = ");
        message.append(getCapLimit());
        message.append("; ");
      }
      if (getDuration() != null) {
        message.append(" Duration = ");
        message.append(getDuration());
        message.append("; ");
      }
      if (getInstrument() != null) {
        message.append(" Instrument = ");
        message.append(getInstrument());
        message.append("; ");
      }
      message.append(" OrderItemStatus = ");
      message.append(getStatus());
      message.append("; ");
      if (hasLegs()) {
        message.append("\n");
        ObjectList list = new ObjectList();
        list.addAll(getLegs());
        for (int i = 0; i < list.size(); i++) {
          message.append("leg item " + (i + 1) + " = ");
          message.append(((OrderGridItem)list.get(i)).toString());
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "OrderGridItem.toString()");
      
      StringBuilderPool.recycle(message);
      return "error parsing order grid item";
    }
    
    String result = message.toString();
    StringBuilderPool.recycle(message);
    return result;
  }
  
  /**
   * Equality is by rendered text, and description and spreadOrder are not rendered. Two rows that
   * differ only in those fields are therefore equal.
   */
  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (o == null) return false;
    if (getClass() != o.getClass()) { return false;
    }
    OrderGridItem lhs = (OrderGridItem)o;
    if (lhs.hashCode() != hashCode()) return false;
    if (lhs.toString().equals(toString())) return true;
    return false;
  }
  
  /**
   * Matches equals by hashing the same text. The hash therefore changes whenever a rendered field,
   * such as status, changes.
   */
  public int hashCode()
  {
    return toString().hashCode();
  }
  
  private String description;
  private int quantity;
  private double price;
  private String capLimit;
  private String orderNumber;
  private MessageView account;
  private String orderType;
  private String duration;
  private Contract instrument;
}
