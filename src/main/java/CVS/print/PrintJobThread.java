/*
 * Second stage of the PrintManager pipeline. It applies the saved orientation to the manager's
 * page format, installs the footer-wrapping printable and shows the PrinterJob dialog. On
 * confirmation it starts a PrintRunner that performs the actual print. On cancellation or any
 * failure it clears the manager's printing flag so new requests are accepted again, and a failure
 * also shows an error popup. On Windows the orientation picked in the dialog is read back through
 * reflection and saved with the options.
 */
package CVS.print;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.awt.print.PageFormat;
import java.lang.reflect.Method;
import java.util.Objects;

import javax.print.attribute.standard.OrientationRequested;

class PrintJobThread extends WorkerThread {

    final PrintManager manager;
    private PrintSettings options;
    private PageFooter pageFooter;

    public PrintJobThread(PrintManager manager, PageFooter pageFooter, PrintSettings options) {
        super();
        this.manager = Objects.requireNonNull(manager);
        this.options = options;
        this.pageFooter = pageFooter;
    }

    @Override
    public void doWork() {
        try {
            // Reads the orientation attribute from the print settings; orientationCode turns it
            // into a PageFormat constant.
            OrientationRequested or = (OrientationRequested) options.getAttributes().get(OrientationRequested.class);
            int orientationCode = orientationCode(or);

            manager.pageFormat.setOrientation(orientationCode);

            // Retry once if setting the printable fails
            try {
                manager.printerJob.setPrintable(pageFooter, manager.pageFormat);
            }
            catch(Exception e) {
                manager.printerJob.setPrintable(pageFooter, manager.pageFormat);
            }

            // printDialog returns false when the user cancels, which ends the request here.
            if ( manager.printerJob.printDialog())  {
                if(System.getProperty("os.name").contains("Windows")) {
                    // Read the orientation chosen in the Windows print dialog
                    try {
                        @SuppressWarnings("rawtypes")
                        Class sunWindowsPrinterJob = Class.forName("sun.awt.windows.WPrinterJob");
                        // getOrientAttrib is a private method of the JDK's Windows printer job. It
                        // is made accessible before being invoked on the manager's job, and its
                        // int result is used directly as the PageFormat orientation.
                        Method getOrient = sunWindowsPrinterJob.getDeclaredMethod("getOrientAttrib");
                        getOrient.setAccessible(true);
                        Object orientResult = getOrient.invoke(manager.printerJob);
                        int orientation = (int) orientResult;
                        manager.pageFormat.setOrientation(orientation);

                        options.save();

                    } catch (Throwable t) {
                        // A reflection failure is only reported; printing still goes ahead with
                        // the orientation set earlier.
                        ErrorReporter.report(t, getClass());
                    }
                }
                // PrintRunner performs the blocking print on its own thread and clears printing
                // when it finishes.
                new PrintRunner(this, "CVS.Print - print").start();
            } else {
                manager.printing = false;
            }
        } catch (Throwable t) {
            manager.printing = false;
            ErrorReporter.report(t, getClass());
            new MessageWindow(Messages.getMessage("General","Printing failed. Please use an alternative print mechanism\n(General > Properties > Layout and Organization > Print)"), MessageWindow.errorLevel).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General","Printing Error"), false);
        }
    }

    /**
     * Maps LANDSCAPE, PORTRAIT and REVERSE_LANDSCAPE to their PageFormat constants, reverse
     * portrait to PORTRAIT, and any other value to LANDSCAPE.
     */
    private int orientationCode(OrientationRequested or) {
        int orientationCode = PageFormat.LANDSCAPE;

        if ( or.equals(Printer.landscape)) {
            orientationCode = PageFormat.LANDSCAPE;
        } else if ( or.equals(Printer.portrait)) {
            orientationCode = PageFormat.PORTRAIT;
        } else if ( or.equals(Printer.reverseLandscape)) {
            orientationCode = PageFormat.REVERSE_LANDSCAPE;
        } else if ( or.equals(Printer.reversePortrait)) {
            orientationCode = PageFormat.PORTRAIT;
        }
        return orientationCode;
    }
}
