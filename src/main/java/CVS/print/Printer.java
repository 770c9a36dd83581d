/*
 * Entry point for application printing, kept as a lazily created singleton that owns one
 * PrintSettings. dispatchPrint and dispatchNamedPrint pick the mechanism stored in the settings.
 * The default mechanism runs doPrint on a separate print thread, while the alternate one passes
 * the document and settings to the PrintManager pipeline. doPrint looks up services, optionally
 * shows the service dialog and saves the settings. It then sends the document either as one PNG
 * job per page or as a single Printable job, waiting for that job to finish. The public print
 * variants only fix default arguments before reaching a dispatch method.
 */
package CVS.print;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;

/**
 *  A class to handle CVS's printing.
 *
 * Provides a standard printing dialog and printing without a dialog.
 */

public class Printer {


    /**
     * Shared by every request; doPrint and printViaPrintManager retarget it to the requested
     * layout before its attributes are read.
     */
    private PrintSettings settings;

    /**
     * Aliases of the standard orientation attributes; PrintJobThread compares the saved
     * orientation against them.
     */
    public static final OrientationRequested landscape = OrientationRequested.LANDSCAPE;
    public static final OrientationRequested portrait = OrientationRequested.PORTRAIT;
    public static final OrientationRequested reverseLandscape = OrientationRequested.REVERSE_LANDSCAPE;
    public static final OrientationRequested reversePortrait = OrientationRequested.REVERSE_PORTRAIT;

    /*
     *  Constants indicating which printing mechanism to use
     */

    public static final PrintMode defaultMode = PrintMode.Default;
    public static final PrintMode alternateMode = PrintMode.Alternate;

    /*
     *  Constants indicating which print settings to use
     */

    public static final PageLayout defaultLayout = PageLayout.DefaultOrientation;
    public static final PageLayout chartsLayout = PageLayout.ChartsOrientation;
    public static final PageLayout newsLayout = PageLayout.NewsOrientation;

    /**
     * Created on the first getInstance call, under lock.
     */
    private static Printer instance = null;
    private static Object lock = new Object();
    /**
     * Set once the dialog branch of doPrint has a result and cleared when doPrint finishes; while
     * it is set, doPrint shows a warning instead of printing.
     */
    private boolean printing = false;

    /**
     * Default Constructor
     */
    private Printer() {
        settings = new PrintSettings(this);
    }

    public static Printer getInstance() {
        // Checking and creating under lock ensures concurrent first calls share a single instance.
        synchronized(lock) {
            if (instance == null) {
                instance = new Printer();
            }
        }
        return instance;
    }

    /**
     *
     * Invokes printing with the printer selection dialog, using the given layout.
     *
     *  @param  document  Component which accepts an <TT>PageRenderer</TT> call
     * @param orientation
     * @param showFooter
     * @param printFooterPageNumbers
     * @param layout
     */

    public
    void printWithLayout(PageRenderer document, OrientationRequested orientation, boolean showFooter, boolean printFooterPageNumbers,PageLayout layout) {
        // Always shows the printer selection dialog; the footer flags and layout pass straight
        // through.
        dispatchPrint(document,orientation, showFooter, printFooterPageNumbers, layout, true);
    }

    public
    void dispatchPrint(PageRenderer document, OrientationRequested orientation, boolean showFooter, boolean printFooterPageNumbers,PageLayout layout, boolean showPrinterSelectionDialog) {

        // The mechanism is read from the stored settings on every call, so a change takes effect
        // for the next print.
        PrintMode useMechanism = getPrintMode();
        switch(useMechanism) {
        case Default:
            // Printing happens on the new thread, so the caller returns at once;
            // printFooterPageNumbers is the flag doPrint uses to choose image printing.
            new DefaultPrintThread(this, "CVS.Print - default print", document, orientation, showFooter, printFooterPageNumbers, layout, showPrinterSelectionDialog).start();
            break;
        case Alternate:
            // On the alternate path the orientation comes from the settings attributes, which
            // PrintJobThread reads later.
            printViaPrintManager(document, orientation, showFooter, printFooterPageNumbers, layout);
            break;
        default:
            break;
        }
    }

