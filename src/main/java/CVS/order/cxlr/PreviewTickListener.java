/*
 * Forwards quote engine price updates to its controller. The bid labels refresh only under the
 * default quote permissions source, while the source labels refresh on every update; position-set
 * updates are ignored.
 */
package CVS.order.cxlr;

import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;

import java.util.Objects;

class PreviewTickListener implements AccountListener{
    final PreviewLastTickController controller;//ctrl that created this
    
    PreviewTickListener(PreviewLastTickController context){
        Objects.requireNonNull(context);
        controller=context;
    }
    @Override
    public void onMarketPriceUpdated(ContractProfitEngine engine){
        if (controller.quoteSource==QuoteSource.QSERVER_QUOTE_DEFAULT_PERMISSIONS){
            controller.refreshBidAsk();
        }
        controller.refreshSourceLabels();
    }
    @Override
    public void onPositionsSetUpdated(ContractProfitEngine engine){
        //ignore quote removed
    }
}
