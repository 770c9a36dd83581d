/*
 * Undecorated Swing window that hosts popup content and keeps itself on screen. Each constructor
 * records either an owner component or a graphics configuration, and optionally a fixed location,
 * then installs the content through a ContentTask. showLater schedules initial placement, which
 * lands in one of the packAndPlace methods: they pack the window, then either clamp it to a
 * requested point with setLocationClamped or centre it on the owner or screen with centerAt. In
 * DELAY_UNTIL_VISIBLE mode, packing and placing are posted again until the window is visible.
 * Lifecycle listeners hear about every setVisible call, and release disposes the window only once.
 */
package CVS.ComponentsV2.window;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.workspace.ContentFrame;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * A window wrapper that can reposition itself and supports WindowContent operations.
 */
public class RepositionableWindow extends JWindow implements WindowContent {
    private ObjectList listeners;
    private String title;
    private Component owner;
    /**
     * Set only by the configuration constructor; when present it takes precedence over the owner
     * for choosing screen bounds in showLater and setLocationClamped.
     */
    private GraphicsConfiguration configuration;
    private boolean fillScreen;
    private boolean disposed;
    /**
     * Holds the requested point from the x,y constructors and is overwritten by every
     * setLocationClamped call with the unclamped request.
     */
    private Point location;

    public RepositionableWindow(Component owner, boolean fillScreen, PopupContent content) {
        // The owning window and the screen are derived by static helpers because no instance
        // members may be used before super runs.
        super(windowOf(owner), graphicsOf(owner));
        this.owner = owner;
        this.fillScreen = fillScreen;
        this.disposed = false;
        this.title = "";
        this.listeners = new ObjectList(1);

        // The content pane is installed through a task, so it may be set after the constructor
        // returns rather than within it.
        ThreadSupport.invokeNowOrLater(new ContentTask(this, content));
    }

    public RepositionableWindow(GraphicsConfiguration configuration, boolean fillScreen, PopupContent content) {
        super(configuration);
        this.configuration = configuration;
        this.fillScreen = fillScreen;
        this.disposed = false;
        this.title = "";
        this.listeners = new ObjectList(1);

        ThreadSupport.invokeNowOrLater(new ContentTask(this, content));
    }

    public RepositionableWindow(Component component, int x, int y, PopupContent content) {
        this(component, graphicsOf(component), x, y, content);
    }

    public RepositionableWindow(Component owner, GraphicsConfiguration configuration, int x, int y, PopupContent content) {
        super(windowOf(owner), configuration);
        this.owner = owner;
        this.location = new Point(x, y);
        this.disposed = false;
        this.title = "";
        this.listeners = new ObjectList(1);

        ThreadSupport.invokeNowOrLater(new ContentTask(this, content));
    }

    private static GraphicsConfiguration graphicsOf(Component component) {
        if (component != null) {
            return component.getGraphicsConfiguration();
        }
        return ScreenHelper.getInstance().getConfiguration();
    }

    private static Window windowOf(Component component) {
        // JOptionPane.getFrameForComponent with null returns Swing's shared root frame, so an
        // owner with no Frame or Dialog ancestor still gets a parent window.
        if (component == null) {
            return JOptionPane.getFrameForComponent(component);
        }
        // Walks up the parent chain until it reaches a Frame or Dialog.
        if (!(component instanceof Frame) && !(component instanceof Dialog)) {
            return windowOf(component.getParent());
        }
        return (Window)component;
    }

    private static JViewport viewportOf(Component component) {
        if (component == null) {
            return null;
        }
        if (component instanceof JViewport) {
            return (JViewport)component;
        }
        return viewportOf(component.getParent());
    }

    private static ContentFrame panelOf(Component component) {
        if (component == null) {
            return null;
        }
        if (component instanceof ContentFrame) {
            return (ContentFrame)component;
        }
        return panelOf(component.getParent());
    }

