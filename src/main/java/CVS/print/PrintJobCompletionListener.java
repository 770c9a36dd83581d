/*
 * Bridges print job events to a PrintJobWaiter: completion, failure, cancellation and
 * no-more-events each call notifyWaiter.
 */
package CVS.print;

import java.util.Objects;

import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

class PrintJobCompletionListener extends PrintJobAdapter {

    final PrintJobWaiter waiter;

    PrintJobCompletionListener(PrintJobWaiter waiter) {
        this.waiter = Objects.requireNonNull(waiter);
    }

    @Override
    public void printJobCanceled(PrintJobEvent evt) {
        notifyWaiter();
    }

    @Override
    public void printJobCompleted(PrintJobEvent evt) {
        notifyWaiter();
    }

    @Override
    public void printJobFailed(PrintJobEvent evt) {
        notifyWaiter();
    }

    @Override
    public void printJobNoMoreEvents(PrintJobEvent evt) {
        notifyWaiter();
    }

    /**
     * Sets the flag and notifies while holding the waiter's monitor, the same one awaitCompletion
     * waits on, so the change cannot slip in between its check and its wait.
     */
    void notifyWaiter() {
        synchronized (waiter) {
            waiter.completed = true;
            waiter.notify();
        }
    }

}
