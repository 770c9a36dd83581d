/*
 * Callback contract through which a listener receives mouse-press events.
 */
package CVS.ComponentsV2.tabs;

import java.awt.event.MouseEvent;
import java.util.EventListener;

public interface MousePressHandler extends EventListener {

	public void onMousePress(final MouseEvent mouseEvent);
}
