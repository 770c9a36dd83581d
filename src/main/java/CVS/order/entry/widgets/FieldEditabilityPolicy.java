/*
 * Order context for a PreviewEQTContent: it exposes that content's order, its model, the order's
 * current-leg contract and the error pane, and it decides which fields may trade. canTrade allows
 * every identifier except under the QOR, PTS and QST_FIX feeds, where only "account", "Quantity"
 * and "Session" pass.
 */
package CVS.order.entry.widgets;

import CVS.contract.Contract;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;
import CVS.order.FeedSource;

import java.util.Objects;

class FieldEditabilityPolicy implements CVS.orderentry5.OrderContext {
    final PreviewEQTContent context;

    FieldEditabilityPolicy(PreviewEQTContent context) {
        this.context = Objects.requireNonNull(context);
    }

    @Override
    public MultiLegOrder getOrder() {
        return context.order;
    }

    @Override
    public AccountDescription getPanel() {
        return context.getModel();
    }

    @Override
    public Contract getContract() {
        return context.order.getCurrentLegSecurity();
    }

    @Override
    public StatusMessagePanel getOrderInfo() {
        return context.errorPane;
    }

    @Override
    public boolean canTrade(final String contextIdentifier) {
        final AccountDescription panel = this.getPanel();
        // Starts true, so a null identifier or a null panel allows trading. Example: with provider
        // PTS, "Quantity" gives true but "Price" gives false; with any other provider, both give
        // true.
        boolean allowed = true;

        if (contextIdentifier != null && panel != null) {
            final FeedSource providerType = panel.getProvider();

            if (providerType == FeedSource.QOR
                    || providerType == FeedSource.PTS
                    || providerType == FeedSource.QST_FIX) {
                // set allowed based on the context identifier

                if ("account".equals(contextIdentifier)
                        || "Quantity".equals(contextIdentifier)
                        || "Session".equals(contextIdentifier)
                ) {
                    allowed = true;
                } else {
                    allowed = false;
                }
            }
        }

        return allowed;
    }

}
