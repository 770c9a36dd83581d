/*
 * Keeps at most one TradesSummaryDialog for a Refreshable2 owner and passes show, update, refresh
 * and precision calls to it. show() displays a warning when the context has no account. It reuses
 * an open dialog by bringing it to the front and swapping its selection, and creates a new one
 * when there is none or the last one has closed. A dialog whose canClose() is true counts as
 * closed everywhere here.
 */
package CVS.opm.tradesummary;

import CVS.LifecycleObject;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.order.SelectionScope;
import CVS.i18n.Messages;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

import java.awt.Component;

public class TradesSummaryDisplayer extends LifecycleObject {
    private Refreshable2 owner;
    private TradesSummaryDialog dialog;
    /**
     * Stored so a newly created dialog starts with the last precision set; 0 until
     * setPricePrecision() is called.
     */
    private int pricePrecision;

    public TradesSummaryDisplayer(Refreshable2 refreshable2) {
        this.owner = refreshable2;
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        // Destroying the dialog also releases its monitor and selection.
        if (this.dialog != null) {
            this.dialog.destroy();
            this.dialog = null;
        }
        this.owner = null;
        super.release();
    }

    public void show(Component component, TradeContext tradeContext) {
        AccountDescription accountDescription;
        Object object;
        try {
            accountDescription = null;
            if (tradeContext != null) {
                accountDescription = tradeContext.getAccount();
            }
            if (accountDescription == null) {
                // The warning window is destroyed as soon as showPopupOnTop returns.
                object = new MessageWindow(Messages.getMessage("PositionMonitor", "id_trades_summary_no_account_warning"), MessageWindow.warningLevel);
                ((MessageWindow)object).setTitle(Messages.getMessage("PositionMonitor", "id_trades_summary"));
                ((MessageWindow)object).showPopupOnTop(component, true);
                ((MessageWindow)object).destroy();
            } else {
                // A closed dialog is dropped so that a new one is created below.
                if (this.dialog != null && this.dialog.canClose()) {
                    this.dialog = null;
                }
                if (this.dialog == null) {
                    // A new dialog takes over the context; an existing one gets it through
                    // setSelection(), which releases the context it held before.
                    this.dialog = new TradesSummaryDialog(this.owner, tradeContext, this.pricePrecision);
                    this.dialog.setWindowType(2);
                    this.dialog.showPopupOnTop(component, false);
                } else {
                    this.dialog.bringToFront();
                    this.dialog.setSelection(tradeContext);
                }
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "TradesSummaryDisplayer - show the dialog for " + tradeContext);
        }
    }

    public boolean isShowing() {
        return this.dialog != null && !this.dialog.canClose();
    }

    public SelectionScope getMode() {
        if (this.isShowing()) {
            return this.dialog.getMode();
        }
        return null;
    }

    public void update(TradeContext tradeContext) {
        try {
            // Does nothing when no dialog is open.
            if (this.dialog != null && !this.dialog.canClose()) {
                this.dialog.setSelection(tradeContext);
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "TradesSummaryDisplayer - update with " + tradeContext);
        }
    }

    public void refresh() {
        try {
            // Passes on as a plain refresh, which in ACCOUNT scope marks the summary stale.
            if (this.dialog != null && !this.dialog.canClose()) {
                this.dialog.refresh();
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "TradesSummaryDisplayer - update");
        }
    }

    public void setPricePrecision(int n) {
        try {
            // An unchanged value returns early. A new value is stored even with no open dialog, so
            // the next dialog is created with it.
            if (this.pricePrecision == n) {
                return;
            }
            this.pricePrecision = n;
            if (this.dialog != null && !this.dialog.canClose()) {
                this.dialog.setPricePrecision(n);
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "TradesSummaryDisplayer - update average buys/sells price precision");
        }
    }
}
