package ui.filter.popup;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.BorderLayout;

import javax.swing.JPopupMenu;

/**
 * Popup of one column's filter, opened from the table header. It holds the column's filter panel
 * and releases it when the popup closes.
 */
public class FilterPopup extends JPopupMenu {

    private final int index;
    private ComponentPanel content;

    /**
     * @param index the view index of the column the popup filters
     */
    public FilterPopup(int index) {
        this.index = index;
        setLayout(new BorderLayout());
    }

    public int getIndex() {
        return index;
    }

    /**
     * Replaces the shown panel; the previous one is released.
     */
    public void setContent(ComponentPanel panel) {
        if (content != null) {
            remove(content);
            content.destroy();
        }
        content = panel;
        if (panel != null) {
            add(panel, BorderLayout.CENTER);
        }
        pack();
    }

    public ComponentPanel getContent() {
        return content;
    }

    /**
     * Called once the popup has closed or was cancelled: the content panel is released.
     */
    public void onPopupClosed() {
        if (content != null) {
            remove(content);
            content.destroy();
            content = null;
        }
    }
}
