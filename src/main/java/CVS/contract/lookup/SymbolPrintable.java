package CVS.contract.lookup;

import CVS.LifecycleObject;
import CVS.print.PageRenderer;
import CVS.print.Printer;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.awt.Component;
import java.awt.Graphics;

import javax.print.attribute.standard.OrientationRequested;

/**
 * Responsible for the coordination of the symbol printing process.
 */
public class SymbolPrintable extends LifecycleObject implements PageRenderer {

    // The height of the separation lines (in points).
    static int SEPARATOR_HEIGHT = 3;

    // The spacing between consecutive rows of a column.
    static int ROW_SPACING = 2;

    // Printing timeout interval (in seconds)
    private static int TIMEOUT_SECONDS = 10;

    private Printer printManager;

    PrintColumn layout;

    PrintPageBuilder pageBuilder;

    private boolean printing;

    FontSizes fonts;

    public SymbolPrintable(String[] exchanges) {

        this.fonts = new FontSizes(this);

        this.printManager = Printer.getInstance();

        this.printing = false;

        this.pageBuilder = new PrintPageBuilder(this, exchanges);
    }

    @Override
    public void release() {
        // Cleanup runs on the default timer group with no delay. The task itself waits for an
        // active print to end before clearing.
        TimerRegistry.getInstance().getDefaultGroup().schedule(new PrintReleaseTask(this), 0L);
    }    
    
    /**
     * Marks printing as busy and rebuilds the layout on every call. The width and height given
     * here should match those later given to paintPage.
     */
    @Override
    public int countPages(Graphics pen, int with, int height) {
        // Set the current state to busy
        printing = true;
        // Attempting to do final page layout
        layoutPage(pen, with, height);
        // Return the total pages that will be printed
        return layout.getSheetCount();
    }

    @Override
    public void paintPage(Graphics pen, int width, int height, int page) {
        layout.getSheet(page).paintSheet(pen, width, height);
        // The busy flag clears only after the last sheet is painted. If that never happens,
        // waitForPrintToFinish forces it off after the timeout.
        if (page == layout.getSheetCount() - 1) {
            printing = false;
        }
    }

    /**
     * Initiate printing of the all symbols.
     *
     * @param dialog Dialog which holds the symbol panel.
     */
    public void printComponent(Component dialog) {

        // The dialog's options are set on the builder before the dialog is shown, so later layout
        // reads that same options object.
        PreviewPane printDialog = new PreviewPane(this);
        // Attempt to print
        pageBuilder.setOptions(printDialog.getPrintOptions());
        // Replaces any earlier group list with one group per exchange.
        pageBuilder.addAllExchanges();
        // Show the printer dialog
        printDialog.showDialog(dialog, true);
        // Check if the print job is confirmed
        if (printDialog.isConfirmed()) {
            // Printing starts only on confirm, and the dialog is destroyed in both cases.
            printManager.printWithOptions(this, OrientationRequested.PORTRAIT, true);
        }
        // Free resources taken by the dialog
        printDialog.destroy();
    }

    /**
     * Initiate printing of the selected exchange symbols.
     * @param dialog Dialog which holds the symbol panel.
     * @param exchange Symbol exchange whose symbols will be printed.
     */
    public void printFiltered(Component dialog, String exchange) {
        PreviewPane printDialog = new PreviewPane(this);
        // Attempt to print
        pageBuilder.setOptions(printDialog.getPrintOptions());
        pageBuilder.addExchange(exchange);
        // Show the print dialog
        printDialog.showDialog(dialog, true);
        // Check if the print job is confirmed
        if (printDialog.isConfirmed()) {
            printManager.printWithOptions(this, OrientationRequested.PORTRAIT, true);
        }
        // Free resources taken by the dialog
        printDialog.destroy();
    }

    /**
     * Wait until the printing ends.
     */
    final void waitForPrintToFinish() {
        // Polls once per second. After 10 polls the flag is forced off and a timeout is reported,
        // which ends the loop. Interruptions are reported and polling goes on.
        int count = 0;
        while (printing) {
            try {
                if (count == TIMEOUT_SECONDS) {
                    printing = false;
                    throw new Exception("Printing timed out (" + TIMEOUT_SECONDS + ") secconds");
                }
                Thread.sleep(1000L);
                count++;
            } catch (Throwable er) {
                ErrorReporter.report(er, getClass());
            }
        }
    }

    /**
     * Create layout data for the specified Graphics, width, and height.
     * @param pen Graphics pen for which the layout should be created.
     * @param with Paper page width available for printing.
     * @param height Paper page height available for printing.
     */
    final void layoutPage(Graphics pen, int with, int height) {
        // The builder takes height before width.
        layout = pageBuilder.layout(height, with, pen);
    }
}
