/*
 * Tracks active, suspended and dirty flags, each read and written under the instance lock. suspend
 * sets dirty only when not active, while resume always sets it. For example, activate then suspend
 * leaves dirty false, but suspend on an inactive instance sets it true.
 */
package CVS.excel.rtd;

class QuoteStateFlags {
    private boolean active;
    private boolean suspended;
    private boolean dirty = false;

    public QuoteStateFlags() {
        this.active = this.suspended = false;
    }

    public synchronized void activate() {
        this.active = true;
    }

    public synchronized void deactivate() {
        this.active = false;
    }

    public synchronized void suspend() {
        this.suspended = true;
        this.dirty = !this.active;
    }

    public synchronized void resume() {
        this.suspended = false;
        this.dirty = true;
    }

    public synchronized boolean isActive() {
        return this.active;
    }

    public synchronized boolean isInactive() {
        return !this.active;
    }

    public synchronized boolean isSuspended() {
        return this.suspended;
    }

    public synchronized boolean isDirty() {
        return this.dirty;
    }
}
