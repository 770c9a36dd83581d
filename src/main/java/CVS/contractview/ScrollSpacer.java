package CVS.contractview;

import java.awt.Component;
import java.util.Objects;

import CVS.ComponentsV2.ComponentPanel;

/*
Empty panel beside the header table, as wide as the vertical scroll bar,
so the header columns line up with the table columns below.
*/
class ScrollSpacer {
    private ComponentPanel panel;

    public ScrollSpacer(StripScrollPane owner, int width, int height) {
        Objects.requireNonNull(owner);
        panel = new ComponentPanel();
        // The caller passes the scroll bar's preferred width and one row height.
        panel.moveBy(width, height);
        panel.setOpaque(false);
    }

    /**
     * Called when the row height changes so the spacer matches the header row.
     */
    public void setSpacerHeight(int height) {
        panel.setHeight2(height);
    }

    public Component getComponent() {
        return panel;
    }

    public void setSpacerVisible(boolean visible) {
        // Hidden together with the scroll bar.
        panel.setVisible(visible);
    }
}
