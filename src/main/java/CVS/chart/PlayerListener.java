/*
 * Callbacks for a playback session: start, each emitted trade, stop on rewind, and end.
 */
package CVS.chart;

public interface PlayerListener {
    
    void onStart();
    void onStop();
    
    void onTrade(BarData trade);
    
    void onEnd();
}
