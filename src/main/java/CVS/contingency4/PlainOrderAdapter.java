/*
 * Outer layer of the stop chain: a SessionWrapper that adds Dispatcher by casting its delegate and
 * forwarding each call unchanged. ContingencyWrapperFactory supplies a StopOrderEngine as the
 * delegate, which implements Dispatcher, so the cast holds.
 */
package CVS.contingency4;

import app.reject.Dispatcher;
import app.reject.Listener;
import app.reject.Rejection;
import CVS.r.api.SessionBackend;
import CVS.r.api.SessionException;
import CVS.r.api.SessionWrapper;
import CVS.r.order.OrderLeg;

class PlainOrderAdapter extends SessionWrapper implements Dispatcher {

    public PlainOrderAdapter(SessionBackend engine) {
        super(engine);
    }

    @Override
    public Rejection request(OrderLeg stampedTrade) throws SessionException {
        return ((Dispatcher) delegate).request(stampedTrade);
    }

    @Override
    public void addListener(Listener listener) {
        ((Dispatcher) delegate).addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        ((Dispatcher) delegate).removeListener(listener);
    }

}
