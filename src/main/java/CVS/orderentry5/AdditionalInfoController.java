package CVS.orderentry5;

import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.CashAmount;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Fetches the additional margin of the pane's contract for the pane's account. The request runs
 * on a worker; the answer is shown on the event thread unless the controller was shut down
 * meanwhile.
 */
class AdditionalInfoController {

    final AdditionalInfoPane owner;
    /**
     * The last bid and ask quoted for the ticket's contract (see BidAskQuoteTask).
     */
    final QuoteValues values = new QuoteValues();
    private volatile boolean shutdown;

    /**
     * Quoted amounts by key.
     */
    static final class QuoteValues extends java.util.HashMap<String, Money> {
        final String bidKey = "bid";
        final String askKey = "ask";
    }

    AdditionalInfoController(AdditionalInfoPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    /**
     * The account and contract are read on the calling thread, so the answer belongs to the
     * ticket as it was when the refresh was asked for.
     */
    void refresh() {
        OrderContext ticket = owner.ticket;
        if (shutdown || ticket == null) {
            return;
        }
        final AccountDescription account = ticket.getPanel();
        final Contract contract = ticket.getContract();
        if (account == null || contract == null) {
            SwingUtils.invokeNowOrLater(() -> owner.updateLabelValue(owner.marginLabel, null));
            return;
        }
        new WorkerThread() {
            @Override
            protected void doWork() {
                try {
                    CashAmount margin = OrderEntryAPI.getInstance().getContractMargins(account,
                            OrderEntryController.getInstance().getTradingMode(), contract);
                    final Money value = margin == null ? null
                            : new Money(Money.fromJavaCurrency(margin.getCurrency()), margin.getAmount());
                    SwingUtils.invokeLater(() -> {
                        if (!shutdown) {
                            owner.updateLabelValue(owner.marginLabel, value);
                        }
                    });
                } catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "AdditionalInfo - request the additional margin");
                }
            }
        }.start();
    }

    /**
     * After shutdown no refresh starts, and answers still on their way are dropped.
     */
    void shutdown() {
        shutdown = true;
    }
}
