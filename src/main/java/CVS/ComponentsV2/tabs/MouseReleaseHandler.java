/*
 * Callback contract through which a listener is handed each mouse-release event.
 */
package CVS.ComponentsV2.tabs;

import java.awt.event.MouseEvent;
import java.util.EventListener;

public interface MouseReleaseHandler extends EventListener {
	
	public void onMouseRelease(final MouseEvent mouseEvent);
	
} // End interface MouseReleaseHandler
