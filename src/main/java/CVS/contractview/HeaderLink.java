/*
 * Clickable header label that opens a URL in the system browser and switches colour on hover using
 * theme colours. The label registers itself as its own mouse listener. dispose unregisters it and
 * drops the theme, and the disposed flag makes a repeated dispose a no-op.
 */
package CVS.contractview;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class HeaderLink extends CVS.ComponentsV2.AutoSizeLabel implements MouseListener {
    /**
     * Prevents a second dispose from removing the listener twice.
     */
    private boolean disposed;

    private String title;
    private String url;

    private LookSettings theme;

    public HeaderLink(String title, String url, LookSettings theme) {
        super(title);
        this.theme = theme;

        this.title = title;
        this.url = url;

        setFont(theme.getFont(ThemeFont.HEADER_LINKS));
        setForeground(theme.getColor(ThemeColor.HEADER_LINKS));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        addMouseListener(this);
    }

    /**
     * The theme is cleared only after the listener is removed, so the hover handlers no longer run
     * through this registration once they would see a null theme.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        removeMouseListener(this);
        theme = null;
        disposed = true;
    }


    /**
     * Any click opens the stored URL, labelled with the stored title, in the operating system
     * browser.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        CVS.util.FlaggedBrowserDescriptor info = new CVS.util.FlaggedBrowserDescriptor();
        info.setTitle(title);
        info.setUrlString(url);

        CVS.util.BrowserHelper.openOsBrowser(info);
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    /**
     * Hover swaps to the mouse-over colour, and mouseExited restores the normal link colour.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        setForeground(theme.getColor(ThemeColor.HEADER_LINKS_MOUSE_OVER));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        setForeground(theme.getColor(ThemeColor.HEADER_LINKS));
    }
}
