/*
 * Places a new order from a "reqSendOrder" expression with twelve positional arguments. calculate
 * checks only the count and submits a SendOrderTask on the "SendOrder" context. placeOrder parses
 * the account, side, quantity, contract, type and prices, then optional time in force, iceberg
 * peak and EFP values. It builds the order, executes the place action through the order-entry
 * session, and waits for a final status via describeOrderStatus. The status text is logged through
 * EventReporter and returned through reportError.
 */
package CVS.k.b.a.a.orders;

import CVS.action.Action2;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.DateTime;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.SecurityCache;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.OrdersManager;
import CVS.order.action.OrderActionFactory;
import CVS.order.Side;
import CVS.order.OrderType;
import CVS.order.TimeInForce;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import app.order.text.OrderStatusHelper;
import CVS.FeatureGate;

public class SendOrderRequest
  extends AbstractFunction
{
  public SendOrderRequest(String expression, String[] params, QelServer qel)
  {
    super(expression, params, qel);
  }
  
  @Override
  public String getName()
  {
    return "reqSendOrder";
  }
  
  @Override
  public void calculate(String... rawParams)
  {
    if (rawParams == null)
    {
      reportError("Invalid arguments");
      return;
    }
    // Positions are 0 external order id, 1 contract, 2 quantity, 3 price, 4 account, 5 side, 6
    // order type, 7 time in force, 8 GTD date, 9 iceberg peak, 10 EFP text and 11 limit price.
    if (rawParams.length != 12)
    {
      reportError("Invalid number of arguments");
      return;
    }
    SendOrderTask task = new SendOrderTask(this, rawParams);
    ContextRegistry.getOrCreateInstance().getContext("SendOrder").submit(task);
  }
  
  void placeOrder(String[] rawParams)
  {
    try
    {
      // The caller's order id is not validated. It becomes the order's external reference and
      // appears in the status text.
      String orderId = rawParams[0].trim();
      String accountName = rawParams[4].trim();
      AccountDescription account = OrderEntryUtilities.findAccount(accountName);
      if (account == null)
      {
        reportError("Invalid account '" + accountName + "'");
        return;
      }
      String sideName = rawParams[5].trim();
      Side side = OeDefaults.BuySellCodec.parseSide(sideName);
      if (side == null)
      {
        reportError("Invalid side '" + sideName + "'");
        return;
      }
      String qtyValue = rawParams[2].trim();
      int qty = -1;
      try
      {
        qty = Integer.parseInt(qtyValue);
      }
      catch (NumberFormatException ignored) {}
      if (qty <= 0)
      {
        reportError("Invalid qty '" + qtyValue + "'");
        return;
      }
      String contractName = rawParams[1].trim();
      Contract contract = SecurityCache.getInstance().getSecurity(contractName);
      if (contract == null)
      {
        reportError("Invalid contract '" + contractName + "'");
        return;
      }
      String type = rawParams[6].trim();
      OrderType orderType = OeDefaults.BuySellCodec.parseOrderType(type);
      if (orderType == null)
      {
        reportError("Invalid order type '" + type + "'");
        return;
      }
      // For limit types an empty price text leaves NaN, so empty and unparsable prices give the
      // same "Invalid price" error.
      Double price = Double.valueOf(Double.NaN);
      if (OrderEntryUtilities.isLimitType(orderType))
      {
        String priceText = rawParams[3].trim();
        if ((priceText != null) && (priceText.length() > 0)) {
          price = Double.valueOf(PriceCodec.parseValue(contract.getPriceSymbol(), priceText));
        }
        if (Double.isNaN(price.doubleValue()))
        {
          reportError("Invalid price '" + priceText + "'");
          return;
        }
      }
      double limitPrice = Double.NaN;
      if (OrderEntryUtilities.isStopWithLimitType(orderType))
      {
        // The stop-limit price comes from the last argument, 11, and is handled like the price
        // above.
        String limitPriceText = rawParams[11].trim();
        if ((limitPriceText != null) && (limitPriceText.length() > 0)) {
          limitPrice = PriceCodec.parseValue(contract.getPriceSymbol(), limitPriceText);
        }
        if (Double.isNaN(limitPrice))
        {
          reportError("Invalid limit price '" + limitPriceText + "'");
          return;
        }
      }
      String timing = rawParams[7].trim();
      long goodTill = 0L;
      TimeInForce timeInForce = null;
      // Empty text leaves the time in force null, and that null is passed to setTimeInForce.
      // Unrecognised text falls back to DAY instead of failing.
      if ((timing != null) && (timing.length() > 0))
      {
        timeInForce = OeDefaults.BuySellCodec.parseTimeInForce(timing);
        if (timeInForce == null) {
          timeInForce = TimeInForce.DAY;
        }
        if (timeInForce == TimeInForce.GTD)
        {
          String goodTillText = rawParams[8].trim();
          if ((goodTillText == null) || (goodTillText.length() <= 0))
          {
            reportError("Invalid GTD date");
            return;
          }
          // The GTD date is parsed by DateTime into epoch milliseconds. An expiration is set only
          // when that value is positive.
          goodTill = new DateTime(goodTillText).getMillis();
        }
      }
      String peakText = rawParams[9].trim();
      boolean isContingentOrder = false;
      int contingentQty = -1;
      if ((peakText != null) && (peakText.length() > 0))
      {
        // A peak quantity is allowed only when the "Enable contingent orders" setting, cast to
        // Boolean, is true.
        if (!((Boolean)OrderEntrySettings.getInstance().getValue("Enable contingent orders")).booleanValue())
        {
          reportError("Contingencies are not allowed");
          return;
        }
        try
        {
          contingentQty = Integer.parseInt(peakText);
        }
        catch (NumberFormatException ignored) {}
        if (contingentQty <= 0)
        {
          reportError("Invalid iceberg qty '" + peakText + "'");
          return;
        }
        isContingentOrder = contingentQty > 0;
      }
      String efpText = rawParams[10].trim();
      boolean useExchangeForPhysical = false;
      if ((efpText != null) && (efpText.length() > 0))
      {
        useExchangeForPhysical = true;
        if (efpText.contains("=")) {
          // Every '=' is turned into '-', so "A=1" is stored as "A-1".
          efpText = efpText.replace('=', '-');
        }
      }
      MultiLegOrder order = OrderEntryFactory.buildOrder(account, 
        side, qty, contract, price.doubleValue(), orderType, limitPrice);
      order.setExternalRef(orderId);
      order.setTimeInForce(timeInForce);
      if (goodTill > 0L) {
        order.setExpiration(goodTill);
      }
      if (isContingentOrder)
      {
        // The iceberg peak is attached as a one-element allocation list, together with the ICEBERG
        // feature and CLIENT origin.
        order.setFeature(OrderFeature.ICEBERG);
        order.setOrderOrigin(OrderOrigin.CLIENT);
        
        ObjectList icebergQtyList = new ObjectList(1);
        icebergQtyList.add(contingentQty);
        order.setAllocations(icebergQtyList.getView());
      }
      if (useExchangeForPhysical) {
        order.setEfpContractNo(efpText);
      }
      MessageView descriptor = account.getDescriptor();
      // Orders go out without preview unless the feature gate forces a preview.
      PreviewMode previewAction = PreviewMode.NO_PREVIEW;
      if (FeatureGate.isPreviewForced()) {
        previewAction = PreviewMode.PREVIEW;
      }
      Action2 action = OrderActionFactory.createAction(
        previewAction, account, order, null, 
        new OrderEvent(descriptor, "Excel RTD request -> contract: " + 
        OrderEntryUtilities.getPreferredContract(order.getCurrentLegSecurity()), 
        "user action", "Excel RTD"));
      Object result_orderPlaced = OrderEntryAPI.getInstance().getSession().execute(action);
      // A non-null result still has to yield an OrderPlacedInfo; otherwise the "No order found"
      // message is sent.
      if (result_orderPlaced != null)
      {
        OrderPlacedInfo confirmation = extractPlacedOrder(result_orderPlaced);
        if (confirmation != null)
        {
          CVSOrder placedOrder = confirmation.getOrder();
          if (placedOrder == null)
          {
            reportError("No order found after the order place action.");
            return;
          }
          String status = "";
          try
          {
            status = describeOrderStatus(descriptor, placedOrder, orderId);
          }
          catch (Throwable t)
          {
            reportError(t.getMessage());
            return;
          }
          EventReporter.report(status, SendOrderRequest.class);
          reportError(status);
        }
        else
        {
          reportError("No order found after the order place action.");
        }
      }
      else
      {
        reportError("No result returned by the order place action.");
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SendOrder - placeOrderTask");
      String msg = "Exception when trying to place order.";
      reportError(msg);
    }
  }
  
  private OrderPlacedInfo extractPlacedOrder(Object result_orderPlaced)
  {
    OrderPlacedInfo confirmation = null;
    try
    {
      // A result that is not an ObjectListView throws on this cast; the throwable is logged and
      // null is returned.
      ObjectListView resultList = (ObjectListView)result_orderPlaced;
      if (resultList.size() > 0)
      {
        Object o = resultList.first();
        if ((o instanceof OrderPlacedInfo)) {
          confirmation = (OrderPlacedInfo)o;
        }
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "SendOrder - extract order placed info");
    }
    return confirmation;
  }
  
  /**
   * Returns at once for a rejected order, and for a working or filled order that is not pending.
   * An order in neither state returns only the prefix, e.g. "RTD order #7 ". A working or filled
   * order that is still pending is re-read every 100 ms, at most 50 times. Unlike the replace
   * flow, the first non-pending read always returns.
   */
  private String describeOrderStatus(MessageView descriptor, CVSOrder placedOrder, String orderId)
    throws Exception
  {
    try
    {
      boolean needsStatusCheck = false;
      String placedOrderId = placedOrder.getOrderId();
      boolean working = OrderStatusHelper.isWorking(placedOrder);
      boolean filled = OrderStatusHelper.isFilledOrPartiallyFilled(placedOrder);
      boolean pending = OrderStatusHelper.isPending(placedOrder);
      boolean rejected = OrderStatusHelper.isRejected(placedOrder);
      
      OrdersManager orderBookManager = OrderEntryAPI.getInstance().getBookForMode(descriptor.getMode()).getOrdersManager();
      String status = "RTD order #" + orderId + " ";
      if (rejected) {
        status = status + "rejected (" + formatRejectReason(placedOrder) + ").";
      } else if ((working) || (filled)) {
        if (pending) {
          needsStatusCheck = true;
        } else {
          status = status + "accepted. Nortrex order: " + placedOrder.toString();
        }
      }
      if (!needsStatusCheck) {
        return status;
      }
      // poll the order book until the placed order leaves the pending state
      for (int i = 0; i < 50; i++)
      {
        try
        {
          Thread.sleep(100L);
        }
        catch (InterruptedException ex)
        {
          // The throwing sleep cleared the interrupt flag, so restore it and stop polling.
          Thread.currentThread().interrupt();
          throw new InterruptedException("SendOrder - check order status interrupted");
        }
        placedOrder = orderBookManager.findOrder(descriptor, placedOrderId);
        if (placedOrder == null)
        {
          return "Nortrex order id " + placedOrderId + " was not found.";
        }
        if (OrderStatusHelper.isPending(placedOrder)) {
          continue;
        }
        if (OrderStatusHelper.isRejected(placedOrder))
        {
          return status + "rejected (" + formatRejectReason(placedOrder) + ").";
        }
        filled = OrderStatusHelper.isFilledOrPartiallyFilled(placedOrder);
        if ((OrderStatusHelper.isWorking(placedOrder)) || (filled))
        {
          return status + "accepted. Nortrex order: " + placedOrder.toString();
        }
        // A non-pending order that is neither rejected, working nor filled ends polling with this
        // neutral text.
        return status + "Nortrex order: " + placedOrder.toString();
      }
      // Reached after 50 reads that all found the order pending, which is reported as pending with
      // the last order read.
      return status + "pending. Nortrex order: " + placedOrder.toString();
    }
    catch (Throwable t)
    {
      // An InterruptedException from the loop is caught here as well and becomes this generic
      // exception.
      ErrorReporter.report(t, getClass(), "SendOrder - check order status");
      throw new Exception("Encountered error when trying to determine the order status");
    }
  }
  
  private String formatRejectReason(CVSOrder order)
  {
    String reason = order.getStatusText();
    // '=' in the broker's status text is turned into '-', the same mapping applied to the EFP
    // text.
    if (reason.contains("=")) {
      reason = reason.replace('=', '-');
    }
    return reason;
  }
}
