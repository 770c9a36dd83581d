/*
 * Callback contract through which a listener is handed each mouse-click event.
 */
package CVS.ComponentsV2.tabs;

import java.awt.event.MouseEvent;
import java.util.EventListener;

public interface MouseClickHandler extends EventListener {
	
	public void onMouseClick(final MouseEvent mouseEvent);
	
} // End interface MouseClickHandler
