/*
 * Callback that SobSettings calls after each completed settings load.
 */
package CVS.orderentry3;

public interface SettingsListener {
	public void onSettingsChanged();

}
