/*
 * Forwards each action id it receives to the owning InfoOverlay's onAction, which subclasses
 * override to respond.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class OverlayActionListener
        implements StringActionListener {
    final InfoOverlay owner;

    OverlayActionListener(InfoOverlay owner1) {
        Objects.requireNonNull(owner1);
        owner = owner1;
    }

    @Override
    public void actionPerformed(String id) {
        owner.onAction(id);
    }
}
