/*
 * Order display component exposing its view, order and style, with destroy for teardown.
 */
package CVS.order.cxlr;

import CVS.collections.ObjectListView;
import CVS.r.order.MultiLegOrder;

import javax.swing.JComponent;

public interface OrderWidget {

    JComponent getView();

    MultiLegOrder getOrder();

    ObjectListView getStyle();

    void destroy();
}
