package CVS.contingency4;

import CVS.r.api.SessionBackend;
import CVS.order.OrderOrigin;
import CVS.util.LogFile;

/** Creates delegate instances that implement contingency routing behavior. */
final class ContingencyDelegateFactory {

    /** Creates an order router for the supplied engine and rules. */
    public static ContingencyDelegate create(SessionBackend engine,
        ContingencyContext state, LogFile log, OrderOrigin rules) {
        // A new router on every call; nothing is cached or shared between callers.
        return new OrderRouter(engine, state, log, rules);
    }

}
