package CVS.ComponentsV2;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

/**
 * Shows the check box as rolled over while it has the keyboard focus.
 */
class FocusHandler implements FocusListener {
    final CVSCheckBox owner;

    FocusHandler(CVSCheckBox owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.rolloverOn();
    }

    @Override
    public void focusLost(FocusEvent e) {
        owner.rolloverOff();
    }
}
