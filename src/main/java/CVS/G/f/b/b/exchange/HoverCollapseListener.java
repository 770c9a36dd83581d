/*
 * Mouse listener attached to every filter section. When the pointer enters a section while a
 * submenu chain is open, it cuts the menu selection back to its first element and repaints it.
 */
package CVS.G.f.b.b.exchange;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

class HoverCollapseListener extends MouseAdapter {

    @Override
    public void mouseEntered(MouseEvent e) {
        MenuElement[] selPath = MenuSelectionManager.defaultManager().getSelectedPath();
        // Example: a path of popup, menu and submenu has length 3 and is cut to the popup alone.
        // Paths of one or two elements are left as they are.
        if (selPath.length > 2) {
            MenuElement[] newSelMenuItems = Arrays.copyOfRange(selPath, 0, 1);
            MenuSelectionManager.defaultManager().setSelectedPath(newSelMenuItems);
            for (MenuElement item : newSelMenuItems) {
                item.getComponent().repaint();
            }
        }
    }
}
