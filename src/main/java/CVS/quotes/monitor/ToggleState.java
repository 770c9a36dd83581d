package CVS.quotes.monitor;

import CVS.LifecycleObject;

/**
 * Suppression flag of the quote monitor's row cache. While suppressed, for example under a modal
 * dialog, the cache is not valid for edits; a released state is never valid.
 */
class ToggleState extends LifecycleObject {

    private volatile boolean suppressed;

    void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    boolean isSuppressed() {
        return suppressed;
    }

    @Override
    public void release() {
        super.release();
    }

    boolean isValid() {
        return !suppressed && !isReleased2();
    }
}
