// Stand-in for the qst.trading bridge API (the interface between this terminal and trading algos), which no registry serves: written from this project's calls.
package qst.trading.bridge;

/** Outcome of replacing an order: the new order, or the error. */
public class ResultReplaceOrder {
    private final IOrder oldOrder;
    private final IOrder newOrder;
    private final String error;

    public ResultReplaceOrder(IOrder oldOrder, IOrder newOrder) {
        this.oldOrder = oldOrder;
        this.newOrder = newOrder;
        this.error = null;
    }

    public ResultReplaceOrder(IOrder oldOrder, String error) {
        this.oldOrder = oldOrder;
        this.newOrder = null;
        this.error = error;
    }

    public boolean wasSuccessfull() {
        return error == null;
    }

    public IOrder getOldOrder() {
        return oldOrder;
    }

    public IOrder getNewOrder() {
        return newOrder;
    }

    public String getError() {
        return error;
    }
}
