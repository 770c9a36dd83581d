/*
 * Callback interface that is handed a string key together with the mouse event.
 */
package CVS.tabs;

import java.awt.event.MouseEvent;

public interface MouseTargetListener
{
	void onMouse(String key, MouseEvent e);
}
