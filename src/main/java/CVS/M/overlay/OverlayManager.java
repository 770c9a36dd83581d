package CVS.M.overlay;

import CVS.LifecycleObject;
import CVS.auth3.Environment;
import CVS.auth3.LoginFlowController;
import CVS.auth3.login.LoginErrorFrame;
import CVS.auth3.login.LoginFormFrame;
import CVS.login.LoginFrame3;
import CVS.auth3.login.LoginProgressFrame;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Picks which overlays a window gets and owns them until release.
 */
public class OverlayManager extends LifecycleObject {

    private ServerStatusOverlayHandler serverStatusHandler;
    private UatFrameOverlay uatOverlay;
    private OverlayWindow uatWindow;

    /**
     * Creates an overlay manager for a frame. It will add watermark and server status desired overlays if necessary for
     * the given frame.
     *
     * @param frame the frame that will hold possible content overlays.
     */
    public OverlayManager(JFrame frame) {
        // Only the login form, progress and error frames get a watermark, centred and only in UAT.
        // Login frames never get the disconnect shade.
        if (frame instanceof LoginFrame3) {
            if (((frame instanceof LoginFormFrame) || (frame instanceof LoginProgressFrame) || (frame instanceof LoginErrorFrame))) {
                if (isUat())
                    this.uatOverlay = new UatFrameOverlay(frame, true);
            }
        } else {
            // Every other frame always gets the server status handler; the watermark is added only
            // in UAT.
            if (isUat())
                this.uatOverlay = new UatFrameOverlay(frame);
            this.serverStatusHandler = new ServerStatusOverlayHandler(frame);
        }
    }

    /**
     * Creates an overlay manager for a dialog. It will add watermark and server status desired overlays if necessary
     * for the given dialog.
     *
     * @param dialog the dialog that will hold possible content overlays.
     */
    public OverlayManager(JDialog dialog) {
        if (isUat())
            this.uatOverlay = new UatFrameOverlay(dialog);
        this.serverStatusHandler = new ServerStatusOverlayHandler(dialog);
    }


    private boolean isUat() {
        return LoginFlowController.getInstance().getEnvironment() == Environment.UAT;
    }

    @Override
    public void release() {
        if (serverStatusHandler != null) {
            serverStatusHandler.release();
            serverStatusHandler = null;
        }
        if (uatOverlay != null) {
            uatOverlay.dispose();
            uatOverlay = null;
        }
        if (uatWindow != null) {
            // The window is hidden before it is closed so it does not stay on screen after its
            // renderer is dropped.
            uatWindow.hideWindow();
            uatWindow.dispose();
            uatWindow = null;
        }
    }
}
