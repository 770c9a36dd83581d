package CVS.pricing.binding;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DualListPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.pricing.columns.ColumnLabels;
import CVS.look.settings2.ColumnEntry;
import CVS.look.settings2.ColumnSettings;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;

/**
 * Panel for selecting visible columns.
 * <p>
 * Uses DualListPanel to move columns between the available and selected lists.
 */
class ColumnChooserPanel extends ComponentPanel
{
    private DualListPanel columnList;
    private ColumnSettings settings;

    /**
     * Creates new column chooser panel.
     *
     * @param settings the column display settings
     */
    public ColumnChooserPanel(ColumnSettings settings)
    {
        this.settings = settings;

        // Get available and selected columns
        Vector available = availableColumns(settings);
        Vector selected = selectedColumns(settings);

        // Create dual list panel
        columnList = new DualListPanel(selected, available, 200, 300);

        setLayout(new BorderLayout());
        add(columnList, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    @Override
    public void destroy()
    {
        if (canClose())
            return;

        columnList.destroy();
        settings = null;

        super.destroy();
    }

    /**
     * Updates settings from panel state.
     */
    public void refresh()
    {
        // This writes the current selection into settings. After destroy, settings is null.
        saveColumns(columnList.getDisplayedItems(), settings);
    }

    /**
     * Gets available (not selected) columns.
     *
     * @param columns the column settings
     * @return vector of available ColumnItems
     */
    private Vector availableColumns(ColumnSettings columns)
    {
        Vector all = new Vector();
        ObjectListView columnsVector = columns.getAllColumns();
        // Selected columns are matched by type, so the available list never repeats a column that
        // is already selected.
        HashSet selected = new HashSet();
        ObjectListView selectedColumns = columns.getSelectedColumns();

        // The raw views are cast, so every element must be a ColumnEntry.
        for (ColumnEntry colObj : (Iterable<ColumnEntry>)selectedColumns)
        {
            selected.add(colObj.getType());
        }

        for (ColumnEntry obj : (Iterable<ColumnEntry>)columnsVector)
        {
            if (selected.contains(obj.getType()))
                continue;

            // Available items keep the getAllColumns order, and selected items keep the stored
            // selection order.
            String label = ColumnLabels.columnLabel(obj.getType());
            all.addElement(new ColumnItem(this, obj.getType(), label));
        }

        return all;
    }

    /**
     * Gets selected columns.
     *
     * @param columns the column settings
     * @return vector of selected ColumnItems
     */
    private Vector selectedColumns(ColumnSettings columns)
    {
        Vector columnsVector = new Vector();
        ObjectListView selectedColumns = columns.getSelectedColumns();

        for (ColumnEntry colObj : (Iterable<ColumnEntry>)selectedColumns)
        {
            String label = ColumnLabels.columnLabel(colObj.getType());
            columnsVector.addElement(new ColumnItem(this, colObj.getType(), label));
        }

        return columnsVector;
    }

    /**
     * Saves selected columns to settings.
     *
     * @param columns the selected column items
     * @param settings the column settings to update
     */
    private void saveColumns(Vector columns, ColumnSettings settings)
    {
        // Only the column type of each item is kept. The new entries are built from the displayed
        // order.
        ObjectList cols = new ObjectList(columns.size());

        // Every displayed item must be a ColumnItem, or the loop throws ClassCastException.
        for (ColumnItem col : (Vector<ColumnItem>)columns)
        {
            cols.add(new ColumnEntry(col.getColumn()));
        }

        // cols is released only after its view has been handed to settings.
        settings.setSelectedColumns(cols.getView());
        cols.release();
    }
}
