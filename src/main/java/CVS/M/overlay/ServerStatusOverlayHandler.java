/*
 * Shows or hides a disconnection shade over a frame or dialog. Each constructor wraps the window's
 * root pane in a ShadeOverlayPanel painted by a DisconnectedOverlayRenderer, reads the shade
 * setting, registers a connection-state listener, shades at once if the service locator reports
 * itself disabled, and then listens for settings changes. shade and unshade keep the shaded flag
 * in step with whether the panel is in the layered pane. release unregisters both listeners,
 * releases the renderer and closes the panel.
 */
package CVS.M.overlay;

import CVS.LifecycleObject;
import CVS.GeneralSettings;
import CVS.properties.Property;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Shades a host frame when there is no server connection.
 *
 * The shade will only be visible if server connection is lost, and if the 'Shade frame when server disconnects'
 * general setting is enabled.
 */
class ServerStatusOverlayHandler extends LifecycleObject {
    private ServerPropertyListener propertyListener;
    private ConnectionStateListener connectionListener;

    /**
     * True while the panel is in the layered pane; it stops shade from adding the panel twice and
     * unshade from removing a panel that is not there.
     */
    private boolean shaded;
    private ShadeOverlayPanel shadePanel;
    /**
     * Cached copy of the general setting, refreshed only when that property changes; shade does
     * nothing while it is false.
     */
    private boolean shadeEnabled;

    private DisconnectedOverlayRenderer renderer = new DisconnectedOverlayRenderer();

    ServerStatusOverlayHandler(JFrame frame) {
        this.shadePanel = new ShadeOverlayPanel(frame.getRootPane(), this.renderer);
        this.shadeEnabled = GeneralSettings.getInstance().isShadeFrameOnDisconnect();
        this.connectionListener = new ConnectionStateListener(this);
        ServiceLocator.getInstance().addStateListener(this.connectionListener);
        // The current status is checked right after the connection listener is registered, so a
        // window opened while the service is already disabled is shaded without waiting for a
        // state change.
        shadeIfDisconnected();
        this.propertyListener = new ServerPropertyListener(this);
        GeneralSettings.getInstance().getProperties().addChangeListener(this.propertyListener);
    }

    ServerStatusOverlayHandler(JDialog dialog) {
        this.shadePanel = new ShadeOverlayPanel(dialog.getRootPane(), this.renderer);
        this.shadeEnabled = GeneralSettings.getInstance().isShadeFrameOnDisconnect();
        this.connectionListener = new ConnectionStateListener(this);
        ServiceLocator.getInstance().addStateListener(this.connectionListener);
        shadeIfDisconnected();
        this.propertyListener = new ServerPropertyListener(this);
        GeneralSettings.getInstance().getProperties().addChangeListener(this.propertyListener);
    }

    private void shadeIfDisconnected() {
        if (!ServiceLocator.getInstance().isEnabled())
            shade();
    }

    /*  =======  Property listener  ======  */

    void onPropertyChanged(Property p) {
        try {
            // Only the shade setting is handled. Enabling it while the service is disabled shades
            // at once; disabling it, or changing it while the service is enabled, removes any
            // shade.
            if (p.getName().equals("Shade frame when server disconnects")) {
                this.shadeEnabled = GeneralSettings.getInstance().isShadeFrameOnDisconnect();
                if (shadeEnabled && !ServiceLocator.getInstance().isEnabled()) {
                    shade();
                } else {
                    unshade();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ServerStatusOverlayHandler.eventPropertyChange()");
        }
    }

    void unshade() {
        if (shaded) {
            this.shaded = false;
            this.shadePanel.removeFromFrame();
        }
    }

    void shade() {
        if (shadeEnabled && !shaded) {
            this.shaded = true;
            shadePanel.addToFrame();
        }
    }

    /*  ======  Disposable  ======  */

    @Override
    public void release() {
        // Returns early once the base class reports this object as released.
        if (isReleased())
            return;

        // Both listeners are removed before the panel is closed, so a late state or setting change
        // cannot reach shade after the panel is gone.
        if (this.connectionListener != null) {
            ServiceLocator.getInstance().removeStateListener(this.connectionListener);
            this.connectionListener = null;
        }
        if (this.propertyListener != null) {
            GeneralSettings.getInstance().getProperties().removeChangeListener(this.propertyListener);
            this.propertyListener = null;
        }
        if (this.renderer != null)
            this.renderer.release();
        if (shadePanel != null) {
            this.shadePanel.close();
            this.shadePanel = null;
        }
    }
}
