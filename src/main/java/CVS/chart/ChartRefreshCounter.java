package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * Refresh counter for chart area.
 */
class ChartRefreshCounter extends LifecycleObject {
    /**
     * shownCount counts occurrences of the chart area and lockCount counts locks. Neither is ever
     * decremented below zero.
     */
    private int shownCount;
    private int lockCount;
    /**
     * Creates a refresh counter which is bound to given chart area.
     * @param chart The chart area to which the refresh counter is bound
     */
    ChartRefreshCounter(ChartArea chart) {
        super();
        Objects.requireNonNull(chart);
        this.chart = chart;
    }
    /* (non-Javadoc)
     * @see CVS.LifecycleObject#release()
     */
    @Override
    public synchronized void release() {
        super.release();
    }

    /**
     * Increments the chart area occurrence counter.
     */
    public synchronized void incrementShown() {
        this.shownCount++;
    }

    /**
     * Decrement the chart area occurrence counter.
     */
    public synchronized void decrementShown() {
        // The decrement is clamped at zero. onAllHidden runs on every call that leaves zero,
        // including calls made when the count was already zero.
        if (this.shownCount > 0) {
            this.shownCount--;
        }
        if (this.shownCount == 0) {
            this.chart.onAllHidden();
        }
    }

    /**
     * Decrements the locks counter.
     */
    public synchronized void decrementLocks() {
        if (this.lockCount > 0) {
            this.lockCount--;
        }
    }

    /**
     * Increments the locks counter.
     */
    public synchronized void incrementLocks() {
        this.lockCount++;
    }

    /**
     * Returns whether counter is unlocked
     * @return <tt>true</tt> if counter is unlocked, otherwise <tt>false</tt>
     */
    public synchronized boolean isUnlocked() {
        // Unlocked means no lock is held, so every incrementLocks needs a matching decrementLocks.
        return (this.lockCount == 0);
    }

    /**
     * Returns whether chart is suspended
     * @return <tt>true</tt> if chart is suspended, otherwise <tt>false</tt>
     */
    public synchronized boolean isSuspended() {
        // suspend if in back scroll mode, released, locked, or not shown
        return (this.scrollMode == Layer.BACK || isReleased2() || !isUnlocked() || this.shownCount == 0); 
    }

	/**
	 * Starts at FORE. Setting BACK makes isSuspended return true regardless of the counters.
	 */
	private Layer scrollMode;
	final ChartArea chart;
	{
		this.scrollMode = Layer.FORE;
	}

	/**
	 * Sets the scroll mode.
	 * @param scrollMode Scrolling mode.
	 */
	public void setScrollMode(Layer scrollMode) {
		this.scrollMode = scrollMode;
	}

	/**
	 * Returns the scrolling mode.
	 * @return scrollMode Scrolling mode of the chart.
	 */
	public Layer getScrollMode() {
		return this.scrollMode;
	}
}
