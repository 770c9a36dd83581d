package CVS.M.frame.group;

/**
 * Interface for an object that tries to receive a color
 * and handle it in some way.
 */
interface ColorHandler {
	/**
	 * Receive a color from the given color source and
	 * use it as needed.
	 *
	 * @param source the source that will provide the color
	 */
	public void handle( ColorSource source );
}
