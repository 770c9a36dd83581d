package CVS.indicator.builder;

import CVS.formula.validation.Diagnostic;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * <h3>MessageCellRenderer</h3>
 * Default renderer for list cells in the indicator builder's
 * message panel
 */
class MessageCellRenderer extends DefaultListCellRenderer {
    //-------------------------------------------------------------------------
    final ErrorMessageRenderer renderer;

    //-------------------------------------------------------------------------
    MessageCellRenderer(ErrorMessageRenderer r) {
        renderer = Objects.requireNonNull(r);
    }

    //-------------------------------------------------------------------------
    /**
     * Return a component that has been configured to display the specified
     * value. That component's <code>paint</code> method is then called to
     * "render" the cell.  If it is necessary to compute the dimensions
     * of a list because the list cells do not have a fixed size, this method
     * is called to generate a component on which <code>getPreferredSize</code>
     * can be invoked.
     *
     * @param jl The JList we're painting.
     * @param value The value returned by list.getModel().getElementAt(index).
     * @param index The cells index.
     * @param isSelected True if the specified cell was selected.
     * @param cellHasFocus True if the specified cell has the focus.
     * @return A component whose paint() method will render the specified value.
     */
    public Component getListCellRendererComponent(JList jl, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // The superclass sets text and selection colours first; the icon and foreground are then
        // overridden.
        super.getListCellRendererComponent(jl, value, index, isSelected, cellHasFocus);

        // value must be a non-null Diagnostic, because the icon and colour lookups read its
        // severity.
        Diagnostic mi = (Diagnostic) value;
        setIcon(ErrorMessageRenderer.getMessageIcon(mi));

        // Selected cells keep the selection foreground so the text stays readable.
        if (!isSelected) {
            setForeground(ErrorMessageRenderer.getMessageColor(mi));
        }

        // The list font is copied on every call, so setListFont takes effect on all cells.
        setFont(jl.getFont());
        return this;
    }
}
