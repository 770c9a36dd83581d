/*
 * A JMenu that reports the FilterPopup as its parent and places its popup beside itself. The
 * vertical position is the menu's location taken in the anchor and converted into the popup's
 * coordinates. Selecting the menu repaints the popup; the other menu events do nothing.
 */
package CVS.G.f.b.b.menu;

import ui.filter.popup.FilterPopup;

import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class CascadeMenu extends JMenu implements MenuListener {

    private final FilterPopup owner;
    private final JComponent anchor;
    private boolean initialized;

    public CascadeMenu(
            final String title,
            final FilterPopup filterPopup,
            final JComponent component
    ) {
        super(title);
        this.owner = filterPopup;
        this.anchor = component;

        addMenuListener(this);
        // A negative left margin and no icon-text gap pull the title to the left.
        setMargin(new Insets(0, -30, 0, 0));
        setIconTextGap(0);
    }

    public void ensureInitialized() {
        // Only sets the flag on the first call; later calls return at once.
        if (initialized) {
            return;
        }
        initialized = true;
    }

    @Override
    public Container getParent() {
        // Swing code that walks up from this menu reaches the popup rather than the real
        // container.
        return owner;
    }

    @Override
    protected Point getPopupMenuOrigin() {
        // getLocation is converted from anchor coordinates into owner coordinates and only its y
        // is used. The x keeps the default origin plus 6 pixels.
        final var buttonLoc = getLocation();
        final var result = SwingUtilities.convertPoint(anchor, buttonLoc, owner);
        final var popupLoc = super.getPopupMenuOrigin();
        popupLoc.x += 6;
        popupLoc.y = result.y;
        return popupLoc;
    }

    @Override
    public void menuSelected(MenuEvent e) {
        owner.repaint();
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }
}
