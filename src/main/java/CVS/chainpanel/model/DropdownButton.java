/*
 * A transparent panel that paints a small right-pointing arrow and owns a dropdown pad shown in a
 * popup. The pad, the popup and a PadStateTracker are built on the Swing event thread, either
 * directly in the constructor or later through BuildPadTask. The tracker listens to both the pad
 * and the popup and calls back into the notify methods here, which pass each event on to the
 * registered ButtonPadListeners. Building and disposing are synchronized on the button, and
 * dispose unhooks the tracker before releasing the pad and popup.
 */
package CVS.chainpanel.model;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.PopupPad;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class DropdownButton extends ComponentPanel
{
    // members
    private PadTheme colors;

    /**
     * Shared with the pad; setEnabled mirrors the enabled flag into it as its expanded state, and
     * dispose sets it to null.
     */
    private DropdownModel model;

    private DropdownPad pad;

    /**
     * Stays null until buildPad runs, which is why setEnabled and requestHide check it first.
     */
    private PopupPad popup;

    /**
     * One instance handles pad and popup events; requestHide reads its shown flag to skip hiding a
     * pad that is not open.
     */
    private PadStateTracker padState;

    private ObjectList padListeners;

    // ctors & disposal
    //------------------

    public DropdownButton(DropdownModel model, PadTheme colors)
    {
        this.colors = colors;
        this.model = model;
        this.padListeners = new ObjectList(1);

        // When the button is created off the event thread, the build is only queued, so getPad and
        // the popup can still be null when the constructor returns.
        configure();

        if (SwingUtils.isOnEventThread()) {
            buildPad();
        }
        else {
            SwingUtils.invokeLater(new BuildPadTask(this));
        }
    }

    // instance fields
    //-----------------

    public DropdownPad getPad()
    {
        return this.pad;
    }

    // internal
    //----------

    private void configure()
    {
        setOpaque(false);
        moveBy(20, 20);
    }

    // rendering
    //-----------

    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        try {
            // A single read, so the null check and the drawing below use the same theme even if
            // the field changes meanwhile.
            PadTheme colors = this.colors;  // atomic load
            if (colors == null) {
                return;
            }
            boolean  enabled = this.isEnabled();
            int x = 0;
            int y = 0;

            if (!enabled) {
                Graphics2D g2d = (Graphics2D) g;
                Composite oldComp = g2d.getComposite();
                // Disabled buttons draw the icon at 40% opacity, and the old composite is put back
                // so later painting with this Graphics is not faded.
                g2d.setComposite(DISABLED_COMPOSITE);
                this.paintIcon(g, x, y);
                g2d.setComposite(oldComp);
            }
            else {
                this.paintIcon(g, x, y);
            }

        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown button - paint");
        }
    }

    protected void paintIcon(Graphics g, int x, int y)
    {
        try {
            PadTheme colors = this.colors;  // atomic load
            if (colors == null) {
                return;
            }

            //
            // arrow color
            //
            g.setColor(colors.getForeground());

            //
            // draw a right-pointing triangle from vertical
            // lines that get shorter from left to right
            //
            int centerX = getWidth() >> 1;
            int centerY = getHeight() >> 1;
            int triangleHeight = 5;

            int startX = centerX - (triangleHeight >> 1);

            // The five vertical lines have lengths 9, 7, 5, 3 and 1 and each is centred on
            // centerY, so they form an arrow pointing right. With a height of 20, centerY is 10
            // and row 0 starts at y 6, one column left of centerX - 2.
            for (int row = 0; row < triangleHeight; row++) {
                int lineX = startX + row;
                int lineLength = ((triangleHeight - row) << 1) - 1;
                int lineY = centerY - (lineLength >> 1);

                g.drawLine(lineX + x, lineY + y,
                           lineX + x, lineY + y + lineLength);
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown button - paint image");
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        if (this.popup != null) {
            this.popup.setEnabled(enabled);
        }

        if (this.model != null) {
            // Enabling or disabling the button also sets the model's expanded flag to the same
            // value.
            this.model.setExpanded(enabled);
        }
    }

    final synchronized void buildPad()
    {
        if (canClose()) {
            return;
        }
        // The popup offsets are the preferred width and the negative preferred height; a 40x20
        // preference gives 40 and -20.
        int popupX = getPreferredSize().width;
        int popupY = -getPreferredSize().height;

        this.pad = new DropdownPad(this.model, this.colors);
        this.popup = new PopupPad(this, this.pad, popupX, popupY);
        this.padState = new PadStateTracker(this);

        // The same tracker is added to both sources, so pad rebuilds, pad hover and popup
        // show/hide all reach this button.
        this.pad.addListener(this.padState);
        this.popup.addListener(this.padState);
    }

    final void refreshPad()
    {
        try {
            // Called by the tracker after the pad rebuilds; it needs the popup that buildPad
            // creates.
            this.popup.refresh();
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown button - pad updated");
        }
    }

    final void notifyPadMouseEntered()
    {
        try {
            // Any exception from a listener ends the loop and is reported rather than thrown, so
            // listeners after it are not notified for that event.
            for (int i = 0; i < padListeners.size(); i++) {

                // get the listener
                ButtonPadListener l = (ButtonPadListener) padListeners.get(i);

                l.onPadMouseEntered();
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown button - pad mouse entered");
        }
    }

    final void notifyPadMouseExited()
    {
        try {
            for (int i = 0; i < padListeners.size(); i++) {

                // get the listener
                ButtonPadListener l = (ButtonPadListener) padListeners.get(i);

                l.onPadMouseExited();
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown button - pad mouse exited");
        }
    }

    final void notifyPadShown()
    {
        try {
            for (int i = 0; i < padListeners.size(); i++) {

                // get the listener
                ButtonPadListener l = (ButtonPadListener) padListeners.get(i);

                l.onPadShown();
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown button - pad shown");
        }
    }

    final void notifyPadHidden()
    {
        try {
            for (int i = 0; i < padListeners.size(); i++) {

                // get the listener
                ButtonPadListener l = (ButtonPadListener) padListeners.get(i);

                l.onPadHidden();
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown button - pad hidden");
        }
    }

    public void addPadListener(ButtonPadListener listener)
    {
        this.padListeners.add(listener);
    }

    public void removePadListener(ButtonPadListener listener)
    {
        // Removal is by reference, so only the exact listener instance that was added is removed.
        this.padListeners.removeIdentity(listener);
    }

    public void requestHide()
    {
        try {
            PadStateTracker padState = this.padState;  // atomic load
            if (padState == null) {
                return;
            }
            if (!padState.isShown()) {
                return;
            }
            // The shown check happens on the calling thread, and the queued task calls this method
            // again on the event thread, where the checks run a second time before hiding.
            if (!SwingUtils.isOnEventThread()) {
                SwingUtils.invokeLater(new RequestHideTask(this));
                return;
            }

            PopupPad popup = this.popup;  // atomic load
            if (popup != null) {
                popup.hidePad();
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown button - request hide dropdown");
        }
    }

    // disposal & release
    //--------------------

    @Override
    public synchronized void dispose()
    {
        if (canClose()) {
            return;
        }

        // The tracker is removed from the pad and popup before they are released, so their
        // teardown sends no events back into this button.
        if (this.pad != null) {

            this.pad.removeListener(this.padState);
            this.pad.dispose();
        }

        if (this.popup != null) {

            this.popup.removeListener(this.padState);
            this.popup.release();
        }

        // dispose other lists & resources
        this.padListeners.release();

        // drop the model reference
        this.model = null;

        // base class
        super.dispose();
    }

    // static
    //--------

    private static final Composite DISABLED_COMPOSITE =
        AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4F);
}
