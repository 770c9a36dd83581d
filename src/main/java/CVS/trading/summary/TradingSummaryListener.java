/*
 * Callbacks from TradingSummaryModel: data refreshed, monitored account replaced, or currency
 * switched.
 */
package CVS.trading.summary;

import CVS.contract.CurrencyCode;

interface TradingSummaryListener {

    void onRefresh(TradingSummaryModel model);
    
    void onLayout(TradingSummaryModel model);
    
    void onCurrencyChanged(CurrencyCode currency);
}
