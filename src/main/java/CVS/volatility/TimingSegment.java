package CVS.volatility;

import java.util.Objects;

/**
 * the timing class keeping the start and stop times
 * of a segment having some caption/name; 
 **/
class TimingSegment {
    
    private String name; 
    private long startTime;
    private long endTime; 

    /**
     * The recorder is only checked for null. It is not stored.
     */
    public TimingSegment(TimingRecorder useRecorder, String useName) {
        Objects.requireNonNull(useRecorder);
        name = useName; 
    }
    /**
     * Millisecond wall-clock resolution, so a short segment may read 0.
     */
    public void start() { startTime = System.currentTimeMillis(); }
    public void stop() { endTime = System.currentTimeMillis(); }
    public long getElapsed() { return endTime - startTime; }
    public String getName() { return name; } 

} // end of TimingSegment
