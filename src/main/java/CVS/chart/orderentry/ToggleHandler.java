package CVS.chart.orderentry;

/**
 * Any class which implements this interface might be notifed
 * on user clicks.
 *
 */

public interface ToggleHandler {

    /**
     * Called on each user click, with the resulting state.
     */
    void onToggle(boolean active, int position);

}
