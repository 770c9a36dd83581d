/*
 * Finds print services for one DocFlavor on a background thread, passing the localized
 * printer_selection message to WaitingThread. The constructor starts the thread itself, after
 * storing the flavor that doWork needs. Callers block in disposeWindow until doWork has stored the
 * services, the default service and its index, then read them through the getters.
 */
package CVS.print;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

class PrinterLookupThread extends WaitingThread {

    boolean ready = false;

    private PrintService[] services;
    private PrintService defaultService;
    private int defaultIndex;
    private DocFlavor flavor;

    PrinterLookupThread(Printer printer, DocFlavor flavor) {
        super(Messages.getMessage("General","printer_selection"));
        this.flavor = flavor;
        start();
    }

    public PrintService[] getServices() {
        return services;
    }

    public PrintService getDefaultService() {
        return defaultService;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    // Blocks until the printer lookup has finished
    synchronized public void disposeWindow() {
        try {
            while(!ready) wait();
        } catch (InterruptedException ie) {
            // Stop waiting when interrupted
        }
    }

    @Override
    public void doWork() {

        services =  PrintServiceLookup.lookupPrintServices(flavor, null);
        defaultService = PrintServiceLookup.lookupDefaultPrintService();
        defaultIndex = findDefaultIndex(services,defaultService);

        // ready is set and notify is called under this object's monitor, matching disposeWindow's
        // synchronized wait, so the stored results are visible to the waiting thread.
        synchronized(this) {
            ready = true;
            notify();
        }
    }

    /**
     * Matches by case-insensitive toString. It returns 0 when the list is null or empty, when
     * there is no default, or when nothing matches. With services A, B and C and default b, it
     * returns 1.
     */
    private int findDefaultIndex(PrintService[] list, PrintService defaultService) {
        int idx = 0;
        if ( list != null && list.length > 0 && defaultService != null) {
            for(int i=0;i<list.length;i++) {
                if ( list[i].toString().toLowerCase().equals(defaultService.toString().toLowerCase())) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }

}
