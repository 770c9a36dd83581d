package CVS.orderentry2;

import CVS.dom.connection.OrderEntry;

/**
 * An ObjectComparator which sorts the orders by price and oldest first.
 */
class PriceOrderComparator extends TimeOrderComparator {

    PriceOrderComparator(ContractProfitEngine engine) {
        super(engine);
    }

    @Override
    public int compareOrders(OrderEntry a, OrderEntry b) {
        try {
            // compare by order price first
            double priceA = a.getQuantity();
            // Orders are sorted by ascending getQuantity() first. Equal values, or any exception,
            // fall back to the time order.
            double priceB = b.getQuantity();

            if (Double.compare(priceA, priceB) < 0) return -1;
            if (Double.compare(priceA, priceB) > 0) return 1;

        } catch (Throwable ignore) {
        }

        return super.compareOrders(a, b);
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareOrders((OrderEntry) o, (OrderEntry) o1);
    }
}