    public
    void dispatchNamedPrint(String jobName, PageRenderer document, OrientationRequested orientation, boolean showFooter, boolean printFooterPageNumbers,PageLayout layout, boolean showPrinterSelectionDialog) {

        // Makes the same choice as dispatchPrint; only the default mechanism carries jobName,
        // because the alternate path names its job in PrintManager.preparePrintJob.
        PrintMode useMechanism = getPrintMode();
        switch(useMechanism) {
        case Default:
            new NamedPrintThread(this, "CVS.Print - default print", jobName, document, orientation, showFooter, printFooterPageNumbers, layout, showPrinterSelectionDialog).start();
            break;
        case Alternate:
            printViaPrintManager(document, orientation, showFooter, printFooterPageNumbers, layout);
            break;
        default:
            break;
        }
    }

    
    
    /**
     *
     * Invokes printing with the printer dialog turned on. The first parameter,
     * <TT>document</TT>, is meant to be the component you wish printed (such as
     * a <TT>Table</TT> or a <TT>Chart</TT>). It must be an instance of <TT>
     * PageRenderer</TT> to ensure the component has implemented reasonable printing
     * functionality. The second parameter, <TT>orientation</TT>, is meant to specify
     * the print orientation requested by the component. Most components can specify
     * this (such as a <TT>Table</TT>, <TT>Chart</TT>, etc.).
     *
     *  @param  document  Component which accepts an <TT>PageRenderer</TT> call
     *  @param  orientation  Orientation to layout component on the page
     */

    public
    void printDefault(PageRenderer document, OrientationRequested orientation) {
        // Turns off the footer and image flags through printWithOptions, then dispatches with the
        // default layout.
        printWithOptions(document, orientation, true);
    }

   public
    void printNamed(String jobName, PageRenderer document, OrientationRequested orientation) {
       // Named print with the dialog, the default layout, and the footer and image flags off.
       dispatchNamedPrint(jobName, document, orientation, false, false,defaultLayout, true);
    }

    /**
     * Print with the given orientation and control whether to show the printing dialog.
     */
    public
    void printWithOptions(PageRenderer document, OrientationRequested orientation, boolean showPrinterSelectionDialog) {
        printWithDialogFlag(document, orientation, false, false, showPrinterSelectionDialog);
    }

    /**
     * Prints with the printer selection dialog and the default layout.
     *
     * @param document
     * @param orientation
     * @param showFooter
     * @param printFooterPageNumbers
     */

    public
    void printWithFlags(PageRenderer document, OrientationRequested orientation, boolean showFooter, boolean printFooterPageNumbers) {
        printWithDialogFlag(document,orientation, showFooter, printFooterPageNumbers, true);
    }

    public
    void printWithDialogFlag(PageRenderer document,OrientationRequested orientation,boolean showFooter,boolean printFooterPageNumbers, boolean showPrinterSelectionDialog) {
        // Every dialog-flag variant ends here with the default layout.
        dispatchPrint(document,orientation, showFooter, printFooterPageNumbers, defaultLayout, showPrinterSelectionDialog);
    }

    private void printViaPrintManager(PageRenderer document, OrientationRequested orientation, boolean showFooter, boolean printFooterPageNumbers, PageLayout layout) {
        // Retargeting the shared settings first means PrintManager reads the attributes of the
        // requested layout.
        settings.setTarget(layout);
        PrintManager.getInstance().print(document, settings);
    }

    /**
     * Synchronized on this printer, so requests from several print threads run one after another.
     */
    final synchronized void doPrint(String jobName, PageRenderer document, OrientationRequested orientation, boolean showFooter, boolean printFooterPageNumbers,PageLayout printSettingTarget, boolean showPrinterSelectionDialog) {

        if (printing) {

            new MessageWindow(Messages.getMessage("General", "Print job scheduling in progress"), MessageWindow.warningLevel).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Warning"), true);

        }

        else {

            // A null document ends the request quietly, before any printer lookup.
            if ( document == null) return;

            // A null or blank name gets the application name and version plus the current time,
            // with spaces turned into underscores and slashes and colons into hyphens.
            if ( jobName == null || jobName.trim().length()==0) {
                jobName = (AppVersion.getDisplayNameWithVersion()+ " " + new DateTime().toString().replaceAll(" ", "_").replaceAll("/","-").replaceAll(":","-")).trim();
            }

            while(printing) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    ErrorReporter.report(e1, getClass());
                }
            }

