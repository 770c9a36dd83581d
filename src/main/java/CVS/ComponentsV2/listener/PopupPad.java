package CVS.ComponentsV2.listener;

import CVS.LifecycleObject;
import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;

/**
 * Shows a popup below a component while the pointer is over the component or over the popup, and
 * hides it after a deferred check once the pointer has left both. The pad also closes when the
 * component is hidden.
 */
public class PopupPad extends LifecycleObject
{
    private Component component;

    private int offsetX, offsetY;
    private String text;
    /**
     * The hover area on screen. It is reused between checks, so when an update fails the previous
     * area stays in effect.
     */
    private Rectangle bounds;

    private PopupContent popup;
    private MouseOverMonitor popupEvents;
    private PadPopupListener popupListener;

    private MouseOverMonitor componentEvents;
    private PadMouseListener mouseListener;
    private PadParentListener parentListener;

    private PadDelayedHide delayedHide;

    private ObjectList listeners;

    /**
     * When false, showPad returns without showing. A popup that is already shown stays open.
     */
    private boolean enabled;
    /**
     * Set while the pointer is over the popup window.
     */
    private boolean hoverActive;
    /**
     * Set while the pointer is inside the component's hover area.
     */
    private boolean visible;

    public PopupPad(Component component, PopupContent popup, int offsetX, int offsetY)
    {
        this.component = component;
        this.popup = popup;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        bounds = new Rectangle();

        //default settings
        visible = false;
        hoverActive = false;
        enabled = true;

        //..................Popup Window Events.................................

        //create a mouse events wrapper for popup
        //keep the pad active while the cursor hovers over the popup
        popupEvents = new MouseOverMonitor(popup);
        // Entering the popup sets hoverActive, so a queued delayed hide finds the flag set and
        // leaves the pad open.
        popupListener = new PadPopupListener(this);
        popupEvents.addListener(popupListener);

        //.........Component Events & Component Mouse Events..................

        //create a mouse events wrapper for component
        //update the pad when the cursor enters or exits the component
        componentEvents = new MouseOverMonitor(component);
        // The same listener also receives motion events, so visibility is rechecked on every move
        // inside the component.
        mouseListener = new PadMouseListener(this);
        componentEvents.addListener(mouseListener);

        //use the mouse listener as motion listener to update pad visibility
        this.component.addMouseMotionListener(mouseListener);

        //create a component listener used to hide when the component hides
        parentListener = new PadParentListener(this, component);

        //create an action for hiding the pad automatically with delay
        delayedHide = new PadDelayedHide(this);

        //create a list for listeners of pad events
        listeners = new ObjectList(1);
    }

    //....................Show / Hide Popup..................................

    /**
     * Shows or hides the pad depending on the complex rules of component,
     * parent component & popup visibility.
     *
     * utilizes the mouse location to determine to show/hide or not
     * or immediately or with delay
     */
    final void updateVisibility()
    {
        //when the pointer is inside the component, popup should be shown
        //when the pointer is outside the component, popup should be hidden
        if (isPointerInside())
            showPopup();
        else
            hidePopup();
    }

    /**
     * checks whether the pointer coordinates at the time of calling are inside
     * the component's bounds or not
     *
     * @return true when the pointer at this time is inside the bounds of the
     *         parent component or false if it is outside
     */
    private boolean isPointerInside()
    {
        // Any failure, including a missing pointer or a denied permission, is reported and counts
        // as outside, which hides the pad.
        try
        {
            Point pointer = MouseInfo.getPointerInfo().getLocation();

            // Bounds are recomputed on each check because the component may have moved or resized
            // since the last event.
            updateBounds();

            return bounds.contains(pointer);
        }
        catch (Throwable throwable)
        {
            //the class MouseInfo requires AWTPermission - AccessPointerInfo
            //if this permission is not available, an exception is thrown

            ErrorReporter.report(throwable, getClass(), "Set the new bounds for parent component");
        }

        return false;
    }

    private void updateBounds()
    {
        try
        {
            Component component = this.component;
            if (component == null)
                return;

            // The text width is cut from the right edge, so the pointer over that strip counts as
            // outside. Example: width 200 and text width 60 give a 140 pixel hover area. If the
            // text is wider than the component, the width goes negative and contains is always
            // false.
            int pad = 0;
            if (text != null && !text.isEmpty())
            {
                FontMetrics metrics = component.getFontMetrics(component.getFont());
                pad = metrics.stringWidth(text);
            }

            Point location = component.getLocationOnScreen();
            int width = component.getWidth() - pad, height = component.getHeight();
            bounds.setBounds(location.x, location.y, width, height);
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Set the new bounds for parent component");
        }
    }

    @Override
    public void release()
    {
        if (isReleased2()) return;
        // Both flags are cleared before the queued hide, so hideDelayed's check passes when it
        // runs.
        if (hoverActive || visible)
        {
            visible = false;
            hoverActive = false;
            SwingUtils.invokeLater(delayedHide);
        }

        listeners.release();

        parentListener.release();

        componentEvents.removeListener(mouseListener);
        componentEvents.release();
        popupEvents.removeListener(popupListener);
        popupEvents.release();

        component = null;
        popup = null;

        super.release();
    }

