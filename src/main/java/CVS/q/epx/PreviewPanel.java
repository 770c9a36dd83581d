/*
 * Wraps a PreviewTable over the panel's sample data in a vertically scrolling pane. As a listener
 * on the settings container, it refreshes the table's font and row height on any property change.
 */
package CVS.q.epx;

import CVS.ComponentsV2.ComponentPanel;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.GridLayout;
import java.util.Objects;

import javax.swing.JScrollPane;

class PreviewPanel extends ComponentPanel implements PropertyListener
{
    private PreviewTable table;
    final ColorSettingsPanel owner;

    public PreviewPanel(ColorSettingsPanel owner){
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        table = new PreviewTable(
                owner,
                    ColorSettingsPanel.rowData, ColorSettingsPanel.columnNames);

        JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        setLayout(new GridLayout(1,1));
        add(scrollPane);
    }

    @Override
    public void propertyChanged(Property property)
    {
        if(table != null)
            table.updateFont();
    }

    public Font getTableFont()
    {
        // Falls back to the panel's own font when no table exists.
        return table != null ? table.getFont() :  getFont();
    }

    public int getPreferredTableHeight()
    {
        // Height is the table body plus its header plus 2 pixels. If computing that fails, the
        // error is reported and the panel's own preferred height is returned.
        int height = getPreferredSize().height;
        try
        {
            height = table.getPreferredSize().height + table.getTableHeader().getPreferredSize().height + 2;
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "PreviewTable - Get table preferred height"); //$NON-NLS-1$
        }
        return height;
    }
}
