package CVS.trades.recap2;

import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * Loads the trades of a recap off the event thread, then shows it in the dialog. A new recap
 * (init) is loaded with the dialog's settings, read from storage for the dialog's first recap; a
 * re-run after an options change keeps the recap's own options.
 */
class ContractWrapper extends LargeOperation {

    final TradesRecapDialog dialog;
    private final boolean init;
    private final TradesRecap recap;

    ContractWrapper ( TradesRecapDialog dialog, boolean init, TradesRecap recap ) {
        this.dialog = Objects.requireNonNull(dialog);
        this.init = init;
        this.recap = recap;
    }

    /**
     * Nothing to prepare on the event thread.
     */
    @Override
    public void prepare () {
    }

    @Override
    public void doWork () {
        if ( init ) {
            if ( dialog.previousData == null ) {
                dialog.settings.loadSettings ();
            }
            recap.loadTrades (dialog.settings);
        }
        else {
            recap.loadTrades (recap.getOptions ());
        }
    }

    @Override
    public void complete () {
        dialog.showRecap (recap);
    }
}
