/*
 * Draws each FilterItem in a list as a check box showing its label and checked state, using the
 * list's colours, font and selection.
 */
package app.filter.list;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class CheckBoxRenderer implements ListCellRenderer {

    protected Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
    /**
     * One check box is restamped and returned for every cell, so each call must set all of its
     * properties.
     */
    protected JCheckBox checkBox = new JCheckBox();

    public Component render(JList list, FilterItem item, int index, boolean isSelected, boolean cellHasFocus) {
        checkBox.setSelected(item.isChecked());
        checkBox.setText(item.getLabel());
        checkBox.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        checkBox.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        checkBox.setFont(list.getFont());
        checkBox.setFocusPainted(false);
        checkBox.setBorderPainted(true);
        // A selected cell gets the look-and-feel focus border; any other cell gets a blank
        // one-pixel border, so the text does not shift when selection changes.
        checkBox.setBorder(isSelected ? UIManager.getBorder("List.focusCellHighlightBorder")
                : noFocusBorder);
        return checkBox;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // Every list value is cast to FilterItem, so any other element type throws
        // ClassCastException.
        return render(list, (FilterItem) value, index, isSelected, cellHasFocus);
    }
}
