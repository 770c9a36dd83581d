/*
 * Callback that PriceGrowthApi fires when getContract's chart finishes loading.
 */
package CVS.quotes;

import CVS.contract.Contract;

public interface PriceGrowthListener {

    void onGrowthChanged();

    Contract getContract();
}
