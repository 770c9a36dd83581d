package CVS.util;

import java.util.Objects;

/**
 * Checks every 30 s. Once armed, it releases the owner's consumers after 60 s without a touch,
 * provided none is busy. Release therefore comes 60 to 90 s after the last touch.
 */
class ConsumerWatchdog extends TimerTask {

    private boolean armed;

    private long lastUpdate;

    final Owner owner;
    
    public ConsumerWatchdog(Owner owner) {

        super();
        
        Objects.requireNonNull(owner);
        
        this.owner = owner;

        // check every 30 seconds, starting in 30 seconds
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this, 30000, 30000);
    }
    
    @Override
    public void cancelSafely() {
        
        if (isCancelled()) return;
        
        armed = false;
        
        super.cancelSafely();
    }

    /**
     * Puts this watchdog in armed state. When armed it releases the concurrent
     * consumers once they have been unused for a minute. This function also touches the watchdog.
     */
    public void arm() {

        // A cancelled watchdog stays off.
        if (isCancelled()) return;
        
        this.armed = true;

        this.lastUpdate = System.currentTimeMillis();
    }

    /**
     * Updates the last access time to avoid Consumers to be released
     * unintentionally by the watchdog.
     */
    public void touch() {

        this.lastUpdate = System.currentTimeMillis();
    }

    public void disarm() {

        this.armed = false;
    }

    @Override
    public void execute() {

        if (!armed) return;

        if ((System.currentTimeMillis() - lastUpdate) < 60000) return;

        if (owner.canReleaseConsumers()) {

            owner.releaseConsumers();
        }
    }
}
