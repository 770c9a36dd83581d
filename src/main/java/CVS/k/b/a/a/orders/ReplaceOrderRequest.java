/*
 * Cancels and replaces a working order from a "reqReplaceOrder" expression with eleven positional
 * arguments. calculate checks only the argument count and submits a ReplaceOrderTask holding the
 * array to the "QELReplaceOrder" context. replaceOrder validates each argument in order and stops
 * at the first failure with a message. It then builds a replacement order and runs a
 * cancel-replace action through the order-entry session. describeReplaceStatus turns the replacing
 * order's state into text and polls the order book while that order is pending. Every outcome,
 * success included, is sent back through reportError.
 */
package CVS.k.b.a.a.orders;

import CVS.action.Action2;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.SecurityCache;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.OrdersManager;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.TimeInForce;
import CVS.order.OrderSource;
import CVS.order.Side;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.ReplacementTicket;
import CVS.r.order.OrderOrigin;
import CVS.accounts.combo.PreviewMode;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.contingency2.ContingencyManager;
import CVS.order.action.OrderActionFactory;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import app.order.text.OrderStatusHelper;
import CVS.FeatureGate;

import java.util.Date;

public class ReplaceOrderRequest
  extends AbstractFunction
{
  public ReplaceOrderRequest(String expression, String[] params, QelServer qel)
  {
    super(expression, params, qel);
  }
  
  @Override
  public String getName()
  {
    return "reqReplaceOrder";
  }
  
  @Override
  public void calculate(String... rawParams)
  {
    if (rawParams == null)
    {
      reportError("Invalid arguments");
      return;
    }
    // Positions are 0 provider, 1 account, 2 order id, 3 contract, 4 side, 5 quantity, 6 order
    // type, 7 price, 8 limit price, 9 lifetime controls and 10 preview flag.
    if (rawParams.length != 11)
    {
      reportError("Invalid number of arguments");
      return;
    }
    ReplaceOrderTask task = new ReplaceOrderTask(this, rawParams);
    ContextRegistry.getOrCreateInstance().getContext("QELReplaceOrder").submit(task);
  }
  
  void replaceOrder(String[] rawParams)
  {
    try
    {
      // Each argument is trimmed before it is checked, so a null element throws here; the outer
      // catch then reports the generic exception message.
      String providerName = rawParams[0].trim();
      if ((providerName == null) || (providerName.length() == 0))
      {
        reportError("Provider not specified");
        return;
      }
      String accountName = rawParams[1].trim();
      if ((accountName == null) || (accountName.length() == 0))
      {
        reportError("Account not specified");
        return;
      }
      // The account is resolved from both the provider name and the account name, not from the
      // account name alone.
      AccountDescription account = PositionDetailUtils.findAccount(providerName, accountName);
      if (account == null)
      {
        reportError("Invalid account '" + accountName + "'");
        return;
      }
      String orderId = rawParams[2].trim();
      if (orderId == null)
      {
        reportError("Order id not specified '" + accountName + "'");
        return;
      }
      CVSOrder orderToBeReplaced = null;
      // The order is looked up under the account's own descriptor and that descriptor's mode.
      orderToBeReplaced = OrderEntryAPI.getInstance().getOrderEntry(
        account.getDescriptor(), 
        account.getDescriptor().getMode(), 
        orderId);
      if (orderToBeReplaced == null)
      {
        reportError("Unknown order" + orderId);
        return;
      }
      // Orders that OrderStatusHelper does not consider workable are refused before any further
      // argument is read.
      if (!OrderStatusHelper.isWorkable(orderToBeReplaced))
      {
        reportError("The order " + orderId + " cannot be replaced!");
        return;
      }
      String contractName = rawParams[3].trim();
      if ((contractName == null) || (contractName.length() == 0))
      {
        reportError("Contract not specified");
        return;
      }
      Contract contract_fromInput = SecurityCache.getInstance().getSecurity(contractName);
      if (contract_fromInput == null)
      {
        reportError("Invalid contract '" + contractName + "'");
        return;
      }
      Contract contract_fromOrder = orderToBeReplaced.getContract();
      if (contract_fromOrder == null)
      {
        reportError("Invalid contract from the replaced order");
        return;
      }
      // The input contract is accepted if it equals the order's contract either directly or after
      // mapping to its preferred contract.
      Contract input_filteredContract = OrderEntryUtilities.getPreferredContract(contract_fromInput);
      if ((!contract_fromOrder.equals(contract_fromInput)) && 
        (!contract_fromOrder.equals(input_filteredContract)))
      {
        reportError("Input contract: " + contractName + 
          " doesn't match the replaced order contract: " + 
          contract_fromOrder.getName());
        return;
      }
      String sideName = rawParams[4].trim();
      if ((sideName == null) || (sideName.length() == 0))
      {
        reportError("Side not specified");
        return;
      }
      Side side = OeDefaults.BuySellCodec.parseSide(sideName);
      if (side == null)
      {
        reportError("Invalid side '" + sideName + "'");
        return;
      }
      String qtyValue = rawParams[5].trim();
      if ((qtyValue == null) || (qtyValue.length() == 0))
      {
        reportError("Quantity not specified");
        return;
      }
      // The value -1 marks a failed parse, so "abc" and "0" both end in the same "Invalid qty"
      // error.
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
      String orderTypeName = rawParams[6].trim();
      if ((orderTypeName == null) || (orderTypeName.length() == 0))
      {
        reportError("Order type not specified");
        return;
      }
      OrderType orderType = OeDefaults.BuySellCodec.parseOrderType(orderTypeName);
      if (orderType == null)
      {
        reportError("Invalid order type '" + orderTypeName + "'");
        return;
      }
      // The price stays NaN for non-limit order types, and then argument 7 is not read at all.
      double price = Double.NaN;
      if (OrderEntryUtilities.isLimitType(orderType))
      {
        String priceText = rawParams[7].trim();
        if ((priceText == null) || (priceText.length() == 0))
        {
          reportError("Price not specified");
          return;
        }
        // The text is normalised for the contract before parsing, and a NaN result from PriceCodec
        // means the text could not be parsed.
        priceText = PositionDetailUtils.formatPrice(contract_fromInput, priceText);
        
        price = PriceCodec.parseValue(contract_fromInput.getPriceSymbol(), 
          priceText);
        if (Double.isNaN(price))
        {
          reportError("Invalid price '" + priceText + "'");
          return;
        }
      }
      double limitPrice = Double.NaN;
      // A limit price is read from argument 8 only for stop-with-limit types; otherwise it stays
      // NaN.
      if (OrderEntryUtilities.isStopWithLimitType(orderType))
      {
        String limitPriceText = rawParams[8].trim();
        if ((limitPriceText == null) || (limitPriceText.length() == 0))
        {
          reportError("Limit price not specified");
          return;
        }
        limitPriceText = PositionDetailUtils.formatPrice(contract_fromInput, limitPriceText);
        limitPrice = PriceCodec.parseValue(contract_fromInput.getPriceSymbol(), 
          limitPriceText);
        if (Double.isNaN(limitPrice))
        {
          reportError("Invalid limit price '" + limitPriceText + "'");
          return;
        }
      }
      String controlsText = rawParams[9].trim();
      // One controls string supplies the lifetime, the expiration and the minimum quantity. An
      // expiration is mandatory only when the lifetime is GTD.
      TimeInForce lifetime = PositionDetailUtils.parseLifetime(controlsText);
      if (lifetime == null)
      {
        reportError("Invalid lifetime '" + controlsText + "'");
        return;
      }
      Date expiration = PositionDetailUtils.parseExpiration(controlsText);
      if ((expiration == null) && (lifetime == TimeInForce.GTD))
      {
        reportError("Invalid expiration date for GTD '" + controlsText + "'");
        return;
      }
      int minQty = PositionDetailUtils.parseMinQty(controlsText);
      
      String previewDialog = rawParams[10].trim();
      // The default is no dialog with source "WS-algo". An exact, case-sensitive "ON" or a forced
      // preview switches to PREVIEW with source "RTD".
      PreviewMode previewMode = PreviewMode.NO_GUI;
      String rtdSource = "WS-algo";
      if ((previewDialog != null) && (previewDialog.equals("ON")))
      {
        previewMode = PreviewMode.PREVIEW;
        rtdSource = "RTD";
      }
      if (FeatureGate.isPreviewForced())
      {
        previewMode = PreviewMode.PREVIEW;
        rtdSource = "RTD";
      }
      // orders without a preview dialog need the automated trading entitlement
      if ((!ContingencyManager.getInstance().isAutomationBlocked(contract_fromInput)) && 
        (previewMode == PreviewMode.NO_GUI))
      {
        String error = Messages.getMessage("General", "Your current entitlements do not permit automated trading for this market.");
        reportError(error);
        return;
      }
      // The replacement is built from the input contract, not from the order's contract; the two
      // passed the match check above.
      MultiLegOrder order = OrderEntryFactory.buildOrder(account, side, 
        qty, contract_fromInput, price, orderType, limitPrice);
      if (lifetime != null) {
        order.setTimeInForce(lifetime);
      }
      if (expiration != null) {
        order.setExpiration(expiration.getTime());
      }
      // A minimum quantity is applied only when the parsed value is positive.
      if (minQty > 0) {
        order.setMinQty(minQty);
      }
      order.setOrigin(OrderOrigin.USER);
      
      // carry the quantity change over to the open quantity of the replaced order
      int qtyChange = (int) order.getQuantity() - orderToBeReplaced.getQuantity();
      // Example: original quantity 10 with 4 still open, new quantity 12, gives a change of +2 and
      // a leg quantity of 4 + 2 = 6.
      order.setCurrentLegQuantity(orderToBeReplaced.getRemainingQuantity() + qtyChange);
      ReplacementTicket ticket = 
        new ReplacementTicket(order, orderToBeReplaced);
      
      OrderEvent event = new OrderEvent(account.getDescriptor(), rtdSource, 
        "Requested via RTD", "Excel RTD");
      // The auto flag is set for "WS-algo", because it contains "algo" in lower case, and is not
      // set for "RTD".
      if ((rtdSource != null) && (rtdSource.toLowerCase().contains("algo"))) {
        event.setAuto(true);
      }
      event.setOrderSource(OrderSource.EXCEL);
      
      Action2 action = null;
      // The no-dialog path builds the action from the order id. The preview path passes the
      // preview mode and the order object.
      if (previewMode == PreviewMode.NO_GUI) {
        action = OrderActionFactory.createAction(account, 
          orderToBeReplaced.getOrderId(), ticket, event, null);
      } else {
        action = OrderActionFactory.createAction(previewMode, 
          orderToBeReplaced, ticket, false, event);
      }
      // The result counts as a replacement only if it is a list whose first element is an
      // OrderReplacedInfo. Any other result, null included, is reported as "Order replacement
      // canceled".
      Object result_orderReplaced = OrderEntryAPI.getInstance().getSession().execute(action);
      if ((result_orderReplaced instanceof ObjectListView resultList) && 
        (resultList.first() instanceof OrderReplacedInfo confirmation))
      {
        // A non-null message on the confirmation means the broker refused the replacement.
        if (confirmation.getMessage() != null)
        {
          reportError("Order replacement failed: " + 
            PositionDetailUtils.normalizeSymbol(confirmation.getMessage()));
          return;
        }
        String status = "";
        CVSOrder replacingOrder = confirmation.getOrder();
        if (replacingOrder == null)
        {
          reportError("No replacing order found after the cancel-replace action.");
          return;
        }
        try
        {
          // This call can block for about five seconds while it polls a pending order.
          status = describeReplaceStatus(account.getDescriptor(), replacingOrder);
        }
        catch (Throwable e)
        {
          reportError(e.getMessage());
          return;
        }
        reportError(status);
      }
      else
      {
        reportError("Order replacement canceled");
      }
    }
    catch (Throwable t)
    {
      // Any unexpected throwable in the steps above is logged with its stack, and the caller only
      // sees a generic message.
      ErrorReporter.report(t, getClass(), "replaceOrderTask");
      String msg = "Exception when trying to replace the order.";
      reportError(msg);
    }
  }
  
  /**
   * Returns at once for a rejected order, and for a working or filled order that is not pending. A
   * working or filled order that is still pending is re-read from the book every 100 ms, at most
   * 50 times (about 5 s). That loop returns on rejection, on working or filled, or when the order
   * is missing. An order that is in none of these states on the first read falls through to the
   * plain "Order: ..." text.
   */
  private String describeReplaceStatus(MessageView descriptor, CVSOrder replacingOrder)
    throws Exception
  {
    try
    {
      boolean needsStatusCheck = false;
      String replacingOrderId = replacingOrder.getOrderId();
      boolean working = OrderStatusHelper.isWorking(replacingOrder);
      boolean filled = OrderStatusHelper.isFilledOrPartiallyFilled(replacingOrder);
      
      boolean pending = OrderStatusHelper.isPending(replacingOrder);
      boolean rejected = OrderStatusHelper.isRejected(replacingOrder);
      
      // The orders manager is fetched for the descriptor's mode before any status test, although
      // only the polling loop uses it.
      OrdersManager orderBookManager = OrderEntryAPI.getInstance().getBookForMode(descriptor.getMode()).getOrdersManager();
      String status = "Replacing order ";
      if (rejected)
      {
        return status + replacingOrderId + " rejected (" + 
          PositionDetailUtils.normalizeSymbol(replacingOrder.getStatusText()) + ").";
      }
      if ((working) || (filled))
      {
        if (!pending) {
          return status + "accepted: " + replacingOrder.toString();
        }
        needsStatusCheck = true;
      }
      if (needsStatusCheck)
      {
        // poll the order book until the replacing order leaves the pending state
        for (int i = 0; i < 50; i++)
        {
          try
          {
            Thread.sleep(100L);
          }
          catch (InterruptedException ex)
          {
            // A sleep that throws InterruptedException clears the interrupt flag, so the flag is
            // set again and polling stops.
            Thread.currentThread().interrupt();
            throw new InterruptedException("check order status interrupted");
          }
          replacingOrder = orderBookManager.findOrder(descriptor, replacingOrderId);
          if (replacingOrder == null)
          {
            return "Order id " + replacingOrderId + " was not found.";
          }
          pending = OrderStatusHelper.isPending(replacingOrder);
          // A re-read order that is neither pending, rejected, working nor filled does not end the
          // loop; polling continues until the 50 reads are used up.
          if (pending) {
            continue;
          }
          if (OrderStatusHelper.isRejected(replacingOrder))
          {
            return status + replacingOrderId + " rejected (" + 
              PositionDetailUtils.normalizeSymbol(replacingOrder.getStatusText()) + ").";
          }
          filled = OrderStatusHelper.isFilledOrPartiallyFilled(replacingOrder);
          if ((OrderStatusHelper.isWorking(replacingOrder)) || (filled))
          {
            return status + "accepted: " + replacingOrder.toString();
          }
        }
        // After 50 reads that are all pending, the result is the pending text. Otherwise it falls
        // through to the plain "Order: ..." line.
        if (pending) {
          return status + "pending: " + replacingOrder.toString();
        }
      }
    }
    catch (Throwable t)
    {
      // The InterruptedException thrown in the loop lands here too, so the caller sees this
      // generic message rather than the interruption.
      ErrorReporter.report(t, getClass(), "check order status");
      throw new Exception("Encountered error when trying to determine the replacing order status");
    }
    return "Order: " + replacingOrder.toString();
  }
}
