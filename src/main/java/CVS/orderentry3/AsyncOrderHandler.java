package CVS.orderentry3;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.util.ThreadSupport;

import java.util.Objects;

/**
 * Asynchronous order handler delivers the created order in
 * the background.
 */
class AsyncOrderHandler implements OrderHandler {

    /**
     * Target.
     */
    final OrderAmendDialog target;

    /**
     * Constructor.
     *
     * @param o target. Must not be null.
     */
    AsyncOrderHandler(final OrderAmendDialog o) {
        // A null target fails here, at construction, instead of later in the background task.
        Objects.requireNonNull(o);
        this.target = o;
    }

    /**
     * Constructs an asynchronous task for order dispatching and
     * delivers it to the thread manager.
     */
    @Override
    public void dispatch(final AccountDescription acc, final CVSOrder order) {
        // Returns at once; OrderTask carries the target, account and order to the later run.
        ThreadSupport.invokeLater(new OrderTask(this.target, acc, order));
    }
}
