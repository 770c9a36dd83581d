/*
 * Builds a three-layer wrapper around a trading session and picks the classes by which of
 * Dispatcher and UdsResolver the session implements, so the outer object exposes the same extra
 * interfaces. Each branch puts an adapter around the session, then a contingency engine holding
 * the context, log and origin, then a plain wrapper outermost.
 */
package CVS.contingency4;

import CVS.dom.connection.TradingSession;
import app.reject.Dispatcher;
import zennevio.UdsResolver;
import CVS.r.api.OrderService;
import CVS.r.api.SessionWrapper;
import CVS.order.OrderOrigin;
import CVS.util.LogFile;

/**
 * Chooses the appropriate engine wrapper based on the engine's capabilities.
 */
public class ContingencyWrapperFactory {

    /** Selects a wrapped engine based on the interfaces the engine supports. */
    public static TradingSession wrap(TradingSession engine, ContingencyContext state,
        LogFile log, OrderOrigin rules) {
        // The combined check must come first; testing Dispatcher alone first would send a session
        // with both interfaces to the stop branch and drop UdsResolver.
        if (engine instanceof Dispatcher && engine instanceof UdsResolver) {
            return new IcebergPlainEngine(new IcebergStopEngine(new IcebergAdapter(engine), state, log, rules));
        }

        if (engine instanceof Dispatcher) {
            return new PlainOrderAdapter(new StopOrderEngine(new StopLimitAdapter(engine), state, log, rules));
        }

        if (engine instanceof UdsResolver) {
            return new TrailingPlainEngine(new TrailingStopEngine(new TrailingAdapter(engine), state, log, rules));
        }

        return new SessionWrapper(new TrailingStopEngine(new OrderService(engine), state, log, rules));
    }

}
