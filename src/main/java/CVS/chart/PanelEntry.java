package CVS.chart;

import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 *  a class that holde information abiot the panel and its border
 */
class PanelEntry {
    JPanel panel;
    private TitledBorder border;

    /**
     * The manager is only checked for null and is not stored.
     */
    PanelEntry(PanelFocusManager h, JPanel p, TitledBorder b) {
        super();
        Objects.requireNonNull(h);
        this.panel = p;
        this.border = b;
    }
}
