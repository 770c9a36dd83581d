package CVS.contract.lookup;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Notify of strikes available.
 */
class StrikesCallback extends RunnableTask {

    /** Containing panel, used to invoke the callback. */
    final OptionsPanel panel;

    /**
     * Create.
     *
     * @param p containing panel
     */
    StrikesCallback(OptionsPanel p) {
        // Posted by loadStrikes to run it again on the event thread. The panel must not be null.
        panel = (p);
        Objects.requireNonNull(p);
    }

    /**
     * Display strikes in panel.
     */
    @Override
    public void execute() {
        panel.loadStrikes();
    }
}
