/*
 * A queued task that re-reads the position at the request's index through refreshPositionValue; a
 * null request is rejected at construction.
 */
package CVS.k.b.a.a.orders;

import CVS.util.RunnableTask;

import java.util.Objects;

class PositionAtIndexReloadTask extends RunnableTask {

    final PositionAtIndexRequest request;

    PositionAtIndexReloadTask(PositionAtIndexRequest request) {
        this.request = Objects.requireNonNull(request);
    }

    @Override
    public void execute() {
        request.refreshPositionValue();
    }
}
