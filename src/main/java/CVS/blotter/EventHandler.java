package CVS.blotter;

/**
 * Receives one AlgoLoadResult per handle call.
 */
public interface EventHandler {
    void handle(AlgoLoadResult event);
}
