package CVS.client.orderentry.entry;

import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderFactory;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;

/**
 * Builds and adjusts the order tickets that click actions place: a new order at a price, chosen as
 * a limit or a stop order by where the price lies against the market, or a replacement of a working
 * order at a new price.
 */
public class OrderBuilder
{
    private OrderBuilder()
    {
    }

    /**
     * A ticket that replaces the working order, with its own price.
     */
    public static MultiLegOrder createOrder(CVSOrder order)
    {
        return OrderFactory.fromState(order);
    }

    /**
     * A ticket that replaces the working order at the new price.
     */
    public static MultiLegOrder createOrder(CVSOrder order, double price)
    {
        return OrderFactory.fromState(order, price);
    }

    /**
     * A new order on the side, at the price; null when no ticket can be built for the contract.
     */
    public static MultiLegOrder createLimitOrder(AccountDescription account, boolean buy, int quantity,
                                                 Contract contract, double price, double marketPrice)
    {
        MultiLegOrder ticket = OrderEntryFactory.buildOrder(account, buy ? Side.BUY : Side.SELL, quantity, contract,
                price, OrderType.LIMIT, Double.NaN);
        if (ticket != null)
            applySide(account, ticket, buy, price, marketPrice);
        return ticket;
    }

    /**
     * Turns the ticket to the side and the price. A buy above the market or a sell below it is a stop
     * order, any other price (or an unknown one) a limit order.
     */
    public static void applySide(AccountDescription account, MultiLegOrder ticket, boolean buy, double price,
                                 double marketPrice)
    {
        Side side = buy ? Side.BUY : Side.SELL;

        // the first leg carries the order's side; the other legs keep their orientation to it
        if (ticket.getLegCount() > 0 && ticket.getSide(0) != side)
        {
            for (int leg = 0; leg < ticket.getLegCount(); leg++)
                ticket.setLegInstrument(leg, ticket.getSide(leg) == Side.BUY ? Side.SELL : Side.BUY);
        }

        boolean stop = !Double.isNaN(price) && !Double.isNaN(marketPrice)
                && (buy ? price > marketPrice : price < marketPrice);
        ticket.setRouting(stop ? OrderType.STOP : OrderType.LIMIT);
        adjustPrice(ticket, price);

        if (OrderEntryUtilities.isPntEligible(account))
            ticket.setExecutionMode(CVS.order.ExecutionMode.MANUAL_ORDER);
    }

    public static void adjustPrice(MultiLegOrder ticket, double price)
    {
        ticket.setPrice(price);
    }
}
