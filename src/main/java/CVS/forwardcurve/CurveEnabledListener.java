/*
 * Receives the on/off state when a curve's enable switch changes.
 */
package CVS.forwardcurve;

interface CurveEnabledListener {
	void onCurveToggled(boolean enabled);
}
