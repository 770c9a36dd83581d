/*
 * Turns account and descriptor events into deferred refreshes of the logo item. Each relevant
 * event queues a task through SwingUtils.invokeLater, and the task calls the item's beginUpdate.
 */
package CVS.M.orderentry;

import CVS.r.order.AccountDescriptor;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Listens for events.
 */
class StatusRefreshListener extends NoOpParkCareListener implements AccountNotifier {
    StatusRefreshListener(LogoStatusItem owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public void onDescriptorUpdated(AccountDescriptor descriptor) {
        // Ignore updates for PTS feed.
        if (descriptor.getSettings().getMode() != FeedSource.PTS) {
            SwingUtils.invokeLater(new UpdateRefreshTask(this));
        }
    }

    /**
     * Every account notification triggers a refresh, whatever the mode or book.
     */
    public void notifyAccount(TradingMode mode, AccountDescription book) {
        SwingUtils.invokeLater(new ConnectionRefreshTask(this));
    }

    final LogoStatusItem owner;
}
