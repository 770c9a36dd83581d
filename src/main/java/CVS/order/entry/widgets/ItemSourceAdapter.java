/*
 * Price source backed by a PreviewEQTContent: it returns the security of the current leg of the
 * content's order. When getOrder yields no order, it returns null.
 */
package CVS.order.entry.widgets;

import CVS.contract.Contract;
import CVS.r.order.MultiLegOrder;

import java.util.Objects;

/**
 * 项目源适配器
 */
class ItemSourceAdapter implements CVS.priceselector.PriceSource {
    final PreviewEQTContent context;

    ItemSourceAdapter(PreviewEQTContent context) {
        this.context = Objects.requireNonNull(context);
    }

    @Override
    public Contract getQuote() {
        Contract item = null;
        MultiLegOrder order = context.getOrder();
        if (order != null) {
            item = order.getCurrentLegSecurity();
        }
        return item;
    }
}
