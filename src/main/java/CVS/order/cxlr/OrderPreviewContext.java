/*
 * Gives a preview its view, account model, order, quote source and style; releasePreview by
 * default simply calls destroy.
 */
package CVS.order.cxlr;

import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;

import javax.swing.JComponent;

public interface OrderPreviewContext {

    JComponent getView();

    AccountDescription getModel();

    MultiLegOrder getOrder();

    OrderGroup getQuoteSource();

    ObjectListView getStyle();

    void destroy();

    /**
     * Releases the preview when its host window goes away.
     */
    default void releasePreview() {
        destroy();
    }
}
