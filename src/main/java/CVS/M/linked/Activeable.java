/*
 * Lets a queued task ask whether its owning request was released.
 */
package CVS.M.linked;

interface Activeable {

	boolean isReleased();
	}
