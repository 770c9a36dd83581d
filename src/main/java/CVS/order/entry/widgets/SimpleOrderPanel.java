/*
 * Cancel-replace panel that picks its detail row by product type: an FxContract gets an OptionRow,
 * and any other product gets a plain CurrencyValueRow. The constructor passes its arguments
 * unchanged to CancelReplacePanel.
 */
package CVS.order.entry.widgets;

import CVS.contract.FxContract;
import CVS.contract.ProductContract;
import CVS.order.cxlr.OrderControlSubset;
import CVS.dom.connection.CVSOrder;
import CVS.r.order.MultiLegOrder;

/**
 * 简单订单面板实现
 */
public class SimpleOrderPanel extends CancelReplacePanel {
    
    public SimpleOrderPanel(final OrderControlSubset controls,
                           final CVSOrder cvsOrder,
                           final MultiLegOrder multiLegOrder,
                           final boolean isHistoricalAccount) {
        super(controls, cvsOrder, multiLegOrder, isHistoricalAccount);
    }

    @Override
    public void dispose() {
        if (this.canClose()) {
            return;
        }
        super.dispose();
    }

    @Override
    protected CurrencyValueRow createDetailPanel(final ProductContract product) {
        // This is tested before the fallback, so an FxContract gets the OptionRow subtype rather
        // than the base row.
        if (product instanceof FxContract) {
            return new OptionRow((FxContract) product);
        }

        return new CurrencyValueRow(product);
    }

}
