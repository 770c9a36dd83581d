/*
 * Callback contract through which a listener is handed mouse-drag events.
 */
package CVS.ComponentsV2.tabs;

import java.awt.event.MouseEvent;
import java.util.EventListener;

public interface MouseDragHandler extends EventListener {
	
	public void onMouseDrag(final MouseEvent mouseEvent);
	
} // End interface MouseDragHandler
