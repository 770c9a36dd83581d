package CVS.app.orderentry.positions;

import CVS.orderentry2.ContractProfitEngine;

/**
 * Told by a profit and loss engine when the market prices of a contract change and when its set
 * of positions changes.
 */
public interface AccountListener {

    void onMarketPriceUpdated(ContractProfitEngine engine);

    void onPositionsSetUpdated(ContractProfitEngine engine);
}
