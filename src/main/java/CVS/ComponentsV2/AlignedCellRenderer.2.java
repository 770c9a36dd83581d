package CVS.ComponentsV2;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import CVS.util.ErrorReporter;

/**
 * Decorates another renderer by forcing a horizontal alignment on the component it returns.
 */
class AlignedCellRenderer implements ListCellRenderer {
    private ListCellRenderer delegate;
    private Alignment2 alignment;

    public AlignedCellRenderer(final ActionValueList list, final ListCellRenderer delegate, final Alignment2 alignment) {
        super();
        this.delegate = delegate;
        this.alignment = alignment;
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object o, final int n, final boolean b, final boolean b2) {
        final Component listCellRendererComponent = this.delegate.getListCellRendererComponent(list, o, n, b, b2);
        // A component that is not a JLabel is reported and returned unaligned, so rendering still
        // goes on.
        try {
            ((JLabel) listCellRendererComponent).setHorizontalAlignment(this.alignment.getValue());
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "set text allignement");
        }
        return listCellRendererComponent;
    }
}
