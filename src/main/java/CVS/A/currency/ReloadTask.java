package CVS.A.currency;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Repeating timer task that asks its owner to reload rates. Pausing only skips runs; the timer
 * keeps firing.
 */
class ReloadTask extends ScheduledTask {
    private boolean enabled = true;

    final CurrencyManager owner;

    // <editor-fold defaultstate="collapsed" desc="Constructor">

    /**
     * Default constructor
     */
    public ReloadTask(CurrencyManager owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    // </editor-fold>


    /**
     * Cancel the refresh task safely
     */
    @Override
    public void cancel() {
        if (isFinished()) {
            return;
        }
        // The flag is cleared first, so a run that fires during cancellation does nothing. Once
        // the task is finished, cancel does nothing.
        enabled = false;
        super.cancel();
    }

    /**
     * Execute the reload task - provided it is enabled
     */
    @Override
    public void execute() {
        // The owner reports its own load errors, so a failed reload does not end the task.
        if(enabled) {
            owner.reloadRates();
        }
    }

    /**
     * Resume the refresh loop
     */
    public void resume() {
        enabled = true;
    }

    /**
     * Pause the refresh executions
     */
    public void pause() {
        enabled = false;
    }
}
