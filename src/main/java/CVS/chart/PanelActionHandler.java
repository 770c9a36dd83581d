/*
 * Moves keyboard focus back to the active overlay panel when a bound button fires; the string
 * argument is not used.
 */
package CVS.chart;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * a class that listen for action events on a controll 
 */
class PanelActionHandler implements StringActionListener {
    final PanelFocusManager owner;

    PanelActionHandler(PanelFocusManager h) {
        super();
        Objects.requireNonNull(h);
        this.owner = h;
    }

    @Override
    public void actionPerformed(String arg) {
        // Nothing happens when no panel is active or the active name is not registered.
        if (this.owner.activePanelName == null) {
            return;
        }
        if (!this.owner.panelsByName.containsKey(this.owner.activePanelName)) {
            return;
        }
        PanelEntry e = (PanelEntry) this.owner.panelsByName.get(this.owner.activePanelName);
        e.panel.requestFocusInWindow();
    }
}
