/*
 * Single no-argument callback for an event that carries no data.
 */
package CVS.ComponentsV2.listener;

public interface SimpleListener {
	void onEvent();
}
