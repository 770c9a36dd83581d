/*
 * Group listener that also reports whether its pane is in master mode.
 */
package CVS.M.linked;

public interface MasterListener
	extends GroupFrameListener {
	
	boolean isMaster();

	
	}
