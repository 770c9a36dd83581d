/*
 * Shows the filtered quotes in one table inside a scroll pane that fills the panel. After
 * AbstractTablePanel builds the filter, the constructor builds the table from the given ColumnSet,
 * fills it through the subclass fillTable and adds it. Font and colour changes go to the table and
 * its wrappers. buildModel and loadSnapshot save and restore a single scroll offset as a
 * one-element list.
 */
package CVS.q.j.tables;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.derivatives2.ProductType;
import CVS.q.j.price.LabeledValue;
import CVS.q.j.price.ValueSet;
import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.equity.derivatives.table.DataTableModel;
import CVS.equity.derivatives.table.EquityTable;
import CVS.equity.derivatives.table.HighlightCellRenderer;
import CVS.q.j.monitor.columns.ColumnSet;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JScrollPane;

public abstract class SingleTablePanel extends AbstractTablePanel
{
    /**
     * Protected so that subclass fillTable implementations can load rows into it.
     */
    protected EquityTable table;
    private JScrollPane scroll;
    private ComponentPanel panel;

    public SingleTablePanel(AbstractContentPane model, ColumnSet spec, ProductType source,
    EquityDerivativesSettings settings, ObjectListView selection)
    {
        super(model, source, settings, selection);
        // buildTable runs inside this constructor, so the subclass fillTable it calls runs before
        // the subclass's own fields are assigned.
        buildTable(model, spec);
        layoutPanel();
    }

    @Override

    public void destroy()
    {
        if (canClose())
        {
            return;
        }

        // super.destroy releases the filter and clears settings before the panel and table are
        // destroyed and nulled.
        super.destroy();
        if (panel != null)
        {
            panel.destroy();
            panel = null;
        }

        if (table != null)
        {
            table.dispose();
            table = null;
        }

        scroll = null;
    }

    private void buildTable(AbstractContentPane model, ColumnSet spec)
    {
        DataTableModel tableModel = new DataTableModel(model, spec, this.settings);
        this.table = new EquityTable(tableModel, this.settings.getOrderEntry());
        HighlightCellRenderer renderer = new HighlightCellRenderer(new Color(64, 94, 130));
        // The renderer is registered for Object, so every column without a more specific renderer
        // uses this highlight.
        this.table.setDefaultRenderer(Object.class, renderer);
        this.scroll = new JScrollPane(this.table);
        this.panel = new ComponentPanel();
        this.panel.setLayout(new BorderLayout());
        this.panel.add(this.scroll, "Center");
        fillTable(buildSnapshot(getSelection()), true);
    }

    @Override
    public void refresh()
    {
        // refresh redraws through the table's refresh, while activate calls refreshData instead.
        this.table.refresh();
    }

    @Override
    public void activate()
    {
        this.table.refreshData();
    }

    @Override
    public void onEvent(ColorRole event)
    {
        // The null check covers events that arrive after destroy has cleared the table.
        if (canClose() || this.table == null)
        {
            return;
        }

        this.table.applyUpdate(event);
    }

    private void layoutPanel()
    {
        setLayout(new BorderLayout());
        // Adding without a constraint places the panel in the BorderLayout centre, so it fills the
        // whole area.
        add(this.panel);
    }

    private void applyRowHeight(Font font)
    {
        FontMetrics metrics = getFontMetrics(font);
        // Row height is the font height plus 6, so a font height of 16 gives 22-pixel rows.
        int rowHeight = metrics.getHeight() + 6;
        this.table.setRowHeight(rowHeight);
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // settings is null before AbstractTablePanel assigns it and after destroy, and this guard
        // skips the child updates in both cases.
        if (this.settings == null || canClose())
        {
            return;
        }

        Font boldFont = FontFactory.deriveFontByStyle(font, CVS.ComponentsV2.FontStyle.STYLE_BOLD);
        this.table.setFont(font);
        this.scroll.setFont(font);
        // The viewport is a separate component from the scroll pane, so it needs its own font
        // call.
        this.scroll.getViewport().setFont(font);
        applyRowHeight(font);
    }

    @Override
    public void setBackground(Color color)
    {
        super.setBackground(color);
        if (this.settings == null || canClose())
        {
            return;
        }

        this.table.setBackground(color);
        this.panel.setBackground(color);
        this.scroll.setBackground(color);
        // The viewport background fills the area below the last table row.
        this.scroll.getViewport().setBackground(color);
    }

    @Override
    public void setForeground(Color color)
    {
        super.setForeground(color);
        if (this.settings == null || canClose())
        {
            return;
        }

        this.table.setForeground(color);
        this.panel.setForeground(color);
        this.scroll.setForeground(color);
        this.scroll.getViewport().setForeground(color);
    }

    @Override

    protected ValueSet createRoot(ProductType source, ObjectListView selection)
    {
        // The root is an empty value set, and createFilter starts the current filter value as
        // root.copy().
        return new ValueSet(new LabeledValue[0]);
    }

    @Override

    protected ValueSet createFilter(ValueSet root, EquityDerivativesSettings settings)
    {
        return root.copy();
    }

    @Override

    public ObjectList buildModel()
    {
        ObjectList list = new ObjectList();
        // captureScroll returns null for a null pane, so the single entry may be null.
        Element2 scrollElement = captureScroll(this.scroll);
        list.add(scrollElement);
        return list;
    }

    @Override

    public void loadSnapshot(ObjectList list)
    {
        // Only a one-entry list is accepted. A two-entry list from DualTablePanel is ignored.
        if (list == null || list.size() != 1)
        {
            return;
        }

        // The scroll pane is null after destroy.
        if (this.scroll == null)
        {
            return;
        }

        Element2 position = (Element2)list.first();
        restoreScroll(this.scroll, position);
    }
}
