/*
 * Dual list used for choosing columns; its only change is the scroll pane that each list sits in.
 */
package CVS.equities.monitor.settings;

import CVS.ComponentsV2.DualListPanel;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;

class ColumnList extends DualListPanel {
    public ColumnList(Vector items, Vector selected, int width, int height) {
        super(items, selected, width, height);
    }

    @Override
    protected JScrollPane createScrollPane(JList list) {
        // Scrollbars appear only when they are needed, and the preferred size comes from
        // getListSize.
        JScrollPane pane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane.setPreferredSize(getListSize());
        return pane;
    }
}
