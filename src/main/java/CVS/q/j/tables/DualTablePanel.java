/*
 * Shows the filtered quotes in two stacked tables, a primary one above a secondary one, each under
 * a centred label in its own section. The constructor lets AbstractTablePanel build the filter,
 * then asks the subclass for a ColumnSetPair, builds both tables with their wrappers and fills
 * them through the subclass fillTable before layout. Font, colour, refresh and update calls go to
 * both tables and their wrappers. buildModel and loadSnapshot save and restore both scroll offsets
 * as a two-element list in primary-then-secondary order.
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
import CVS.q.j.monitor.columns.ColumnSetPair;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellRenderer;

public abstract class DualTablePanel extends AbstractTablePanel
{
    /**
     * Protected so that subclass fillTable implementations can load rows into either table.
     */
    protected EquityTable primaryTable;
    protected EquityTable secondaryTable;
    private JLabel primaryLabel;
    private JLabel secondaryLabel;
    private ComponentPanel primaryHeader;
    private ComponentPanel secondaryHeader;
    private JScrollPane primaryScroll;
    private JScrollPane secondaryScroll;
    private ComponentPanel primaryPanel;
    private ComponentPanel secondaryPanel;
    private TableCellRenderer primaryRenderer;
    private TableCellRenderer secondaryRenderer;

    public DualTablePanel(AbstractContentPane model, ProductType source, EquityDerivativesSettings settings,
    ObjectListView selection)
    {
        super(model, source, settings, selection);
        // getTableSpec is called from this constructor, so a subclass override runs before the
        // subclass's own fields are initialised.
        ColumnSetPair tableSpec = getTableSpec();
        buildTables(model, tableSpec);
        layoutPanels();
    }

    @Override

    public void destroy()
    {
        if (canClose())
        {
            return;
        }

        // super.destroy releases the filter and clears settings, after which each owned component
        // is disposed or destroyed and nulled.
        super.destroy();
        if (primaryTable != null)
        {
            primaryTable.dispose();
            primaryTable = null;
        }

        if (secondaryTable != null)
        {
            secondaryTable.dispose();
            secondaryTable = null;
        }

        if (primaryHeader != null)
        {
            primaryHeader.destroy();
            primaryHeader = null;
        }

        if (secondaryHeader != null)
        {
            secondaryHeader.destroy();
            secondaryHeader = null;
        }

        if (primaryPanel != null)
        {
            primaryPanel.destroy();
            primaryPanel = null;
        }

        if (secondaryPanel != null)
        {
            secondaryPanel.destroy();
            secondaryPanel = null;
        }

        primaryScroll = null;
        secondaryScroll = null;
        primaryRenderer = null;
        secondaryRenderer = null;
        primaryLabel = null;
        secondaryLabel = null;
        // removeAll detaches the two sections that layoutPanels added.
        removeAll();
    }

    protected abstract ColumnSetPair getTableSpec();

    private void buildTables(AbstractContentPane model, ColumnSetPair spec)
    {
        // Both table models share the content pane and the settings, and each takes its own column
        // set from the pair.
        DataTableModel primaryTableModel = new DataTableModel(model, spec.getFirst(), this.settings);
        this.primaryTable = new EquityTable(primaryTableModel, this.settings.getOrderEntry());
        // The primary table highlights with GREEN and the secondary with RED. The renderer is
        // registered for Object, so any column without a more specific renderer uses it.
        this.primaryRenderer = new HighlightCellRenderer(HighlightCellRenderer.GREEN);
        this.primaryTable.setDefaultRenderer(Object.class, this.primaryRenderer);
        this.primaryScroll = new JScrollPane(this.primaryTable);
        DataTableModel secondaryTableModel = new DataTableModel(model, spec.getSecond(), this.settings);
        this.secondaryTable = new EquityTable(secondaryTableModel, this.settings.getOrderEntry());
        this.secondaryRenderer = new HighlightCellRenderer(HighlightCellRenderer.RED);
        this.secondaryTable.setDefaultRenderer(Object.class, this.secondaryRenderer);
        this.secondaryScroll = new JScrollPane(this.secondaryTable);
        this.primaryLabel = new JLabel(spec.getFirstLabel());
        this.primaryHeader = new ComponentPanel();
        this.primaryHeader.setLayout(new BoxLayout(this.primaryHeader, BoxLayout.X_AXIS));
        // Glue on both sides of the label centres it horizontally.
        this.primaryHeader.add(Box.createHorizontalGlue());
        this.primaryHeader.add(this.primaryLabel);
        this.primaryHeader.add(Box.createHorizontalGlue());
        this.secondaryLabel = new JLabel(spec.getSecondLabel());
        this.secondaryHeader = new ComponentPanel();
        this.secondaryHeader.setLayout(new BoxLayout(this.secondaryHeader, BoxLayout.X_AXIS));
        this.secondaryHeader.add(Box.createHorizontalGlue());
        this.secondaryHeader.add(this.secondaryLabel);
        this.secondaryHeader.add(Box.createHorizontalGlue());
        this.secondaryPanel = new ComponentPanel();
        this.secondaryPanel.setLayout(new BorderLayout());
        this.secondaryPanel.add(this.secondaryHeader, "North");
        this.secondaryPanel.add(this.secondaryScroll, "Center");
        this.primaryPanel = new ComponentPanel();
        this.primaryPanel.setLayout(new BorderLayout());
        this.primaryPanel.add(this.primaryHeader, "North");
        this.primaryPanel.add(this.primaryScroll, "Center");
        // fillTable is a subclass override called during construction. It can use both tables
        // here, but not fields that the subclass assigns in its own constructor.
        fillTable(buildSnapshot(getSelection()), true);
    }

    @Override
    public void refresh()
    {
        if (canClose())
        {
            return;
        }

        // The secondary table is handled before the primary, and activate and onEvent use the same
        // order.
        this.secondaryTable.refresh();
        this.primaryTable.refresh();
    }

    @Override
    public void activate()
    {
        if (canClose())
        {
            return;
        }

        this.secondaryTable.refreshData();
        this.primaryTable.refreshData();
    }

    @Override
    public void onEvent(ColorRole event)
    {
        // The null checks cover events that arrive after destroy has cleared the tables.
        if (canClose() || this.secondaryTable == null || this.primaryTable == null)
        {
            return;
        }

        this.secondaryTable.applyUpdate(event);
        this.primaryTable.applyUpdate(event);
    }

    private void layoutPanels()
    {
        // Two rows and one column give each section half the height, with the primary section on
        // top.
        setLayout(new GridLayout(2, 1));
        add(this.primaryPanel);
        add(this.secondaryPanel);
    }

    private void updateRowHeights(Font font)
    {
        FontMetrics metrics = getFontMetrics(font);
        // Row height is the font height plus 6, so a font height of 14 gives 20-pixel rows. The
        // same height goes to both tables and both header strips.
        int rowHeight = metrics.getHeight() + 6;
        this.primaryTable.setRowHeight(rowHeight);
        this.secondaryTable.setRowHeight(rowHeight);
        this.primaryHeader.setHeight2(rowHeight);
        this.secondaryHeader.setHeight2(rowHeight);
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

        // The two labels get a bold form of the font, and every other component gets the font as
        // passed.
        Font boldFont = FontFactory.deriveFontByStyle(font, CVS.ComponentsV2.FontStyle.STYLE_BOLD);
        this.primaryLabel.setFont(boldFont);
        this.secondaryLabel.setFont(boldFont);
        this.primaryTable.setFont(font);
        this.secondaryTable.setFont(font);
        this.primaryHeader.setFont(font);
        this.secondaryHeader.setFont(font);
        this.primaryScroll.setFont(font);
        // The viewport is a separate component from its scroll pane, so it needs its own call.
        this.primaryScroll.getViewport().setFont(font);
        this.secondaryScroll.setFont(font);
        this.secondaryScroll.getViewport().setFont(font);
        updateRowHeights(font);
    }

    @Override
    public void setBackground(Color color)
    {
        super.setBackground(color);
        if (this.settings == null || canClose())
        {
            return;
        }

        this.primaryLabel.setBackground(color);
        this.secondaryLabel.setBackground(color);
        this.primaryTable.setBackground(color);
        this.secondaryTable.setBackground(color);
        this.primaryHeader.setBackground(color);
        this.secondaryHeader.setBackground(color);
        this.secondaryPanel.setBackground(color);
        this.primaryPanel.setBackground(color);
        this.primaryScroll.setBackground(color);
        // The viewport background is what shows in the area below the last table row.
        this.primaryScroll.getViewport().setBackground(color);
        this.secondaryScroll.setBackground(color);
        this.secondaryScroll.getViewport().setBackground(color);
    }

    @Override
    public void setForeground(Color color)
    {
        super.setForeground(color);
        if (this.settings == null || canClose())
        {
            return;
        }

        this.primaryLabel.setForeground(color);
        this.secondaryLabel.setForeground(color);
        this.primaryTable.setForeground(color);
        this.secondaryTable.setForeground(color);
        this.primaryHeader.setForeground(color);
        this.secondaryHeader.setForeground(color);
        this.secondaryPanel.setForeground(color);
        this.primaryPanel.setForeground(color);
        this.primaryScroll.setForeground(color);
        this.primaryScroll.getViewport().setForeground(color);
        this.secondaryScroll.setForeground(color);
        this.secondaryScroll.getViewport().setForeground(color);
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
        // Entries go in primary-then-secondary order, which loadSnapshot reads back with first()
        // and last(). captureScroll may add null when a pane is null.
        ObjectList list = new ObjectList();
        Element2 first = captureScroll(this.primaryScroll);
        list.add(first);
        Element2 second = captureScroll(this.secondaryScroll);
        list.add(second);
        return list;
    }

    @Override

    public void loadSnapshot(ObjectList list)
    {
        // Only a list of exactly two entries is accepted. Any other size, such as the one-entry
        // list from SingleTablePanel, is ignored.
        if (list == null || list.size() != 2)
        {
            return;
        }

        // The scroll panes are null after destroy.
        if (this.primaryScroll == null || this.secondaryScroll == null)
        {
            return;
        }

        Element2 first = (Element2)list.first();
        Element2 second = (Element2)list.last();
        restoreScroll(this.primaryScroll, first);
        restoreScroll(this.secondaryScroll, second);
    }
}
