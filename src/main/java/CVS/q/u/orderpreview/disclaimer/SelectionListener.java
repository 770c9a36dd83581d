package CVS.q.u.orderpreview.disclaimer;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Listener to the radio buttons of the disclaimer: records the chosen option.
 */
class SelectionListener implements StringActionListener {
    final DisclaimerPanel panel;

    SelectionListener(DisclaimerPanel panel) {
        this.panel = Objects.<DisclaimerPanel>requireNonNull(panel);
    }

    @Override
    public void actionPerformed(String command) {
        panel.selectOption(command);
    }
}
