/*
 * Lets a thread block until a DocPrintJob reaches an end state; the constructor registers a
 * completion listener that sets completed and notifies.
 */
package CVS.print;

import javax.print.DocPrintJob;
import javax.print.event.PrintJobListener;

class PrintJobWaiter {

    boolean completed;

    PrintJobWaiter(Printer printer, DocPrintJob job) {
        completed = false;
        PrintJobListener listener = new PrintJobCompletionListener(this);
        job.addPrintJobListener(listener);
    }

    synchronized public void awaitCompletion() {
        try {
            // The loop re-checks completed after each wake-up, so a spurious wake-up does not end
            // the wait, while an interrupt does.
            while (!completed) {
                wait();
            }
        } catch (InterruptedException e) {
            // Stop waiting when interrupted
        }
    }
}
