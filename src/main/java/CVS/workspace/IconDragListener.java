package CVS.workspace;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JInternalFrame.JDesktopIcon;

/**
 * Keeps the desktop icon of an iconified frame inside its desktop while it is dragged.
 */
class IconDragListener extends MouseMotionAdapter
{
    final ContentFrame frame;

    IconDragListener(ContentFrame frame)
    {
        this.frame = frame;
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        JDesktopIcon icon = frame.getDesktopIcon();
        Container desktop = (icon == null) ? null : icon.getParent();
        if (desktop == null)
        {
            return;
        }
        int x = Math.max(0, Math.min(icon.getX(), desktop.getWidth() - icon.getWidth()));
        int y = Math.max(0, Math.min(icon.getY(), desktop.getHeight() - icon.getHeight()));
        if (x != icon.getX() || y != icon.getY())
        {
            icon.setLocation(x, y);
        }
    }
}
