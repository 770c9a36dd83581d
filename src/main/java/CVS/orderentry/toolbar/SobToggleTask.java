package CVS.orderentry.toolbar;

import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Flips the shared order book setting and subscribes or unsubscribes the connected accounts, off
 * the event thread.
 */
class SobToggleTask extends Thread
{
    final OrderEntryToolbar toolbar;

    SobToggleTask(OrderEntryToolbar toolbar) {
        super("OE - toggle shared order book");
        this.toolbar = Objects.requireNonNull(toolbar);
    }

    @Override
    public void run() {
        try {
            toolbar.toggleSharedOrderBook();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "toggle shared order book");
        }
    }
}
