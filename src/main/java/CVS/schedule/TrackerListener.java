/*
 * Receives a tracker's recomputed session times and its trading state changes.
 */
package CVS.schedule;

public interface TrackerListener {

    public abstract void onTimesChanged(long open, long tradingStart,
			long tradingEnd, long close);
    
    public abstract void onStateChanged(TradingState state);
}
