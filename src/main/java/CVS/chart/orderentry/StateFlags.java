package CVS.chart.orderentry;

/**
 * Any object which needs to send its state changes could implement this interface
 *
 */

public interface StateFlags {

    /**
     * True when the user may select the object.
     */
    boolean isSelectable();

    boolean isVisible();

    /**
     * The object is active, eg it has mouse over it.
     */
    boolean isActive();
}
