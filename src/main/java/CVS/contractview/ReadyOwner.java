package CVS.contractview;

/**
 * A view refreshed by ForeReadyTask once it is ready and shown in the foreground.
 */
interface ReadyOwner {

	boolean isReady();

	ColorRole getMode();

	void refreshFore();
}
