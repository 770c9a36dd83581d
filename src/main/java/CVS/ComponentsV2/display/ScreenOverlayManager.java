/*
 * Keeps one OverlayPanel per screen device, each the content pane of its own always-on-top window,
 * keyed by the device ID string. rebuildWindows runs from the constructor. It returns every
 * current panel to a pool, then for each screen reuses a pooled panel or creates one and sizes its
 * window to that screen's bounds. Pooled panels outlive screen changes, so windows are reused
 * instead of recreated.
 */
package CVS.ComponentsV2.display;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectStack;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.Enumeration;

class ScreenOverlayManager extends LifecycleObject
{
    private ObjectStack windowPool = new ObjectStack();
    private NullSafeHashtable windowsByDevice = new NullSafeHashtable();

    public ScreenOverlayManager()
    {
        super();
        this.rebuildWindows();
    }

    @Override
    public void release()
    {
        windowPool.destroy();
        windowsByDevice.clear();
    }

    private void rebuildWindows()
    {
        OverlayPanel curPanel = null;

        // Return existing windows to pool.
        for (Enumeration devices = windowsByDevice.elements(); devices.hasMoreElements(); )
        {
            curPanel = (OverlayPanel) devices.nextElement();
            windowPool.push(curPanel);
        }
        windowsByDevice.clear();

        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (GraphicsDevice curDevice : devices)
        {
            Rectangle bounds = curDevice.getDefaultConfiguration().getBounds();

            // Retrieve window for current device from pool, or create new one.
            curPanel = (OverlayPanel) windowPool.pop();
            // A null from the pool means no panel was left to reuse.
            if (curPanel == null)
            {
                curPanel = new OverlayPanel(this);
            }
            // Get window from panel.  Panel is the window's content pane.
            curPanel.getWindow().setBounds(bounds);
            // A device seen again under the same ID replaces its earlier entry.
            windowsByDevice.put(curDevice.getIDstring(), curPanel);
        }
    }
}
