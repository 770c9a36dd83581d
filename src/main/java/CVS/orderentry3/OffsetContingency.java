package CVS.orderentry3;

import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;
import CVS.util.ThreadSupport;

import java.util.Objects;

/**
 * Order cache observer of the order review dialog: each order update is applied to the dialog's
 * tickets on the Swing thread.
 */
class OffsetContingency extends NoOpParkCareListener {

    final OrderReviewDialog dialog;

    OffsetContingency (OrderReviewDialog dialog1) {
        dialog = Objects.requireNonNull(dialog1);
    }

    @Override
    public void fireOrderUpdated(AccountDescription acc, CVSOrder order, boolean paper) {
        ThreadSupport.invokeLater(() -> dialog.applyUpdate(order));
    }
}
