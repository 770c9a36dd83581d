/*
 * Adapts a ContingencyPane to the DefaultOrderComponent contract that the contingency editor is
 * built with. Feature support is decided by the order entry API, using the pane's account and the
 * current leg security of the pane's ticket. The pane itself is returned as the action panel. The
 * component always reports itself active, with a DISABLED display mode.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.ActionCallback;
import CVS.accounts.combo.DefaultOrderComponent;
import CVS.accounts.combo.DisplayMode2;
import CVS.contract.Contract;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

import java.util.Objects;

class ContingencyEditorContext extends DefaultOrderComponent {
    final ContingencyPane contingencyPane;

    ContingencyEditorContext(ContingencyPane contingencyPaneParam) {
        super();
        Objects.requireNonNull(contingencyPaneParam);
        contingencyPane = contingencyPaneParam;
    }

    @Override
    public boolean supports(OrderFeature feature, OrderOrigin origin) {
        // Stays false when no API instance exists or when any step throws; the throwable is
        // reported and swallowed, never rethrown to the editor.
        boolean ret = false;
        try {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            if (api == null)
                return ret;

            AccountDescription account = contingencyPane.getAccount();
            // Stays null until the pane has a ticket, and that null is passed on to
            // isActionAllowed unchanged.
            Contract security = null;
            if (contingencyPane.ticket != null)
                security = contingencyPane.ticket.getCurrentLegSecurity();
            ret = api.isActionAllowed(security, account, feature, origin);

        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "TT - ContingencyPane - ContingencyEditorContext - is available");
        }

        return ret;
    }

    @Override
    public ActionCallback getPanel() {
        return contingencyPane;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public DisplayMode2 getDisplayMode() {
        return DisplayMode2.DISABLED;
    }
}
