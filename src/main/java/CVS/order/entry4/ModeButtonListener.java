/*
 * Any action from either mode radio button re-enables only the editor that matches the newly
 * selected mode.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ModeButtonListener implements StringActionListener {
    final PriceOffsetPanel panel;

    ModeButtonListener(PriceOffsetPanel owner) {
        this.panel = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String s) {
        panel.updateEnabled();
    }
}
