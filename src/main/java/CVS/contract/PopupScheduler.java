/*
 * Merges show and hide requests for a ValuePopup into one queued run of itself, which then drives
 * a PopupLoader. A show loads the HistoryPanel's history, a hide clears the loader, and with
 * neither flag set the run calls loadAll. The pending and request flags are read and written under
 * this object's monitor, while the loader calls happen outside it.
 */
package CVS.contract;

import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.LinkedList;
import java.util.Objects;

class PopupScheduler extends RunnableTask {
    /**
     * True from submission until execute starts, so repeated requests queue only one run.
     */
    private boolean pending;
    private boolean cancelled;
    private boolean hideRequested;
    private boolean showRequested;
    final ValuePopup owner;
    private PopupLoader loader;

    public PopupScheduler(ValuePopup owner) {
        super();
        this.cancelled = false;
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.loader = new PopupLoader(owner);
    }

    /**
     * Acts once; a run already queued then finds both flags false and takes the loadAll branch.
     */
    public void cancel() {
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        this.clearRequests();
        this.loader.cancel();
    }

    @Override
    public void execute() {
        try {
            boolean hideRequests;
            boolean showRequests;
            PopupScheduler popupScheduler = this;
            synchronized (popupScheduler) {
                // Clearing pending before the flags are read lets a request that arrives during
                // the load queue another run.
                this.pending = false;
                hideRequests = this.hideRequested;
                showRequests = this.showRequested;
            }
            if (showRequests) {
                LinkedList list = this.owner.owner.getHistory();
                this.loader.loadFromHistory(list);
            } else if (hideRequests) {
                this.loader.clear();
            } else {
                this.loader.loadAll();
            }
        }
        catch (Throwable throwable) {
            // Any failure is reported rather than thrown into the executing context.
            ErrorReporter.report(throwable, this.getClass(), "trading months popup scheduler - execute");
        }
    }

    public void requestHide() {
        PopupScheduler popupScheduler = this;
        synchronized (popupScheduler) {
            if (!this.pending) {
                this.pending = true;
                // The last request before the run decides the outcome: a show followed by a hide
                // yields one run, which clears.
                ContextRegistry.getOrCreateInstance().getDefaultContext().submit(this);
            }
            this.hideRequested = true;
            this.showRequested = false;
        }
    }

    public void requestShow() {
        PopupScheduler popupScheduler = this;
        synchronized (popupScheduler) {
            if (!this.pending) {
                this.pending = true;
                ContextRegistry.getOrCreateInstance().getDefaultContext().submit(this);
            }
            this.hideRequested = false;
            this.showRequested = true;
        }
    }

    public void clearRequests() {
        PopupScheduler popupScheduler = this;
        synchronized (popupScheduler) {
            this.hideRequested = false;
            this.showRequested = false;
        }
    }
}
