package CVS.chartmonitor;

/**
 * States for the contracts monitored by CVSDataMonitor.
 */
public enum ComponentsContingency {
    /**
     * Contract is not currently registered.
     */
    NOT_REGISTERED,

    /**
     * Contract was successfully registered and is still
     * available.
     */
    REGISTERED,
    
    /**
     * Contract has expired.
     */
    EXPIRED,
    
    /**
     * Contract or its quote is not available.
     */
    NOT_AVAILABLE
}