    final void onEnter()
    {
        hoverActive = true;
    }

    final void onExit()
    {
        hoverActive = false;
        // The hide is deferred, and hideDelayed rechecks both flags when it runs. Moving from the
        // popup back over the component in between keeps the pad open.
        SwingUtils.invokeLater(delayedHide);
    }

    /**
     * Sets the flags for pad and popup visible and shows the popup
     * if it was not previously shown
     */
    private void showPopup()
    {
        // The pad is shown only on the transition from neither flag set. Repeated move events
        // inside the component do not reopen or reposition it.
        boolean showPopup = (hoverActive || visible) == false;
        visible = true;
        if (showPopup)
            showPad();
    }

    /**
     * Sets the flags for pad and popup hidden and hides the popup
     * with delay
     */
    private void hidePopup()
    {
        // Only the visible flag is cleared. If the pointer is over the popup, hoverActive still
        // holds the pad open when the deferred check runs.
        visible = false;
        SwingUtils.invokeLater(delayedHide);
    }

    /**
     * Hides the pad when neither the hover flag nor the visible flag
     * is set; run by the delayed hide task
     */
    final void hideDelayed()
    {
        // Both flags must be clear, so the pointer over either the component or the popup keeps
        // the pad shown.
        if (hoverActive == false && visible == false)
            hidePad();
    }

    /**
     * Resets the mouse over monitor of the popup
     */
    public void refresh()
    {
        try
        {
            popupEvents.reset();
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Pad - update");
        }
    }

    /**
     * Sets the enabled state of pad
     * @param enabled true if the pad is enabled, false otherwise
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Shows the popup window below the component, at the component's screen
     * location moved by the offset x, y defined for the pad, on the screen
     * under the mouse pointer when it can be determined
     */
    private void showPad()
    {
        try
        {
            if (enabled == false)
                return;
            Component component = this.component;
            PopupContent popup = this.popup;
            if (component == null || popup == null)
                return;
            if (!component.isShowing())
                return;
            Point location = component.getLocationOnScreen();
            Dimension size = component.getSize();
            // Example: a component at screen (100, 50) with height 20 and offset (5, 2) places the
            // popup at (105, 72), just under its bottom edge.
            int x = offsetX + location.x, y = offsetY + location.y + size.height;
            // The configuration of the screen under the pointer is passed on, so the popup is
            // placed on that monitor. If it cannot be found, placement falls back to plain
            // coordinates.
            GraphicsConfiguration configuration = getMouseConfiguration();
            if (configuration != null)
                popup.showAtBounds(component, configuration, x, y);
            else
                popup.showAtXY(component, x, y);
            notifyShown();
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Pad - show");
        }
    }

    private GraphicsConfiguration getMouseConfiguration()
    {
        try
        {
            PointerInfo pointerInfo = MouseInfo.getPointerInfo();
            GraphicsDevice graphicsDevice = pointerInfo.getDevice();
            return graphicsDevice.getDefaultConfiguration();
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Obtaining Graphics Configuration at mouse location");
        }

        return null;
    }

    /**
     * hides the popup window and deactivates the hover flag
     */
    public void hidePad()
    {
        try
        {
            // This runs on the event thread, either directly from component events or through the
            // queued delayed hide.
            assert SwingUtils.isOnEventThread();
            hoverActive = false;

            PopupContent popup = this.popup;
            if (popup == null)
                return;

            // Listeners are told only when a showing popup was actually closed, so repeated hides
            // do not repeat onHidden.
            if (popup.isPopupShowing())
            {
                popup.closeWindow();
                notifyHidden();
            }
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Pad - hide");
        }
    }

    /**
     * adds a pad listener
     *
     * @param listener not null
     */
    public void addListener(PadListener listener)
    {
        listeners.add(listener);
    }

    /**
     * removes a pad listener
     *
     * @param listener not null
     */
    public void removeListener(PadListener listener)
    {
        listeners.removeIdentity(listener);
    }

    /**
     * notifies the listeners that the pad was shown
     */
    private void notifyShown()
    {
        try
        {
            int i = 0;
            // The size is reread on each pass. An exception from one listener ends the loop, so
            // the listeners after it are not called.
            while (i < listeners.size())
            {
                PadListener listener = (PadListener) listeners.get(i++);
                listener.onShown();
            }
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Pad - notify listeners - pad shown");
        }
    }

    /**
     * notifies the listeners the pad was hidden
     */
    private void notifyHidden()
    {
        try
        {
            int i = 0;
            // As in notifyShown, one failing listener stops notification of the rest.
            while (i < listeners.size())
            {
                PadListener listener = (PadListener) listeners.get(i++);
                listener.onHidden();
            }
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass(), "Pad - notify listeners - pad hidden");
        }
    }

    //....................Popup Content...................................

    public void setText(String text)
    {
        // Null or empty text is ignored, so once set the text is never cleared through this
        // method.
        if (text == null || text.isEmpty())
            return;

        this.text = text;
    }
}
