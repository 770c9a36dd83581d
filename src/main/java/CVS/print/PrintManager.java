/*
 * Singleton front end for the alternate print path, built on one shared PrinterJob. print claims
 * the volatile printing flag under printLock, and a second request while it is set gets a warning
 * popup instead. Otherwise the work passes from PreparePrintThread to preparePrintJob, then to
 * PrintJobThread for the dialog, then to PrintRunner and executePrint, each on its own thread.
 * Whichever stage ends the request clears printing.
 */
package CVS.print;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class PrintManager {

    private static volatile PrintManager instance = null;
    PrinterJob printerJob;
    PageFormat pageFormat;
    volatile boolean printing = false;
    private final Object printLock = new Object();

    private PrintManager() {
        printerJob = PrinterJob.getPrinterJob();
    }

    public static PrintManager getInstance() {
        if (instance == null) {
            instance = new PrintManager();
        }
        return instance;
    }

    public void print(PageRenderer document, PrintSettings settings) {
         boolean busy;
         // Reading and setting the flag in one synchronized block means only one of two
         // simultaneous callers sees it clear and starts a job.
         synchronized (printLock) {
            busy = printing;
            printing = true;
         }
         if(busy) {
            new MessageWindow(Messages.getMessage("General", "Print job scheduling in progress"), MessageWindow.warningLevel).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Warning"), true);
         } else {
            new PreparePrintThread(this, document, settings).start();
         }
    }

    synchronized final void preparePrintJob(PageRenderer document, PrintSettings settings) {
        // The job name is the application name and version plus the current time, with spaces
        // turned into underscores and slashes and colons into hyphens.
        String jobName = (AppVersion.getDisplayNameWithVersion()+ " " + new DateTime().toString().replaceAll(" ", "_").replaceAll("/","-").replaceAll(":","-")).trim();
        printerJob.setJobName(jobName);
        // pageFormat is replaced with the job's default page for every request; PrintJobThread
        // then sets its orientation.
        pageFormat = printerJob.defaultPage();

        PageFooter footer = new PageFooter(document, settings.isPrintDate());

        new PrintJobThread(this, footer, settings).start();

    }

    final void executePrint() {
        try {
            printerJob.print();
            printing = false;
        } catch (PrinterException e1) {
            printing = false;
            ErrorReporter.report(e1, getClass(), "printing");
        }
    }

}
