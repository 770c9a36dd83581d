/*
 * Runs PrintManager.preparePrintJob off the caller's thread. Any throwable clears the manager's
 * printing flag before it is reported, so one failed preparation does not make later print calls
 * be refused as already in progress.
 */
package CVS.print;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

class PreparePrintThread extends WorkerThread {

    final PrintManager manager;
    private PageRenderer document;
    private PrintSettings options;

    public PreparePrintThread(PrintManager manager, PageRenderer document, PrintSettings options) {
        super();
        this.manager = Objects.requireNonNull(manager);
        this.document = document;
        this.options = options;
    }

    @Override
    public void doWork() {
        try {
            manager.preparePrintJob(document, options);
        } catch (Throwable t) {
            manager.printing = false;
            ErrorReporter.report(t, getClass(), "printing");
        }
    }

}
