/*
 * Icon button that can close a dropdown-mode pad by firing its own action, but only while pad
 * closing is armed and the host is still set.
 */
package CVS.chainpanel;

import CVS.IconLoader;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

public class QccbButton extends IconButton {

    // salient

    private QccbSettings host;

    /**
     * Set by armPadClosing and cleared by disarmPadClosing; requestPadClosing does nothing while
     * it is false.
     */
    private boolean padClosingArmed;

    public QccbButton(final QccbSettings host) {
        super("", IconLoader.loadIcon("QCCB"));

        this.host = host;

        moveBy(20, 20);
        setToolTipText(Messages.getMessage("Properties", "id_turn_qccb_tooltip"));
    }

    @Override
    public void dispose() {

        super.dispose();

        host = null; // after super
    }

    public void armPadClosing() {
        padClosingArmed = true;
    }

    public void disarmPadClosing() {
        padClosingArmed = false;
    }

    /**
     * Any error is reported rather than passed to the caller.
     */
    public void requestPadClosing() {
        try {

            if (!padClosingArmed) return;

            final QccbSettings host = this.host;
            if (host == null) return;

            // close only dropdown pads

            if (host.getDisplay() == DisplayMode2.DROPDOWN) {
                fireAction();
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - button - request pad closing");
        }
    }
}
