/*
 * Price source backed by a CancelReplaceDialog: the quote is the security of the current leg of
 * the dialog's order. When the dialog has no order, the quote is null.
 */
package CVS.order.entry.widgets;

import CVS.contract.Contract;
import CVS.r.order.MultiLegOrder;

import java.util.Objects;

/**
 * 项目提供器适配器
 */
class ItemProviderAdapter implements CVS.priceselector.PriceSource {
    final CancelReplaceDialog panel;

    ItemProviderAdapter(CancelReplaceDialog panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public Contract getQuote() {
        Contract item = null;
        MultiLegOrder order = panel.getOrder();
        if (order != null) {
            item = order.getCurrentLegSecurity();
        }
        return item;
    }
}
