/*
 * Callbacks from a launched process: the chosen port and an unbinding notice.
 */
package galrivel.roe.launcher;

public interface LauncherListener {
	void onPortReady(int port);

	void onUnbound();
}
