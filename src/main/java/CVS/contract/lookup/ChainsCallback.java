package CVS.contract.lookup;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Notify of chains available.
 */
class ChainsCallback extends RunnableTask {

    /** Containing panel, used to invoke the callback. */
    final OptionsPanel panel;

    /**
     * Create.
     *
     * @param p containing panel
     */
    ChainsCallback(OptionsPanel p) {
        // Posted by loadChains to run it again on the event thread. The panel must not be null.
        panel = (p);
        Objects.requireNonNull(p);
    }

    /**
     * Display chains in panel.
     */
    @Override
    public void execute() {
        panel.loadChains();
    }
}
