/*
 * Opens an AutoInjectorPanel for the test panel's pendingContract when its string action fires.
 */
package CVS.quotes;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class LookupSubmitHandler implements StringActionListener {
    final CommodityUpdateTestPanel panel;

    LookupSubmitHandler(CommodityUpdateTestPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(String command) {
        new AutoInjectorPanel(this.panel, this.panel.pendingContract).showPopupOnTop(this.panel, true);
    }
}
