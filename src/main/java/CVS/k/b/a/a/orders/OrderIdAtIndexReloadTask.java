/*
 * A queued task that re-reads the order id at the request's index through refreshOrderValue; a
 * null request is rejected at construction.
 */
package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

class OrderIdAtIndexReloadTask extends RunnableTask {

    final OrderIdAtIndexRequest request;

    OrderIdAtIndexReloadTask(OrderIdAtIndexRequest request) {
        this.request = Objects.requireNonNull(request);
    }

    @Override
    public void execute() {
        request.refreshOrderValue();
    }
}
