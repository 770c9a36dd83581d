/*
 * Order preview panel whose value row depends on the product: an FxContract gets an OptionRow, and
 * any other product gets a plain CurrencyValueRow. The constructor passes all its arguments
 * unchanged to OrderPreviewPanel.
 */
package CVS.order.entry.widgets;

import CVS.contract.FxContract;
import CVS.contract.ProductContract;
import CVS.orderentry.OrderEvent;
import CVS.order.cxlr.OrderControls;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;

/**
 * 数量订单面板实现
 */
public class QuantityOrderPanel extends OrderPreviewPanel {
    
    public QuantityOrderPanel(final OrderControls controls,
                             final AccountDescription panel,
                             final MultiLegOrder order,
                             final int additionalFlags,
                             final OrderEvent entryEvent) {
        super(controls, panel, order, additionalFlags, entryEvent);
    }

    @Override
    public void dispose() {
        if (this.canClose()) {
            return;
        }
        super.dispose();
    }

    @Override
    protected CurrencyValueRow createValueRow(final ProductContract product) {
        // This check comes before the fallback, so an FxContract gets the OptionRow subtype
        // instead of the base CurrencyValueRow.
        if (product instanceof FxContract) {
            return new OptionRow((FxContract) product);
        }
        return new CurrencyValueRow(product);
    }
}
