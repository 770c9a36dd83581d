/*
 * Callback that PositionTracker invokes after its list of fills is refreshed.
 */
package CVS.eventbased.strikes;

public interface PositionListener {

    void onChanged();

}
