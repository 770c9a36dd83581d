/*
 * Callback that receives a trading mode together with a connection state.
 */
package CVS.conditionalorders;

public interface OrderPairCallback {

    public void accept(CVS.order.TradingMode tradingMode, CVS.order.ConnectionState connectionState);
}
