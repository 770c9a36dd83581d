package CVS.chartmonitor;

/**
 * A placeholder for any portion of a rule that is a compongent of a comparison.
 */
public interface Expression {}