            try {

                // Image printing needs services that accept PNG streams; otherwise the lookup asks
                // for services that take a Printable.
                DocFlavor flavor = (printFooterPageNumbers ? DocFlavor.INPUT_STREAM.PNG : DocFlavor.SERVICE_FORMATTED.PRINTABLE);

                // The lookup thread starts in its constructor; disposeWindow then blocks until the
                // service list and default index are stored, so the getters below return filled
                // values.
                PrinterLookupThread printerLookup = new PrinterLookupThread(this, flavor);

                printerLookup.disposeWindow();

                PrintService[] services = printerLookup.getServices();

                PrintService defaultService = printerLookup.getDefaultService();

                int defaultIndex = printerLookup.getDefaultIndex();

                PrintService chosenService;

                // Selects the settings for the requested layout before taking its attributes, to
                // which the job name is then added.
                settings.setTarget(printSettingTarget);
                PrintRequestAttributeSet attributes = settings.getAttributes();
                attributes.add(new JobName(jobName, null));

                // Dialog size used to centre it. On a 1920 by 1080 screen, x = (1920 - 437) >> 1 =
                // 741 and y = (1080 - 382) >> 1 = 349.
                int width = 437;
                int height = 382;
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                int x = (d.width - width)>>1;
                int y = (d.height - height)>>1;

                if (showPrinterSelectionDialog) {
                    // With no services, ServiceUI reports the missing printer itself
                    PrintService initialService = services.length > 0 ? services[defaultIndex] : null;
                    try {
                        chosenService = ServiceUI.printDialog(null,x,y,services,initialService, flavor,attributes);
                    }catch(Exception e) {
                        // Retry once
                        chosenService = ServiceUI.printDialog(null,x,y,services,initialService, flavor,attributes);
                    }
                    // Set whether or not the user confirmed. printDialog returns null on cancel,
                    // which leaves chosenService null, so nothing below is saved or printed.
                    printing = true;

                } else {
                    int newOrient = PageFormat.PORTRAIT;
                    PageFormat pf = new PageFormatFetcher(this, defaultService, attributes).fetchPageFormat();
                    if ( orientation.equals(OrientationRequested.LANDSCAPE)) {
                        newOrient = PageFormat.LANDSCAPE;
                    }
                    if ( orientation.equals(OrientationRequested.REVERSE_LANDSCAPE)) {
                        newOrient = PageFormat.REVERSE_LANDSCAPE;
                    }
                    // REVERSE_PORTRAIT also gives PORTRAIT, as in PrintJobThread; any other value
                    // keeps the PORTRAIT start value.
                    if ( orientation.equals(OrientationRequested.REVERSE_PORTRAIT)) {
                        newOrient = PageFormat.PORTRAIT;
                    }
                    if (pf != null) {
                        pf.setOrientation(newOrient);
                    }
                    // The orientation is added to a copy, so the attribute set obtained from the
                    // settings is not changed.
                    attributes = new HashPrintRequestAttributeSet(attributes);
                    attributes.add(orientation);

                    // With no default service configured this is null, and nothing is printed.
                    chosenService = defaultService;
                }

                // Settings are saved only when there is a target service, so a cancelled dialog
                // stores nothing.
                if (chosenService != null) {
                	PrintSettings printSettings = settings;
                	printSettings.save();
                }

                if (chosenService != null) {

                    // The image path renders pages to PNG and prints one job per page; the direct
                    // path sends the whole document as one Printable job.
                    if (printFooterPageNumbers) {
                        printAsImages(document, chosenService, flavor, attributes, showFooter);
                    }
                    else {
                        printDirect(document, chosenService, flavor, attributes, showFooter);
                    }

                }

            }
            catch(IllegalArgumentException e) {
                // An IllegalArgumentException whose message starts with "services" is shown as "no
                // printer installed"; any other one is only reported.
                if(e.getMessage().toLowerCase().startsWith("services")) {
                    new MessageWindow(Messages.getMessage("General","There is no printer installed."), MessageWindow.errorLevel).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General","Printing Error"), false);

                } else {
                    ErrorReporter.report(e, getClass());
                }
            } catch (Throwable t) {
                // Any other failure is reported, and the user is pointed to the alternate print
                // mechanism in the properties.
                printing = false;
                ErrorReporter.report(t, getClass());
                new MessageWindow(Messages.getMessage("General","Printing failed. Please use an alternative print mechanism\n(General > Properties > Layout and Organization > Print)"), MessageWindow.errorLevel).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General","Printing Error"), false);
            }
            // Reached after success and after each caught failure, so the flag set in the dialog
            // branch is cleared.
            printing = false;
        }

    }

    /**
     * Prints each page as a PNG image, using one print job per page.  Falls back to
     * <code>printDirect()</code> if the page format cannot be fetched or a page fails to print.
     */
    private void printAsImages(PageRenderer document, PrintService printer, DocFlavor flavor, PrintRequestAttributeSet attributes, boolean showFooter) {

        // The chosen service's page format for these attributes fixes the image size; without one,
        // the whole document falls back to a single Printable job.
        PageFormat pf = new PageFormatFetcher(this, printer, attributes).fetchPageFormat();

        if (pf == null) {
            printDirect(document, printer, DocFlavor.SERVICE_FORMATTED.PRINTABLE, attributes, showFooter);
        }

        else {

            int iw = (int)Math.round(pf.getImageableWidth());
            int ih = (int)Math.round(pf.getImageableHeight());

            // Measure the page count with a scratch graphics context
            int pages = document.countPages(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics(), iw, ih);

            // Render each page at double size into a png file and send it to the printer
            for( int page=0; page < pages; page++) {

                // Each page is rendered at twice the imageable size, so 468 by 648 becomes a 936
                // by 1296 image.
                BufferedImage bi = new BufferedImage(iw<<1, ih<<1, BufferedImage.TYPE_INT_RGB);

                document.paintPage(bi.getGraphics(), iw<<1, ih<<1, page);

                // Every page reuses the same temp.png in the working folder, deleted and recreated
                // before writing.
                File tmpPrint = new File(CVSApplication.getWorkingFolder() + "temp.png");
                if(tmpPrint.exists()) {
                    tmpPrint.delete();
                }
                FileInputStream fis = null;
                try {
                    tmpPrint.createNewFile();
                    ImageIO.write(bi, "png", tmpPrint);
                    fis = new FileInputStream(tmpPrint);
                    SimpleDoc d = new SimpleDoc(fis, flavor, null);
                    DocPrintJob job = printer.createPrintJob();
                    job.print(d, attributes);

                } catch (Throwable t) {
                    ErrorReporter.report(t, getClass());
                    // On the first failing page the whole document is resent as a Printable job
                    // and the loop stops.
                    printDirect(document, printer, DocFlavor.SERVICE_FORMATTED.PRINTABLE, attributes, showFooter);
                    break;
                } finally {
                    // Closing the stream in finally runs whether or not the job was accepted; a
                    // failure to close is only reported.
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            ErrorReporter.report(e, getClass());
                        }
                    }
                }
            }

        }

    }

    private void printDirect(PageRenderer document, PrintService printer, DocFlavor flavor, PrintRequestAttributeSet attributes, boolean showFooter) {

        // The printable gets the settings' print-date flag, and showFooter is passed to
        // setCaching.
        PagePrintable printable = new PagePrintable(document, settings.isPrintDate());

        printable.setCaching(showFooter);

        SimpleDoc doc = new SimpleDoc(printable, flavor, null);

        DocPrintJob job = printer.createPrintJob();

        // The waiter registers its listener before print is called, so no end event is missed.
        PrintJobWaiter pjWaiter = new PrintJobWaiter(this, job);

        try {
            job.print(doc, attributes);
        } catch (Throwable t) {
            StringBuffer sb = new StringBuffer();
            sb.append("CVSPrinter -> printViaPrintable():\n");
            for (Attribute a : attributes.toArray()) {
                sb.append(a.getCategory().getName());
                sb.append("=");
                sb.append(a);
                sb.append("\n");
            }
            ErrorReporter.report(t, getClass(), sb.toString());
            new MessageWindow("Printer is not accepting job", true, MessageWindow.errorLevel).showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Error", true);
        }

        // Blocks until the job completes, fails, is cancelled or sends no more events, and only
        // then releases the printable.
        pjWaiter.awaitCompletion();

        printable.release();

    }

    /**
     * Return the enumerated print mode.
     */
    public PrintMode getPrintMode() {
        // This stored mechanism decides which path dispatchPrint and dispatchNamedPrint take.
        return settings.getMechanism();
    }

    /**
     * Stores the given flag in the print settings and saves them.
     *
     * @param useDialog   flag to store
     */

    public
    void setUseDialog(boolean useDialog) {
        // Writes the flag into the settings' print-date value and saves at once.
        settings.setPrintDate(useDialog);
        settings.save();
    }

    /**
     * Gets the flag stored in the print settings.
     *
     * @return the stored flag
     */

    public
    boolean isUsingDialog() {
        // Reads the same print-date value that setUseDialog writes.
        return settings.isPrintDate();
    }

}
