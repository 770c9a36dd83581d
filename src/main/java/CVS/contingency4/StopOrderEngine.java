/*
 * Contingency layer of the stop chain. OrderEngineAdapter routes login, placement, cancels and
 * queries through the contingency delegate. The Dispatcher calls added here cast the wrapped
 * engine and go straight to it, bypassing the delegate. ContingencyWrapperFactory wraps a
 * StopLimitAdapter here.
 */
package CVS.contingency4;

import app.reject.Dispatcher;
import app.reject.Listener;
import app.reject.Rejection;
import CVS.r.api.SessionBackend;
import CVS.r.api.SessionException;
import CVS.r.order.OrderLeg;
import CVS.order.OrderOrigin;
import CVS.util.LogFile;

/**
 * Wraps a backend engine and enables stop-style dispatch support.
 */
class StopOrderEngine extends OrderEngineAdapter implements Dispatcher {

    public StopOrderEngine(SessionBackend engine, ContingencyContext state,LogFile config,
        OrderOrigin rules) {
        super(engine, state, config, rules);
    }

    @Override
    public Rejection request(OrderLeg stampedTrade) throws SessionException {
        return ((Dispatcher) engine).request(stampedTrade);
    }

    @Override
    public void addListener(Listener listener) {
        ((Dispatcher) engine).addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        ((Dispatcher) engine).removeListener(listener);
    }

}
