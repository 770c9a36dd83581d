package CVS.depth.model;

/**
 * Callbacks LadderSettings uses to redraw the ladder after a setting changes.
 */
interface LadderRefresher
{
	/**
	 * On book start.
	 */
	public abstract void onBookStart();

	/**
	 * Refresh volume.
	 */
	public abstract void refreshVolume();

	public abstract void refreshDepth();
}
