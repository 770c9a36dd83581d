package CVS.M.frame.group;

import CVS.M.linked.LinkedGroup;

/**
 * An object that listens for when a group swatch is chosen. 
 */
interface SwatchListener
{
	/**
	 * Event handler invoked when a swatch is chosen.
	 *
	 * @param group Group represented by chosen swatch.
	 */
	public void onSwatchChosen( LinkedGroup group );
}
