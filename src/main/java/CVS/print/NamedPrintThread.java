/*
 * Does the same hand-off as the default print thread but keeps a caller-supplied job name.
 * Printer.dispatchNamedPrint creates it, and doWork passes jobName and the other captured
 * arguments to Printer.doPrint on a worker thread. A null or blank jobName still reaches doPrint,
 * which then substitutes its generated name.
 */
package CVS.print;

import CVS.util.WorkerThread;

import java.util.Objects;

import javax.print.attribute.standard.OrientationRequested;

class NamedPrintThread extends WorkerThread {

    final String jobName;
    final PageRenderer document;
    final OrientationRequested orientation;
    final boolean showFooter;
    final boolean printAsImage;
    final PageLayout layout;
    final boolean showDialog;
    final Printer printer;

    NamedPrintThread(Printer printer, String name, String jobName, PageRenderer document, OrientationRequested orientation, boolean showFooter, boolean printAsImage, PageLayout layout, boolean showDialog) {
        super(name);
        this.jobName = jobName;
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
        printer.doPrint(jobName, document, orientation, showFooter, printAsImage, layout, showDialog);
    }

}
