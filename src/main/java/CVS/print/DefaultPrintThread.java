/*
 * Carries one print request from Printer.dispatchPrint onto a worker thread, where doWork hands
 * every captured argument to Printer.doPrint with a null job name, so doPrint builds its own
 * timestamped name. All fields are fixed at construction, and a null printer fails in the
 * constructor rather than later on the thread.
 */
package CVS.print;

import CVS.util.WorkerThread;

import java.util.Objects;

import javax.print.attribute.standard.OrientationRequested;

class DefaultPrintThread extends WorkerThread {

    final PageRenderer document;
    final OrientationRequested orientation;
    final boolean showFooter;
    final boolean printAsImage;
    final PageLayout layout;
    final boolean showDialog;
    final Printer printer;

    DefaultPrintThread(Printer printer, String name, PageRenderer document, OrientationRequested orientation, boolean showFooter, boolean printAsImage, PageLayout layout, boolean showDialog) {
        super(name);
        this.document = document;
        this.orientation = orientation;
        this.showFooter = showFooter;
        this.printAsImage = printAsImage;
        this.layout = layout;
        this.showDialog = showDialog;
        this.printer = Objects.requireNonNull(printer);
    }

    @Override
    public void doWork() {
        printer.doPrint(null, document, orientation, showFooter, printAsImage, layout, showDialog);
    }

}
