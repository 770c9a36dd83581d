package CVS.timesales;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import java.util.Objects;

/**
 * Thread which reloads the trades of the panel while showing a wait state.
 */
class LoadTradesThread extends WaitingThread {

    final TimeSalesPanel owner;

    /**
     * Defines the wait state to be used ("Loading trades") while the trades
     * are loaded.
     */
    public LoadTradesThread(TimeSalesPanel owner) {
        // The superclass shows the "Loading trades" wait state over the owner while doWork runs.
        super(owner, Messages.getMessage("TimeSales", "Loading trades"));
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * Reload the trades of the owner panel.
     */
    @Override
    public void doWork() {
        // Runs on this thread, not on the thread that started it.
        owner.reload();
    }

}
