/*
 * Marker type for a change a group spreads to its frames.
 */
package CVS.M.linked;

public interface GroupChange {

	}
