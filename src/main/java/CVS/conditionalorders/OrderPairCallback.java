package CVS.conditionalorders;

/**
 * Callback that receives a trading mode and a connection state together.
 */
public interface OrderPairCallback {

    public void accept(CVS.order.state.TradingMode tradingMode, CVS.order.state.ConnectionState connectionState);
}
