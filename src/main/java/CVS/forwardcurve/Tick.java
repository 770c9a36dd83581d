package CVS.forwardcurve;

/**
 * Timestamp string for timeline.
 */
public class Tick {
    /**
     * Holds a time and its display label. toString returns the label, which TimeAxis draws.
     */
    private long time;
    private String label;

    /**
     * Creates tick at given time and label.
     *
     * @param owner tick model
     * @param time tick time
     * @param label tick label
     */
    Tick(TickModel owner, long time, String label) {
        // The owner argument is not kept.
        super();
        this.time = time;
        this.label = label;
    }

    /**
     * Returns tick time.
     *
     * @return tick time
     */
    public long getTime() {
        return time;
    }

    /**
     * Returns label as string.
     *
     * @return label
     */
    @Override
    public String toString() {
        return label;
    }
}
