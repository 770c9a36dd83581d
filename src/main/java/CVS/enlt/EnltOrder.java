/*
 * Read-only view over one SimpleOrderKey that exposes its key, ids, market, side, quantity, price
 * and clearing details, plus three values kept locally: match status, place count and sequence.
 * Accessors that read the wrapped order guard against it being missing and then return null, NaN,
 * 0 or an empty string, so a released instance keeps answering. The package-private setters let
 * the monitor and table code record status and ordering.
 */
package CVS.enlt;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.r.order.AccountSettings;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.clearing.firms.Firm;
import CVS.clearing.firms.FirmCache;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.SimpleOrderKey;
import CVS.dom.connection.SpreadInfo;
import CVS.util.ErrorReporter;

/**
 * Simple wrapper for eNLT orders.
 */
public class EnltOrder extends LifecycleObject {
  private SimpleOrderKey wrappedOrder;
  private OrderStatus status;
  /**
   * Place count and sequence stay -1 until package code assigns them; status stays null until
   * setStatus.
   */
  private int placeCount;
  private int sequence;


  public EnltOrder(SimpleOrderKey order) {
    super();
    this.wrappedOrder = order;
    this.status = null;
    this.placeCount = -1;
    this.sequence = -1;
  }

  @Override
  public void release() {
    this.wrappedOrder = null;
    super.release();
  }

  public String getSymbol() {
    return (wrappedOrder == null) ? null : wrappedOrder.getKey();
  }

  /**
   * Prefers the client order id and falls back to the order's own id when the client id is null or
   * empty.
   */
  public String getDescription() {
    String text = null;
    if (wrappedOrder != null) {
      text = wrappedOrder.getClientOrderId();
      text = (text == null || text.length() == 0) ? wrappedOrder.getThisOrderId() : text;
    }
    return text;
  }

  public SpreadInfo getAccountInfo() {
    return (wrappedOrder == null) ? null : wrappedOrder.getTradeInstructions();
  }

  public Contract getMarket() {
    return (wrappedOrder == null) ? null : wrappedOrder.getContract();
  }

  public Timestamp2 getPosition() {
    return (wrappedOrder == null) ? null : wrappedOrder.getSourceTime();
  }

  /**
   * Queued orders report the aux price rather than getPrice; without a wrapped order the result is
   * NaN.
   */
  public double getPrice() {
    if (wrappedOrder == null)
      return Double.NaN;
    
    return (wrappedOrder.getState() == CVS.order.OrderStatus.QUEUED) ? wrappedOrder.getAuxPrice() : wrappedOrder.getPrice();
  }

  public int getQuantity() {
    return (wrappedOrder == null) ? 0 : wrappedOrder.getRemainingQty();
  }

  public Side getSide() {
    return (wrappedOrder == null) ? null : wrappedOrder.getBuySell();
  }

  public OrderType getOrderType() {
    return (wrappedOrder == null) ? null : wrappedOrder.getExchange();
  }

  /**
   * Looks the firm up by session and firm id and returns its text form, or the raw firm id when no
   * firm matches; any error is reported and yields an empty string.
   */
  public String getClearingFirmName() {
    try {
      String firmId = (wrappedOrder == null) ? null : wrappedOrder.getFirmId();
      AccountSettings settings = (wrappedOrder == null) ? null : wrappedOrder.getSession();
      Firm firm = FirmCache.getInstance().findFirm(settings, firmId);
      return (firm == null) ? firmId : firm.toString();
    } catch (Throwable error) {
      ErrorReporter.report(error, this.getClass(), "ENLTOM - get clearing firm");
      return "";
    }
  }

  public String getClearingFirmId() {
    try {
      return (wrappedOrder == null) ? null : wrappedOrder.getFirmId();
    } catch (Throwable error) {
      ErrorReporter.report(error, this.getClass(), "ENLTOM - get clearing firm id");
      return "";
    }
  }

  /**
   * Blank values and the placeholders "null" and "NONE", in any case, become null: "none" gives
   * null while "AB12" passes through unchanged.
   */
  public String getAccountCode() {
    String code = (wrappedOrder == null) ? null : wrappedOrder.getContraAccount();
    code = (code == null || code.length() == 0 || code.equalsIgnoreCase("null") || code.equalsIgnoreCase("NONE")) ? null : code;
    return code;
  }

  public String getDestinationCode() {
    String code = (wrappedOrder == null) ? null : wrappedOrder.getContraFirm();
    code = (code == null || code.length() == 0 || code.equalsIgnoreCase("null") || code.equalsIgnoreCase("NONE")) ? null : code;
    return code;
  }

  void setStatus(OrderStatus status) {
    this.status = status;
  }

  public OrderStatus getStatus() {
    return this.status;
  }

  public int getPlaceCount() {
    return this.placeCount;
  }

  public int getSequence() {
    return this.sequence;
  }

  void setSequence(int id) {
    this.sequence = id;
  }

  /**
   * Unlike the other getters, a missing wrapped order yields an empty string here, not null.
   */
  public String getOrderId() {
    if (wrappedOrder == null) {
      return "";
    } else {
      return wrappedOrder.getOrderId();
    }
  }

  void setPlaceCount(int count) {
    this.placeCount = count;
  }

  SimpleOrderKey getWrappedOrder() {
    return this.wrappedOrder;
  }

  public CVS.order.OrderStatus getOrderState() {
    return (wrappedOrder == null) ? null : wrappedOrder.getState();
  }

  /**
   * Both this and isOrphan are true exactly when there is no account info, which includes a
   * released order.
   */
  public boolean isDetached() {
    return (getAccountInfo() == null);
  }

  public boolean isOrphan() {
    return (getAccountInfo() == null);
  }
}
