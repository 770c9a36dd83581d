/*
 * Wraps another list cell renderer and sets the horizontal alignment of each component it returns
 * to a fixed Alignment2 value.
 */
package CVS.ComponentsV2.form;

import CVS.ComponentsV2.Alignment2;
import CVS.util.ErrorReporter;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class AlignedListCellRenderer implements ListCellRenderer
{
    private final ListCellRenderer delegate;
    private final Alignment2 alignment;

    public AlignedListCellRenderer(ListCellRenderer delegate, Alignment2 alignment)
    {
        this.delegate = delegate;
        this.alignment = alignment;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        final Component c=delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The cast expects the delegate to return a JLabel; any failure, including a
        // ClassCastException, is reported and the delegate's component is still returned without
        // the alignment.
        try
        {
            ((JLabel)c).setHorizontalAlignment(alignment.getValue());
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t,getClass(),"set text allignement");
        }
        return c;
    }
}
