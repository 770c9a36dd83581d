package CVS.contingency4;

import app.reject.Dispatcher;
import CVS.quotes.dispatch.Listener;
import app.reject.Rejection;
import CVS.r.api.SessionBackend;
import CVS.r.api.SessionException;
import CVS.trading.order.LabelTrade;
import CVS.order.OrderOrigin;
import CVS.util.LogFile;

/**
 * Wraps a backend engine and enables stop-style dispatch support.
 */
class StopOrderEngine extends OrderEngineAdapter implements Dispatcher {

    /**
     * Built by the factory only over a StopLimitAdapter, which provides the Dispatcher that the
     * casts below require.
     */
    public StopOrderEngine(SessionBackend engine, ContingencyContext state,LogFile config,
        OrderOrigin rules) {
        super(engine, state, config, rules);
    }

    @Override
    public Rejection request(LabelTrade stampedTrade) throws SessionException {
        // Dispatch calls bypass the delegate; a wrapped engine that is not a Dispatcher fails here
        // with ClassCastException.
        return ((Dispatcher) engine).request(stampedTrade);
    }

    @Override
    public void addDispatchListener(Listener listener) {
        ((Dispatcher) engine).addDispatchListener(listener);
    }

    @Override
    public void removeDispatchListener(Listener listener) {
        ((Dispatcher) engine).removeDispatchListener(listener);
    }

}
