package CVS.trend;

/**
 * Called only when the new value differs from the previous one, with NaN counted equal to NaN.
 */
public interface IndicatorListener {
    /**
     * Notifies the implementing class when the last value of the indicator has changed. 
     * 
     * @param trendIndicator Shows the indicator which has changed
     */
	void onIndicatorChanged(DualTimeframeIndicator trendIndicator);
}
