// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Outcome of placing an order: the order placed, or the error. */
public class ResultPlaceOrder {
    private final IOrder order;
    private final String error;

    public ResultPlaceOrder(IOrder order) {
        this.order = order;
        this.error = null;
    }

    public ResultPlaceOrder(String error) {
        this.order = null;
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
