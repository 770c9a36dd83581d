/*
 * Records when the owner window gains and loses focus, and brings the owner to front if focus is
 * lost less than 2000 ms after it was gained. It then removes itself, so it handles a single loss.
 * For example, gaining focus at 10000 and losing it at 11500 gives 1500, which triggers toFront. A
 * loss with no prior gain compares against 0 and does not.
 */
package CVS.workspace;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.Objects;

class FocusTimeListener implements WindowFocusListener {

    long focusGainedTime;
    long focusLostTime;

    final ExternalWorkspace owner;

    FocusTimeListener(ExternalWorkspace owner) {

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {

        this.focusGainedTime = System.currentTimeMillis();
    }

    @Override
    public void windowLostFocus(WindowEvent e) {

        this.focusLostTime = System.currentTimeMillis();

        if (this.focusLostTime - this.focusGainedTime < 2000) {

            owner.toFront();
        }

        owner.removeWindowFocusListener(this);
    }
}
