package CVS.order.entry.widgets;

import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.util.Objects;

/**
 * Hands the updates of the dialog's order, matched by key, to the cancel/replace dialog on the UI
 * thread.
 */
class ContractId extends NoOpParkCareListener
{
    final CancelReplaceDialog2 dialog;

    ContractId(CancelReplaceDialog2 dialog)
    {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void fireOrderUpdated(AccountDescription account, CVSOrder update, boolean paper)
    {
        CVSOrder shown = dialog.order;
        if (update == null || shown == null || !SwingUtils2.equalsNullSafe(update.getKey(), shown.getKey()))
            return;
        SwingUtils.invokeNowOrLater(() -> dialog.applyOrderUpdate(update));
    }
}
