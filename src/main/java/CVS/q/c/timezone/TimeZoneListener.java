/*
 * Receives the provider whenever its zone selection is refreshed.
 */
package CVS.q.c.timezone;

public interface TimeZoneListener {

	public void onStateChanged(ZoneProvider provider);

}
