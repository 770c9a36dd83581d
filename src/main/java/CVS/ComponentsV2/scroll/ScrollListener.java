package CVS.ComponentsV2.scroll;

/**
 * Receives steps from a held scroll button.
 */
public interface ScrollListener {

	/**
	 * @param action "up" or "down"
	 */
	public void scrolled(String action);

}
