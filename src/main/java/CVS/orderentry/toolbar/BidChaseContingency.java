package CVS.orderentry.toolbar;

import CVS.FeatureGate;
import CVS.accounts.combo.PreviewMode;
import CVS.action.Action2;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.order.action.OrderActionFactory;
import CVS.order.entry3.OrderEntryUtil;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderTicket;
import CVS.orderentry.OrderTicketField;
import CVS.orderentry.StringListener;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Listens to the quick entry field: passes its updates on to the toolbar's listeners and, when the
 * text is submitted, checks the ticket and places its order.
 */
class BidChaseContingency
    implements StringListener
{
    final OrderEntryToolbar toolbar;

    BidChaseContingency(OrderEntryToolbar toolbar)
    {
        this.toolbar = Objects.requireNonNull(toolbar);
    }

    @Override
    public void fieldUpdated(String fieldId)
    {
        toolbar.notifyListeners(fieldId);
    }

    @Override
    public void fieldSubmitted(String fieldId)
    {
        // The checks wait for the user's answers on the event thread, so the order is placed from
        // the quick entry queue.
        ContextRegistry.getOrCreateInstance().getContext("OE-QuickEntry").execute(this::submit);
    }

    /**
     * Places the order of the quick entry ticket. An account typed in the ticket must be one of
     * the accounts of the current trading mode; without one the current account is used. A price
     * outside the single-leg range or the price band is placed only once the user confirms.
     */
    final void submit()
    {
        try
        {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            if (api == null) return;
            OrderTicket model = toolbar.getOrderEntryModel();
            // After an order the ticket keeps only the account (refreshKey) while the focused field
            // keeps its text (QuickEntryField.refreshFromModel): Enter places what the field shows.
            model.setText(toolbar.getQuickEntryField().getText());
            // Both show their own error on the first problem.
            if (!model.validate() || !model.checkPrices()) return;

            TradingMode mode = OrderEntryController.getInstance().getTradingMode();
            String accountId = model.getField(OrderTicketField.ACCOUNT);
            AccountDescription account = null;
            if (accountId != null && accountId.trim().length() > 0)
            {
                AccountDescription typed = OrderEntryUtilities.findOrderById(accountId);
                for (AccountDescription next : (Iterable<AccountDescription>) api.getCurrentOrders(mode))
                {
                    if (next.equals(typed))
                    {
                        account = next;
                        break;
                    }
                }
                if (account == null)
                {
                    HashMap params = new HashMap(1);
                    params.put("account", accountId);
                    SwingUtils.invokeAndWait(new InvalidAccountTask(this, params));
                    return;
                }
            }
            else
            {
                account = OrderEntryController.getInstance().getCurrentAccountState();
            }
            if (account == null)
            {
                SwingUtils.invokeAndWait(new ErrorMessageTask(this, "Missing account"));
                return;
            }

            MultiLegOrder order = new MultiLegOrder(model.getSessionManager().getOrder());
            if (!OrderEntryUtil.isWithinSingleLegRange(order) || !OrderEntryUtil.isWithinPriceBand(order))
            {
                HashMap map = new HashMap(1);
                map.put("threshold", String.valueOf(OrderEntryUtil.getTolerance(order)));
                String msg = Messages.getMessage("OrderEntry", "price threshold message", map) + "\n"
                        + Messages.getMessage("OrderEntry", "Are you sure you want to continue?");
                AtomicBoolean confirmed = new AtomicBoolean(false);
                SwingUtils.invokeAndWait(new ConfirmWarningTask(this, msg, confirmed));
                if (!confirmed.get()) return;
            }

            // As for the order entry panel: no preview, unless the extended feature is on.
            PreviewMode preview = FeatureGate.isExtendedFeatureOn() ? PreviewMode.PREVIEW : PreviewMode.NO_PREVIEW;
            OrderEvent event = new OrderEvent(account.getDescriptor(), "OE Toolbar", "quick entry", "OE Toolbar");
            Action2 action = OrderActionFactory.createAction(preview, account, order, null, event);
            api.getSession().submit(action, null);

            // The quick entry keeps only the account for the next order.
            SwingUtils.invokeLater(new RefreshKeyTask(this, accountId));
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OE - place the quick entry order");
        }
    }

    /**
     * Leaves only the given account (none for null) in the quick entry text.
     */
    final void refreshKey(String key)
    {
        toolbar.setAccountNumber(key != null ? key : "");
    }
}
