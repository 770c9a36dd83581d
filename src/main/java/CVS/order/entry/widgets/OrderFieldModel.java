/*
 * Adapts the cancel/replace preview dialog to the order-component interface. Feature support is
 * asked of the order-entry API for the dialog order's contract and account, and the dialog itself
 * serves as the action panel. refresh resizes the dialog, notifies its host and recolors the
 * title, and values are displayed as labels.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.ActionCallback;
import CVS.accounts.combo.DefaultOrderComponent;
import CVS.accounts.combo.DisplayMode2;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

class OrderFieldModel extends DefaultOrderComponent {
    final CancelReplacePreviewDialog dialog;

    OrderFieldModel(CancelReplacePreviewDialog dialog) {
        super();
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public boolean supports(OrderFeature feature, OrderOrigin methodType) {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        AccountDescription account = dialog.order.getAccountRef();
        return api.isActionAllowed(dialog.order.getContract(), account, feature, methodType);
    }

    @Override
    public ActionCallback getPanel() {
        return dialog;
    }

    @Override
    public void refresh() {
        dialog.updateDialogSize();
        dialog.notifyHost();
        dialog.modernOrderPanel.updateTitleColor();
    }

    @Override
    public DisplayMode2 getDisplayMode() {
        return DisplayMode2.LABEL;
    }
}
