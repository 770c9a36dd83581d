package CVS.chart;

/**
 * Enabled flag with a toggle, plus lower and upper bounds.
 */
interface Toggleable {
    boolean isEnabled();
    void toggle();
    double getLowerBound();
    double getUpperBound();
}