    @Override
    public void showLater() {
        // Excluding the window from application modality keeps it usable while an
        // application-modal dialog is open.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        if (this.configuration != null) {
            ThreadSupport.invokeNowOrLater(new InitialPlaceTask(this, this.configuration, this.location));
        } else {
            ThreadSupport.invokeNowOrLater(new InitialPlaceTask(this, this.owner, this.location));
        }
    }

    void packAndPlace(Component component, Point point) {
        if (this.disposed) {
            return;
        }
        try {
            // While hidden in the delayed mode, the same placement is posted again on each call,
            // so it repeats until the window becomes visible.
            if (this.packMode == ShowMode.DELAY_UNTIL_VISIBLE && !isVisible()) {
                ThreadSupport.invokeLater(new PackAndPlaceTask(this, component, point));
            } else {
                pack();
                // A null point means centre over the component; otherwise the point is clamped to
                // the owner area and screen.
                if (point == null) {
                    repositionRelativeTo(component);
                } else {
                    setLocationClamped(point.x, point.y);
                }
            }
        } catch (Throwable throwable) {
            // Failures are reported rather than thrown, so a placement error never escapes to the
            // task runner.
            ErrorReporter.report(throwable, getClass(), "Pack and Reposition");
        }
    }

    void packAndPlace(GraphicsConfiguration configuration, Point point) {
        if (this.disposed) {
            return;
        }
        if (this.packMode == ShowMode.DELAY_UNTIL_VISIBLE && !isVisible()) {
            ThreadSupport.invokeLater(new PlaceOnScreenTask(this, configuration, point));
        } else {
            pack();
            if (point == null) {
                repositionOnScreen(configuration);
            } else {
                setLocationClamped(point.x, point.y);
            }
        }
    }

    private void repositionRelativeTo(Component component) {
        try {
            int centerX;
            int centerY;
            Point screenPoint = null;
            // getLocationOnScreen needs a showing component, so a hidden or null component falls
            // back to the centre of the usable screen area.
            if (component != null && component.isShowing()) {
                screenPoint = component.getLocationOnScreen();
            }
            if (component == null || screenPoint == null) {
                Rectangle bounds = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
                centerX = bounds.x + (bounds.width >> 1);
                centerY = bounds.y + (bounds.height >> 1);
            } else {
                int x = screenPoint.x;
                int y = screenPoint.y;
                int width = component.getWidth();
                int height = component.getHeight();
                // Example: a component at (100, 200) sized 400×300 gives a centre of (300, 350);
                // the shifts halve the width and height.
                centerX = x + (width >> 1);
                centerY = y + (height >> 1);
            }
            centerAt(centerX, centerY);
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass(), "Reposition");
        }
    }

    private void repositionOnScreen(GraphicsConfiguration configuration) {
        try {
            Rectangle bounds = ScreenHelper.getInstance().getUsableBounds(configuration);
            centerAt(bounds.x + (bounds.width >> 1), bounds.y + (bounds.height >> 1));
        } catch (Exception exception) {
            ErrorReporter.report(exception, getClass(), "Window - reposition by using graphics configuration");
        }
    }

    @Override
    public void release() {
        // The flag makes repeated calls harmless and also stops later placement and recentering
        // calls from acting on a disposed window.
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        this.owner = null;
        this.configuration = null;
        // An empty panel replaces the content before dispose so the popup content is no longer
        // held by this window.
        setContentPane(new ComponentPanel());
        this.listeners.release();
        try {
            dispose();
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, getClass());
        }
    }

    @Override
    public void addLifecycleListener(WindowLifecycleListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeLifecycleListener(WindowLifecycleListener listener) {
        this.listeners.removeIdentity(listener);
    }

    private void fireOpened() {
        for (int index = 0; index < listeners.size(); index++) {
            WindowLifecycleListener listener = (WindowLifecycleListener)listeners.get(index);
            // Each listener is called in its own try block, so one failing listener does not stop
            // the rest from being notified.
            try {
                listener.onOpened();
            } catch (Exception exception) {
                ErrorReporter.report(exception, getClass(), "ComponentsV2/WindowContent/Window - windowOpened");
            }
        }
    }

    private void fireClosed() {
        for (int index = 0; index < listeners.size(); index++) {
            WindowLifecycleListener listener = (WindowLifecycleListener)listeners.get(index);
            try {
                listener.onClosed();
            } catch (Exception exception) {
                ErrorReporter.report(exception, getClass(), "ComponentsV2/WindowContent/Window - windowClosed");
            }
        }
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void setVisible(boolean visible) {
        // Listeners are notified on every call, even when visibility does not change.
        super.setVisible(visible);
        if (visible) {
            fireOpened();
        } else {
            fireClosed();
        }
    }

    @Override
    public void setResizable(boolean resizable) {
    }

    public void setLocationClamped(int x, int y) {
        int width = getWidth();
        int height = getHeight();
        // The requested point is stored before any clamping, so location keeps what the caller
        // asked for, not where the window ends up.
        this.location = new Point(x, y);
        ScreenHelper helper = ScreenHelper.getInstance();
        Rectangle bounds = null;
        if (this.configuration != null) {
            bounds = helper.getUsableBounds(this.configuration);
        } else {
            bounds = helper.getUsableBounds(getGraphicsConfiguration());
        }
        Point ownerLocation = null;
        Dimension ownerBounds = null;
        if (this.owner != null) {
            ContentFrame frame = null;
            // The owner area is taken from the nearest enclosing viewport's visible part in screen
            // coordinates, else from the nearest ContentFrame, else from the owner's window
            // bounds.
            JViewport viewport = viewportOf(this.owner);
            if (viewport == null) {
                frame = panelOf(this.owner);
            }
            if (viewport != null) {
                ownerLocation = viewport.getVisibleRect().getLocation();
                SwingUtilities.convertPointToScreen(ownerLocation, viewport);
                Rectangle rect = viewport.getVisibleRect().getBounds();
                ownerBounds = new Dimension(rect.width, rect.height);
            } else if (frame != null) {
                ownerLocation = frame.getLocationOnScreen();
                Rectangle rect = frame.getBounds();
                ownerBounds = new Dimension(rect.width, rect.height);
            } else {
                Window ownerWindow = windowOf(this.owner);
                Rectangle bounds2 = ownerWindow.getBounds();
                ownerLocation = bounds2.getLocation();
                ownerBounds = new Dimension(bounds2.width, bounds2.height);
            }
        }
        if (ownerLocation != null) {
            // True only when height is negative or the sum overflows an int; then y moves to the
            // owner area's top.
            if (y + height < y) {
                y = ownerLocation.y;
            }
            // The owner-area checks keep the window touching that area: a window entirely left of
            // it ends with its right edge on the area's left edge, and one starting beyond its
            // right or bottom edge is moved to start on that edge.
            if (ownerLocation.y + ownerBounds.height < y) {
                y = ownerLocation.y + ownerBounds.height;
            }
            if (x + width < ownerLocation.x) {
                x = ownerLocation.x - width;
            }
            if (ownerLocation.x + ownerBounds.width < x) {
                x = ownerLocation.x + ownerBounds.width;
            }
        }
        // Screen clamping: the right and bottom edges are pulled in first, then left and top, so a
        // window larger than the screen is aligned to the top-left. Example: usable bounds (0, 0,
        // 1920, 1040) and a 400-wide window at x 1700 gives 2100 > 1920, so x becomes 1520.
        if (x + width > bounds.x + bounds.width) {
            x = bounds.x + bounds.width - width;
        }
        if (y + height > bounds.y + bounds.height) {
            y = bounds.y + bounds.height - height;
        }
        if (x < bounds.x) {
            x = bounds.x;
        }
        if (y < bounds.y) {
            y = bounds.y;
        }
        setBounds(x, y, width, height);
    }

    private void centerAt(int centerX, int centerY) {
        Rectangle bounds = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
        int width = getWidth();
        int height = getHeight();
        // A window that has not been sized yet reports 0×0, so its preferred size is used for
        // centring instead.
        if (width == 0 && height == 0) {
            Dimension preferredSize = getPreferredSize();
            if (preferredSize != null) {
                width = preferredSize.width;
                height = preferredSize.height;
            }
        }
        // Example: centre (960, 520) with a 400×300 window gives a top-left of (760, 370).
        int x = centerX - (width >> 1);
        int y = centerY - (height >> 1);
        // Fill-screen mode ignores the centre and covers the whole usable area of the screen.
        if (this.fillScreen) {
            width = bounds.width;
            height = bounds.height;
            x = bounds.x;
            y = bounds.y;
        }
        // The same screen clamping as setLocationClamped: the far edges first, then the near
        // edges, so the top-left corner stays visible.
        if (x + width > bounds.x + bounds.width) {
            x = bounds.x + bounds.width - width;
        }
        if (y + height > bounds.y + bounds.height) {
            y = bounds.y + bounds.height - height;
        }
        if (x < bounds.x) {
            x = bounds.x;
        }
        if (y < bounds.y) {
            y = bounds.y;
        }
        setBounds(x, y, width, height);
    }

    @Override
    public void recenter() {
        if (this.disposed) {
            return;
        }
        // Recentering is posted again until the window is visible when the delayed mode is set.
        if (this.packMode == ShowMode.DELAY_UNTIL_VISIBLE && !isVisible()) {
            ThreadSupport.invokeLater(new RepositionTask(this));
        } else {
            // Packing first and then centring on the old bounds' centre makes any growth spread
            // evenly around the current position.
            pack();
            Rectangle bounds = getBounds();
            centerAt(bounds.x + (bounds.width >> 1), bounds.y + (bounds.height >> 1));
        }
    }

    /**
     * Defaults to acting immediately; setShowMode switches the placement methods and recenter to
     * waiting for visibility.
     */
    private ShowMode packMode = ShowMode.EXECUTE_WHEN_CALLED;

    @Override
    public void setShowMode(ShowMode mode) {
        this.packMode = mode;
    }

    @Override
    public void setCloseOperation(int i) {
    }

    @Override
    public void setMinSize(Dimension dimension) {
        setMinimumSize(dimension);
    }

    @Override
    public void alignTo(Component component) {
        // Uses Swing's own positioning, which bypasses setLocationClamped and leaves the location
        // field unchanged.
        this.setLocationRelativeTo(component);
    }
}
