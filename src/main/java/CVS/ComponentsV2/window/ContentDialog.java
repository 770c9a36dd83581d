package CVS.ComponentsV2.window;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.display.ScreenHelper;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * JDialog implementation of WindowContent.
 */
public class ContentDialog extends JDialog implements WindowContent
{
    /**
     * Listeners are notified in insertion order. addElement does not check for duplicates, so a
     * listener added twice is called twice.
     */
    private Vector listeners; // <WindowLifecycleListener>
    private boolean fillScreen;
    private boolean disposed;
    private Window owner;
    /**
     * This is the offset from the owner's top-left corner, or null to centre on the owner.
     */
    private Point location;
    private DialogWindowListener windowListener;

    /**
     * No-parent constructor.
     * @param title
     * @param modal
     * @param content
     */
    public ContentDialog(String title, boolean modal, PopupContent content)
    {
        // With no owner, the modal registry calls in setVisible do nothing, because they return
        // early on a null owner.
        super();
        setTitle(title);
        setModal(modal);
        setContentPane(content);
        // pack runs before setLocationRelativeTo so that centring uses the real size.
        pack();
        setLocationRelativeTo(null);
        disposed = false;
        fillScreen = false;
        listeners = new Vector(1);
        windowListener = new DialogWindowListener(this);
        addWindowListener(windowListener);
    }

    /**
     * Constructor that takes an owner dialog.
     * @param owner - possible null parameter
     * @param location - offset from the owner, or null to center on it
     * @param title - the dialog title
     * @param modal - true or false
     * @param fillScreen - true or false
     * @param content
     * @param gc (null accepted)
     */
    public ContentDialog(Dialog owner, Point location, String title, boolean modal, boolean fillScreen,
        PopupContent content, GraphicsConfiguration gc)
    {
        super(owner, title, modal, gc);
        init(owner, location, fillScreen, content);
    }

    /**
     * Constructor that takes an owner frame.
     * @param owner - possible null parameter
     * @param location - offset from the owner, or null to center on it
     * @param title - the dialog title
     * @param modal - true or false
     * @param fillScreen - true or false
     * @param content
     * @param gc (null accepted)
     */
    public ContentDialog(Frame owner, Point location, String title, boolean modal, boolean fillScreen,
        PopupContent content, GraphicsConfiguration gc)
    {
        super(owner, title, modal, gc);
        init(owner, location, fillScreen, content);
    }
    
    @Override
    public void showLater()
    {
        SwingUtils.invokeNowOrLater(new DialogPlaceTask(this,
                owner, location));
    }

    private void init(Window owner, Point location, boolean fillScreen, PopupContent contentpane)
    {
        this.fillScreen = fillScreen;
        disposed = false;
        this.owner = owner;
        this.location = location;
        listeners = new Vector(1);
        windowListener = new DialogWindowListener(this);
        addWindowListener(windowListener);
        // Content and the first position are applied through a task passed to invokeNowOrLater
        // rather than directly.
        SwingUtils.invokeNowOrLater(new DeferredDialogLocate(this, contentpane,
                this.owner, this.location));
    }

    void showRelativeTo(Component component, Point location)
    {
        if (disposed)
        {
            return;
        }

        // If we're being told to favor deferred posting of the dialog
        // and we're not already visible, post the request for turning
        // us on for real later.
        if (showMode == ShowMode.DELAY_UNTIL_VISIBLE && !isVisible())
        {
            SwingUtils.invokeLater(new DialogPlaceTask(this, component, location));
        }
        else
        // Otherwise pack the dialog and position it immediately
        {
            pack();
            positionRelativeTo(component, location);
        }
    }
    
    /**
     * This works out the centre to place the dialog at. With an offset, the dialog's top-left
     * lands at the component's origin plus the offset. For example, a component at (100,50),
     * offset (20,30) and a 200x100 dialog give centre (220,130), so the top-left is (120,80).
     */
    final void positionRelativeTo(Component component, Point location)
    {
        final Rectangle screenbounds = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
        int centerx;
        int centery;
        try
        {
            final Point point = component.getLocationOnScreen();
            final int x = point.x;
            final int y = point.y;
            final int w = component.getWidth();
            final int h = component.getHeight();
            if (location != null)
            {
                final int mydialogwidth = this.getWidth();
                final int mydialogheight = this.getHeight();
                centerx = x + location.x + (mydialogwidth >> 1);
                centery = y + location.y + (mydialogheight >> 1);
            }
            else
            {
                centerx = x + (w >> 1);
                centery = y + (h >> 1);
            }
        }
        catch (Throwable e)
        {
            // A null component, or one not showing on screen, makes the lookup throw. Either case
            // falls back to the centre of the usable screen.
            centerx = screenbounds.x + (screenbounds.width >> 1);
            centery = screenbounds.y + (screenbounds.height >> 1);
        }

        placeAt(centerx, centery);
    }

