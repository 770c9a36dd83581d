package CVS.orderentry4;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Tells the margin account panel's listeners when another margin method is chosen; the command is
 * the combo box's name.
 */
class MarginMethodListener implements ValueListener {

    final MarginAccountPanel panel;

    MarginMethodListener(MarginAccountPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void putObject(String name, Object value) {
        panel.fireAction(name);
    }

    /**
     * Typed text and the popup opening or closing choose no method.
     */
    @Override
    public void putString(String name, String value) {
    }

    @Override
    public void putBoolean(String name, boolean value) {
    }
}
