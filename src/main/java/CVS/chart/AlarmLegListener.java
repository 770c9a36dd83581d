package CVS.chart;

/**
 * Extended interface for leg change listener
 */
public interface AlarmLegListener 
        extends LegChangeListener {
    // marker interface
}
