/*
 * Callback that Position2 invokes after each profit/loss update it receives.
 */
package CVS.ui.positions;

public interface PositionListener {
	void onChange();
}
