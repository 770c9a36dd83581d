/*
 * Obtains the PageFormat a print service would use for an attribute set, without printing
 * anything. fetchPageFormat submits this object as a Printable to a new job on the service. The
 * service calls print, which records the format it was handed and answers NO_SUCH_PAGE, so no page
 * is produced. The caller polls the two volatile fields until the format arrives or a job-ending
 * event fires, and gets null when the job ends first or anything throws. Neither field is reset,
 * so each instance serves one fetch, and Printer creates a new one each time.
 */
package CVS.print;

import CVS.util.ErrorReporter;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;

class PageFormatFetcher implements Printable {

    private PrintService service;
    private PrintRequestAttributeSet attributes;
    /**
     * Written on the print job's thread and read by the polling caller, hence volatile.
     */
    private volatile PageFormat pageFormat;
    private volatile boolean jobEnded;

    public PageFormatFetcher(Printer printer, PrintService service, PrintRequestAttributeSet attributes) {
        this.service = service;
        this.attributes = attributes;
    }

    public PageFormat fetchPageFormat() {
        DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        SimpleDoc doc = new SimpleDoc(this, flavor, null);
        DocPrintJob job = service.createPrintJob();
        // Every terminal event, including failure and cancellation, stops the poll, so the caller
        // is not left waiting when print is never called.
        job.addPrintJobListener(new PrintJobAdapter() {
            @Override
            public void printJobCompleted(PrintJobEvent pje) {
                jobEnded = true;
            }

            @Override
            public void printJobFailed(PrintJobEvent pje) {
                jobEnded = true;
            }

            @Override
            public void printJobCanceled(PrintJobEvent pje) {
                jobEnded = true;
            }

            @Override
            public void printJobNoMoreEvents(PrintJobEvent pje) {
                jobEnded = true;
            }
        });
        try {
            job.print(doc, attributes);
            // The format is set by print() on the job's thread, so this polls every 100 ms until
            // it arrives or the job ends.
            while (pageFormat == null && !jobEnded) {
                Thread.sleep(100);
            }
            return pageFormat;
        } catch (Throwable t) {
            // The failure report lists each request attribute as category=value, so the rejected
            // combination can be seen.
            StringBuffer sb = new StringBuffer();
            sb.append("CVSPrinter -> fetchPageFormat():\n");
            for (Attribute a : attributes.toArray()) {
                sb.append(a.getCategory().getName());
                sb.append("=");
                sb.append(a);
                sb.append("\n");
            }
            ErrorReporter.report(t, getClass(), sb.toString());
            return null;
        }
    }

    @Override
    public int print(Graphics g, PageFormat pf, int page) {
        // The format passed in on the first call is the result, and returning NO_SUCH_PAGE ends
        // the job with nothing rendered.
        pageFormat = pf;
        return NO_SUCH_PAGE;
    }

}
