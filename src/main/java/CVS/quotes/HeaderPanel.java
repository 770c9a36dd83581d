/*
 * Black bar with two centred white labels, Equities and Options on Equities, sized to match the
 * table columns: the first label spans columns 0 and 1 and the second spans columns 2 and 3.
 * Horizontal glue takes up any width left over. A ColumnWidthListener on each column calls
 * scheduleResize, which queues at most one ResetResizeTask at a time. That task clears the pending
 * flag and recomputes the label widths.
 */
package CVS.quotes;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

class HeaderPanel
    extends ComponentPanel
{
    /**
     * Creates a new HeaderPanel object.
     */
    public HeaderPanel(final DataSourcePanel owner, TableColumnModel model)
    {
        super();

        this.owner = owner;
        this.columnModel = model;

        this.equitiesLabel = new AutoSizeLabel(Messages.getMessage("General", "Equities"));

        this.optionsLabel = new AutoSizeLabel(Messages.getMessage("General", "Options on Equities"));

        equitiesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        optionsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(equitiesLabel);
        add(optionsLabel);
        add(Box.createHorizontalGlue());
        setBackground(Color.BLACK);
        equitiesLabel.setForeground(Color.WHITE);
        optionsLabel.setForeground(Color.WHITE);
        final FontMetrics fontMetrics = equitiesLabel.getFontMetrics(equitiesLabel.getFont());
        // The bar is one line of the label font tall.
        setHeight2(fontMetrics.getHeight());
        updateWidths();
        listener = new ColumnWidthListener(this);
        // Listeners are attached only to the columns that exist now. destroy removes them from the
        // same column model.
        for(int i = 0;i < model.getColumnCount();i++)
            model.getColumn(i).addPropertyChangeListener(listener);

    }

    @Override
    public void destroy()
    {
        if(canClose())
            return;
        for(int i = 0;i < columnModel.getColumnCount();i++)
            columnModel.getColumn(i).removePropertyChangeListener(listener);
        listener = null;
        columnModel = null;
        super.destroy();
    }

    final void scheduleResize()
    {
        // While an update is queued, further events are dropped, so a burst of column changes
        // causes a single relayout.
        if(pending)
        {
            return;
        } else
        {
            pending = true;
            SwingUtils.invokeLater(new ResetResizeTask(this));
            return;
        }
    }

    final void updateWidths()
    {
        // Any exception, for example from a model with fewer than four columns, ends the update
        // silently and skips the remaining steps.
        try
        {
            equitiesLabel.setFixedWidth(columnModel.getColumn(0).getWidth() + columnModel.getColumn(1).getWidth());
            optionsLabel.setFixedWidth(columnModel.getColumn(2).getWidth() + columnModel.getColumn(3).getWidth());
            revalidate();
            repaint();
        }
        catch(Throwable t)
        { return; }
    }
    private TableColumnModel columnModel;
    private AutoSizeLabel equitiesLabel;
    private AutoSizeLabel optionsLabel;
    boolean pending;
    private ColumnWidthListener listener;
    final DataSourcePanel owner;
}
