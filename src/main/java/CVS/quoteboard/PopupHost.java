/*
 * Keeps one popup host window and moves content in and out of it. create hands construction to
 * PopupFactory2.obtain. attachContent creates the host the first time it is needed, through
 * createHostComponent. It then places the content and shows it with show. hide takes the content
 * back out and disposes the window. In a headless environment the host stays null, so show, hide
 * and attachContent leave the content alone.
 */
package CVS.quoteboard;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

class PopupHost {
    /**
     * Holds null until attachContent runs createHostComponent. It also stays null when headless,
     * and each method checks it before use.
     */
    private Component host;

    /**
     * All four arguments go to PopupFactory2.obtain unchanged, and it decides what instance comes
     * back.
     */
    public static PopupHost create(Component owner, Component content, int x, int y) {
        return PopupFactory2.obtain(owner, content, x, y);
    }

    public void show() {
        Component component = getHost();
        if (component != null) {
            component.setVisible(true);
        }
    }

    /**
     * Hides the window first, then empties its content pane, then disposes it. A host that is not
     * a JWindow skips the first two steps and disposeWindow ignores it as well.
     */
    public void hide() {
        Component component = getHost();
        if (component instanceof JWindow) {
            component.setVisible(false);
            ((JWindow) component).getContentPane().removeAll();
        }
        disposeWindow();
    }

    private void disposeWindow() {
        Component component = getHost();
        if (component instanceof JWindow) {
            ((Window) component).dispose();
            component = null;
        }
    }

    /**
     * The content goes into the BorderLayout center of the content pane at screen position x, y.
     * The window is packed only when it is already visible, so a hidden window keeps its current
     * size.
     */
    void attachContent(Component owner, Component content, int x, int y) {
        if (getHost() == null) {
            host = createHostComponent(owner);
        }
        if (getHost() instanceof JWindow) {
            JWindow window = (JWindow) getHost();
            window.setLocation(x, y);
            window.getContentPane().add(content, "Center");
            // Marks the content as needing layout, so the next validation or pack lays it out
            // inside the window.
            content.invalidate();
            if (window.isVisible()) {
                packWindow();
            }
        }
    }

    private void packWindow() {
        Component component = getHost();
        if (component instanceof Window) {
            ((Window) component).pack();
        }
    }

    /**
     * Gives the new window a parent. It uses the owner itself if the owner is a Window, otherwise
     * the owner's window ancestor, otherwise a new FrameHost. For example, a null owner or one not
     * yet in a window gets a FrameHost.
     */
    private Window findWindow(Component component) {
        Window window = null;
        if (component instanceof Window) {
            window = (Window) component;
        } else if (component != null) {
            window = SwingUtilities.getWindowAncestor(component);
        }
        if (window == null) {
            window = new FrameHost();
        }
        return window;
    }

    /**
     * Returns null when headless because AWT windows cannot be created there. Subclasses may
     * override this to supply a different host.
     */
    protected Component createHostComponent(Component owner) {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        return new OverrideRedirectWindow(findWindow(owner));
    }

    Component getHost() {
        return host;
    }
}