    /**
     * Release the underlying dialog component and associated resources.
     */
    @Override
    public void release()
    {
        // Repeat calls do nothing. The disposed flag also turns later showRelativeTo and recenter
        // calls into no-ops.
        if (disposed)
        {
            return;
        }
        disposed = true;
        // The content is swapped for an empty panel first, so the old content is detached before
        // dispose.
        final Container oldContent = getContentPane();
        setContentPane(new ComponentPanel());
        removeWindowListener(windowListener);
        windowListener = null;
        listeners.clear();
        owner = null;
        clearContainer(oldContent);
        try
        {
            // Errors from dispose are ignored so that release always finishes.
            dispose();
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Depth-first: each child container is emptied before it is removed from its parent.
     */
    private void clearContainer(Container container)
    {
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++)
        {
            Component component = components[i];
            if (component != null)
            {
                if (component instanceof Container)
                {
                    clearContainer((Container) component);
                }
                container.remove(component);
                component = null;
            }
        }
    }

    @Override
    public void addLifecycleListener(WindowLifecycleListener listener)
    {
        listeners.addElement(listener);
    }

    @Override
    public void removeLifecycleListener(WindowLifecycleListener listener)
    {
        listeners.removeElement(listener);
    }
    
    /**
     * A listener that throws is reported, and the remaining listeners are still notified.
     */
    final void notifyOpened()
    {
        // Notify all listeners about our opening.
        for (int i = 0; i < listeners.size(); i++)
        {
            WindowLifecycleListener listener = (WindowLifecycleListener) listeners.elementAt(i);
            try
            {
                listener.onOpened();
            }
            catch (Exception e)
            {
                ErrorReporter.report(e, getClass(), "ComponentsV2/WindowContent/Dialog - windowOpened");
            }
        }
    }

    final void notifyClosed()
    {
        // Notify all listeners about our going down.
        for (int i = 0; i < listeners.size(); i++)
        {
            WindowLifecycleListener listener = (WindowLifecycleListener) listeners.elementAt(i);
            try
            {
                listener.onClosed();
            }
            catch (Exception e)
            {
                ErrorReporter.report(e, getClass(), "ComponentsV2/WindowContent/Dialog - windowClosed");
            }
        }
    }

    /**
     * newx and newy are the wanted centre, e.g. centre (500,400) and size 300x200 give top-left
     * (350,300). A dialog that is still 0x0 uses its preferred size instead.
     */
    private void placeAt(int newx, int newy)
    {
        final Rectangle screenbounds = ScreenHelper.getInstance().getUsableBounds(getGraphicsConfiguration());
        int width = getWidth();
        int height = getHeight();
        if (width == 0 && height == 0)
        {
            final Dimension size = getPreferredSize();
            if (size != null)
            {
                width = size.width;
                height = size.height;
            }
        }

        int x = newx - (width >> 1);
        int y = newy - (height >> 1);

        // fillScreen ignores the requested centre and takes the whole usable screen area.
        if (fillScreen)
        {
            width = screenbounds.width;
            height = screenbounds.height;
            x = screenbounds.x;
            y = screenbounds.y;
        }

        // If the new x and y dimensions
        // would cause the dialog's
        // trailing edge to go off
        // the right or bottom side of the screen,
        // then pull it in.
        if (x + width > screenbounds.x + screenbounds.width)
        {
            x = screenbounds.x + screenbounds.width - width;
        }
        if (y + height > screenbounds.y + screenbounds.height)
        {
            y = screenbounds.y + screenbounds.height - height;
        }

        // If adjusting to the right side of the
        // screen causes the dialog to intersect
        // the left edge of the screen, then pull it
        // over so that the left edge is at left.
        if (x < screenbounds.x)
        {
            // These checks run after the right and bottom clamps, so a dialog larger than the
            // screen is pinned to the left or top and overflows to the right or bottom.
            x = screenbounds.x;
        }
        if (y < screenbounds.y)
        {
            y = screenbounds.y;
        }

        setBounds(x, y, width, height);
    }

    @Override
    public void recenter()
    {
        if (disposed)
        {
            return;
        }

        // Defer while not yet visible; otherwise pack and recenter on the current bounds.
        if (showMode == ShowMode.DELAY_UNTIL_VISIBLE && !isVisible())
        {
            // The task calls recenter again, which queues another one, so this repeats until the
            // dialog is visible.
            SwingUtils.invokeLater(new DeferredDialogRecenter(this));
        }
        else
        {
            pack();
            final Rectangle bounds = getBounds();
            // The current centre is kept, so a size change from pack grows or shrinks around it.
            placeAt(bounds.x + (bounds.width >> 1), bounds.y + (bounds.height >> 1));
        }
    }

    private ShowMode showMode = ShowMode.EXECUTE_WHEN_CALLED;

    @Override
    public void setShowMode(ShowMode mode)
    {
        showMode = mode;
    }

    /**
     * Set the close operation of this window.
     * @param operation
     */
    @Override
    public void setCloseOperation(int operation)
    {
        this.setDefaultCloseOperation(operation);
    }

    /**
     * Modal dialogs are registered with their owner before showing
     * and unregistered when hidden.
     */
    @Override
    public void setVisible(boolean value)
    {
        // Showing a modal dialog registers it with its owner first, which puts it in the owner's
        // queue. Off the event thread, setVisible then blocks until it is first in that queue.
        // Hiding it removes it from the queue.
        if (isModal())
        {
            if (value)
            {
                ModalWindowRegistry.getInstance().register(this, owner);
                ModalWindowRegistry.getInstance().waitUntilTopmost(this, owner);
            }
            else
            {
                ModalWindowRegistry.getInstance().unregister(this, owner);
            }
        }
        super.setVisible(value);
    }
    
    /**
     * Sets the minimum size of this dialog.
     */
    @Override
    public void setMinSize(Dimension d)
    {
        this.setMinimumSize(d);
    }
    
    /**
     * Sets the location of this dialog relative to the component.
     * @param c
     */
    @Override
    public void alignTo(Component c)
    {
        setLocationRelativeTo(c);
    }

}
