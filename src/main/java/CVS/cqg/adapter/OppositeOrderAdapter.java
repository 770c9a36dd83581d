/*
 * Exposes a SourceContingency through the SessionApi interface. sendSpreadOrder forwards directly.
 * sendOrder places an opposite order through the delegate, then sends a spread pairing it with the
 * acted-on order, and submitOrder forwards to the delegate's internal cancel. The remaining
 * methods do nothing and return null or false.
 */
package CVS.cqg.adapter;

import CVS.collections.ObjectListView;
import CVS.r.api.ControlState;
import CVS.r.api.ErrorCode;
import CVS.r.api.ErrorOrigin;
import CVS.r.api.SessionApi;
import CVS.r.api.SessionCallback;
import CVS.r.api.SessionException;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.order.ExecutionMode;
import CVS.order.FeedSource;
import CVS.order.Side;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.orderentry3.DoubleSeries;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.OrderActionInfo;
import CVS.dom.connection.BaseOrder;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.ContingentOrderInfo;
import lombok.SneakyThrows;

/**
 * Adapter class to provide SourceContingency with SessionApi interface
 */
public class OppositeOrderAdapter implements SessionApi
{
    /**
     * Receives every call this adapter forwards.
     */
    private SourceContingency delegate;

    OppositeOrderAdapter(SourceContingency delegate)
    {
        this.delegate = delegate;
    }

    @Override
    @SneakyThrows
    public void sendSpreadOrder(CVSOrder buyOrder, DoubleSeries buyMarket,
                                CVSOrder sellOrder, DoubleSeries sellMarket,
                                double multiplier, int skew)
    {
        delegate.sendSpreadOrder(buyOrder, buyMarket, sellOrder, sellMarket, multiplier, skew);
    }

    @Override
    public void sendOrder(AccountDescription account, CVSOrder actionOrder, DoubleSeries incomingBook,
                          double priceFix, int tradeQty, MultiLegOrder spreadAction) throws SessionException
    {
        MultiLegOrder spreadOrder;

        // With no spreadAction, the order is derived from actionOrder's state with the side
        // flipped; a side that is neither BUY nor SELL keeps whatever the copied state holds. Both
        // branches then set pricing from the account descriptor, priceFix as price, tradeQty as
        // quantity and manual execution mode.
        if (spreadAction == null)
        {
            // built from the acted-on order, with the opposite side
            spreadOrder = OrderFactory.fromState(actionOrder);
            spreadOrder.setPricing((Security)account.getDescriptor());
            Side buySell = actionOrder.getBuySell();
            if (Side.BUY == buySell)
            {
                spreadOrder.setCurrentLegInstrument(Side.SELL);
            } else if (Side.SELL == buySell)
            {
                spreadOrder.setCurrentLegInstrument(Side.BUY);
            }
            spreadOrder.setPrice(priceFix);
            spreadOrder.setCurrentLegQuantity(tradeQty);
            spreadOrder.setExecutionMode(ExecutionMode.MANUAL_ORDER);
        } else
        {
            // copy of the given multi-leg order
            spreadOrder = new MultiLegOrder(spreadAction);
            spreadOrder.setPricing((Security)account.getDescriptor());
            spreadOrder.setPrice(priceFix);
            spreadOrder.setCurrentLegQuantity(tradeQty);
            spreadOrder.setExecutionMode(ExecutionMode.MANUAL_ORDER);
        }

        OrderEvent event = new OrderEvent(account.getDescriptor(), "Take action", "Take action",
            "CQG Broker Workstation API");
        OrderActionInfo actionInfo = new OrderActionInfo(event);
        // Placed with a null second argument and the "Take action" info that is also reused for
        // any cancel.
        BaseOrder spreadPlaced = delegate.placeOrder(spreadOrder, null, actionInfo);

        // The spread is sent only when placement returned an order and hasNoSession is true;
        // otherwise a SessionException names actionOrder's id.
        if (spreadPlaced != null && spreadPlaced.hasNoSession())
        {
            String oppositeId = spreadPlaced.getOrderId();
            CVSOrder instrumentOrder = delegate.findOrderById(oppositeId, account);
            try
            {
                // incomingBook serves as both markets; priceFix and tradeQty fill the multiplier
                // and skew slots.
                delegate.sendSpreadOrder(actionOrder, incomingBook, instrumentOrder, incomingBook, priceFix, tradeQty);
            }
            catch (SessionException cexe)
            {
                // cancel opposite order
                if (ErrorCode.REQUEST_REJECTED == cexe.getErrorCode())
                {
                    // Only REQUEST_REJECTED cancels the opposite order. Every SessionException is
                    // rethrown as an ADAPTER-origin CQG error that keeps the original message.
                    delegate.cancelOrderWithAction(instrumentOrder.getAccount(), oppositeId, null, actionInfo);
                }
                throw new SessionException(ErrorOrigin.ADAPTER, FeedSource.CQG, null, cexe.getMessage());
            }
        } else
        {
            throw new SessionException(ErrorOrigin.ADAPTER, FeedSource.CQG, null,
                "Take failed on order #" + actionOrder.getThisOrderId() + ". Could not place opposite order.");
        }
    }

    @Override
    public void submitOrder(CVSOrder pendingOrder) throws SessionException
    {
        // Forwards to the delegate's internal cancel with true as the first argument.
        delegate.cancelOrderInternal(true, pendingOrder.getAccountRef(), pendingOrder, null);
    }

    @Override
    public void cancelOrder(CVSOrder cancelOrder)
    {
    }

    @Override
    public void replaceOrder(CVSOrder newOrder)
    {
    }

    @Override
    public ObjectListView getOrders()
    {
        return null;
    }

    @Override
    public boolean checkControlChange(ControlState stateBefore, ContingentOrderInfo ocoInfo,
                                      String instrument, String accountId)
    {
        return false;
    }

    @Override
    public String describeOrder(ContingentOrderInfo ocoInfo)
    {
        return null;
    }

    @Override
    public void addListener(SessionCallback listener)
    {
    }

    @Override
    public void removeListener(SessionCallback listener)
    {
    }
}
