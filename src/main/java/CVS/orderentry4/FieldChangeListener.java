package CVS.orderentry4;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the actions of the margin account panel's balance fields on to the panel's listeners.
 */
class FieldChangeListener implements StringActionListener {

    final MarginAccountPanel panel;

    FieldChangeListener(MarginAccountPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void actionPerformed(String command) {
        panel.fireAction(command);
    }
}
