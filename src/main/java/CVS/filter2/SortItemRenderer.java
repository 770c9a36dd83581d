/*
 * Renders each sort option with its label. The DefaultListCellRenderer first applies the list's
 * colours, font and selection state, and then its text is replaced with getLabel(). A null value
 * keeps the delegate's default text, and the same delegate component is returned for every cell.
 */
package CVS.filter2;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class SortItemRenderer implements ListCellRenderer<SourceContingency> {

    private final DefaultListCellRenderer delegate = new DefaultListCellRenderer();

    public SortItemRenderer() {

    }

    public Component renderItem(JList<? extends SourceContingency> list, SourceContingency value, int index, boolean isSelected, boolean cellHasFocus) {
        delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if(value != null) {
            String label = value.getLabel();
            delegate.setText(label);
        }

        return delegate;
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends SourceContingency> list, SourceContingency value, int index, boolean isSelected, boolean cellHasFocus) {
        return renderItem(list, value, index, isSelected, cellHasFocus);
    }
}
