// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Outcome of cancelling an order; without an error it succeeded. */
public class ResultCancelOrder {
    private final IOrder order;
    private final String error;

    public ResultCancelOrder(IOrder order) {
        this(order, null);
    }

    public ResultCancelOrder(IOrder order, String error) {
        this.order = order;
        this.error = error;
    }

    public boolean wasSuccessfull() {
        return error == null;
    }

    public IOrder getOrder() {
        return order;
    }

    public String getError() {
        return error;
    }
}
