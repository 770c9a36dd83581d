package CVS.schedule;

import java.util.Objects;

/**
 * This class wraps a SessionTracker to get released only when
 * its reference count drops to zero.
 */
class SessionHolder {

    /**
     * A holder is created by the manager and shared by every acquire with the same key.
     */
    private SessionTracker times;
    private int refCount;

    /**
     * Creates a new holder with a tracker for the given session and timestamp.
     */
    public SessionHolder(final TradingHoursManager manager, SessionSchedule session,
            long timestamp) {
        super();
        // The manager is only checked for null; it is not kept.
        Objects.requireNonNull(manager);
        times = new SessionTracker(session, timestamp);
        refCount = 0;
    }

    /**
     * Releases the held tracker.
     */
    public void dispose() {
        times.release();
    }

    public SessionTracker getTimes() {
		return times;
	}
    
    /**
     * Increases the reference count for the tracker
     */
    public void retain() {
    	refCount++;
    }
    
    /**
     * Decreases the reference count for the tracker
     */
    public void unretain() {
    	// The count never goes below zero, so surplus unretain calls have no effect.
    	refCount = Math.max(0, refCount-1);
    }
    
    /**
     * Checks if the tracker is in used or not
     */
    public boolean isInUse() {
    	return refCount > 0;
    }
}
