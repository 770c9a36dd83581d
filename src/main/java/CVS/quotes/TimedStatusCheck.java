/*
 * TimedFlag adapter that is enabled once the wrapped Completable is satisfied, and whose
 * getTimeout returns this object's creation time.
 */
package CVS.quotes;

public class TimedStatusCheck implements TimedFlag {
    private Completable check;
    private long startTime;

    public TimedStatusCheck(Completable paramCompletable) {
        this.check = paramCompletable;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public boolean isEnabled() {
        return this.check.isSatisfied();
    }

    @Override
    public long getTimeout() {
        return this.startTime;
    }
}
