/*
 * Callback that BarCloseCountdown notifies whenever its enabled setting changes.
 */
package CVS.chart;

public interface CountdownEnabledListener {
	void onEnabledChanged(boolean enabled);

}
