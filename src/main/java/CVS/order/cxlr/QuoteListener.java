/*
 * Relays quote engine events for the preview panel through SwingUtils.invokeNowOrLater. Price
 * updates run QuotePriceUpdateTask, and position-set updates run QuoteHideTask.
 */
package CVS.order.cxlr;

import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;
import CVS.util.SwingUtils;

import java.util.Objects;

class QuoteListener implements AccountListener{
    final OrderPreviewPanel context;
    
    QuoteListener(OrderPreviewPanel context){
        Objects.requireNonNull(context);
        this.context=context;
    }
    @Override
    public void onMarketPriceUpdated(ContractProfitEngine engine){
        SwingUtils.invokeNowOrLater(new QuotePriceUpdateTask(this));
    }
    @Override
    public void onPositionsSetUpdated(ContractProfitEngine engine){
        SwingUtils.invokeNowOrLater(new QuoteHideTask(this));
    }
}
