package CVS.entitlements;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.ComponentsV2.model.ManagedColumnModel;
import app.filter.dialog.FilterTableHeader;
import CVS.filter.ui.PickerType;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;

import java.awt.Container;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import ui.table.header.ColumnHeaderTable;

/**
 * Shows one connection's entitlement rows in a single-selection sortable table with a filter
 * header. Sort changes arrive through onRecord and become an EntitlementComparator on the model,
 * which rebuilds its rows. getCellRenderer picks one of three renderers per cell, and applyStyle
 * and setRowHeight derive the font and row height from the settings. installHeader builds the
 * filter header and runs again on the event thread whenever the filter header version changes. The
 * model and settings fields must be set before installHeader and applyStyle run, and dispose nulls
 * them.
 */
class EntitlementTable extends SortableTable implements RecordListener, FilterHeaderVersionListener {
    private EntitlementTableModel model;

    // Renderers
    private EntitlementsCellRenderer accountRenderer;
    private EntitlementsCellRenderer entitlementRenderer;
    private EntitlementsCellRenderer defaultRenderer;
    private AccountEntitlementsSettings settings;
    private FilterTableHeader header;

    /**
     * Constructs a EntitlementTable.
     */
    public EntitlementTable(EntitlementTableModel model, AccountEntitlementsSettings settings) {
        // The column model comes from the table model, so the table and onRecord share one
        // EntitlementColumnModel.
        super(model, model.getTable());

        this.model = model;
        this.settings = settings;

        // One column sort
        setSlotCount(1);
        // With the single sort slot set above, each sort change reaches onRecord through this
        // registration.
        addListener((RecordListener)this);

        // Attributes
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Renderers
        this.accountRenderer = new EntitlementsCellRenderer(model, settings);
        this.entitlementRenderer = new EntitlementsCellRenderer(model, settings);
        // Only this renderer adds the ON/OFF icons, and it serves every column other than Account.
        this.defaultRenderer = new EntitlementCellRenderer(model, settings);

        // Header
        installHeader();

        // Apply initial properties
        applyStyle(settings);
    }

    /**
     * Disposes of the table.
     */
    @Override
    public void dispose() {
        if (isDisposed())
            return;

        removeListener((RecordListener) this);

        // The renderers drop their references before the model and settings are nulled. After
        // this, getCellRenderer hits a null model, reports it and returns the account renderer.
        this.entitlementRenderer.clearReferences();
        this.defaultRenderer.clearReferences();
        this.accountRenderer.clearReferences();
        this.model = null;
        this.settings = null;

        FilterHeaderSettings.getInstance().removeFilterListener(this);

        this.header.clear();
        super.dispose();
    }

    /**
     * Returns the cell renderer based on its row/column.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // The account renderer is the fallback when the row or column lookup returns null or
        // throws.
        EntitlementsCellRenderer renderer = accountRenderer;

        try {
            EntitlementRow er = this.model.getRow(row);
            if (er != null) {
                TableColumn tc = this.model.getColumn(column);
                if (tc != null) {
                    String columnIdentifier = tc.getIdentifier().toString();
                    // The Account column gets the plain renderer, and every other column gets the
                    // ON/OFF renderer.
                    if (columnIdentifier.equals("Account"))
                        renderer = this.entitlementRenderer;
                    else
                        renderer = this.defaultRenderer;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - get cell renderer for [" + row + "," + column + "]");
        }
        return renderer;
    }

    /**
     * Listener method to sorting.
     */
    @Override
    public void onRecord(SortableTable table) {
        try {
            String columnName = table.getSlotColumn(ColumnSlot.FIRST);
            SortOrder3 order = table.getSlotOrder(ColumnSlot.FIRST);

            // A missing column or an UNSORTED order clears the comparator, leaving the rows in
            // filtered order.
            if (columnName == null)
                this.model.setComparator(null);
            else if (order.equals(SortOrder3.UNSORTED))
                this.model.setComparator(null);
            else {
                EntitlementColumnModel columnModel = (EntitlementColumnModel)this.model.getTable();
                // The slot holds a column name, which is mapped back to the identifier that
                // EntitlementRow.valueFor expects. An unknown name passes through unchanged.
                String columnKey = columnModel.findColumnIdentifier(columnName);
                EntitlementComparator comparator = new EntitlementComparator(columnKey, order);
                this.model.setComparator(comparator);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - sort direction changed");
        }
    }

    /**
     * Applies the settings based font to the table and its header.
     */
    public void applyStyle(AccountEntitlementsSettings settings) {
        try {
            /* Font */
            Font font = settings.isColumnsLocked() ? FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD) :
                    FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            // The bold or plain default font, chosen by whether columns are locked, is resized
            // only when its size differs from the configured one.
            if (font.getSize() != settings.getColumnsSize())
                font = FontFactory.deriveFontBySize(font, settings.getColumnsSize());

            /* Apply font and row height */
            setFont(font);
            // Row height is the font size plus 5, and setRowHeight then adds the insets; for
            // example, size 12 with insets 3 gives 20.
            setRowHeight(getFontSize() + 5);
            getTableHeader().setFont(font);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - apply font");
        }
    }

    /**
     * Sets the row height using an insets value.
     */
    @Override
    public void setRowHeight(int rowHeight) {
        // Settings is null before the constructor assigns it and after dispose, and then the
        // insets are skipped.
        if (this.settings != null)
            rowHeight += this.settings.getRowInsetsValue();
        super.setRowHeight(rowHeight);
    }

    @Override
    public void filterTableHeaderVersionChanged() {
        // Off the event thread, the call reschedules itself there, so the header is only rebuilt
        // on the event thread.
        if(SwingUtils.isOnEventThread()) {
            installHeader();
        } else {
            SwingUtils.invokeLater(this::filterTableHeaderVersionChanged);
        }
    }

    private void installHeader() {
        if (header != null)
            header.clear();
        header = FilterHeaderSettings.getInstance().installTableHeader(this, this.model.getFilters(), this);
        if (header instanceof ColumnHeaderTable) {
            ColumnHeaderTable filterHeader = (ColumnHeaderTable) header;
            Map<String, PickerType> formatMap = new HashMap<>();
            ManagedColumnModel tableCM = this.model.getTable();
            // The four flag columns get a choice picker, keyed by the identifier looked up from
            // each header name.
            formatMap.put(tableCM.getIdentifierByHeader("EFP"), PickerType.CHOICE_PICKER);
            formatMap.put(tableCM.getIdentifierByHeader("Risk"), PickerType.CHOICE_PICKER);
            formatMap.put(tableCM.getIdentifierByHeader("Trading"), PickerType.CHOICE_PICKER);
            formatMap.put(tableCM.getIdentifierByHeader("Care"), PickerType.CHOICE_PICKER);
            filterHeader.setColumnFormats(formatMap);
        }
        header.setReorderingAllowed(false);
        header.setFont(this.getFont());
        setTableHeader(header);

        // When the table already sits in a scroll pane, re-adding it as the viewport view lets the
        // pane pick up the new header. During construction there is no ancestor yet, so this is
        // skipped.
        Container container = SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if (container != null) {
            container.remove(this);
            ((JScrollPane) container).setViewportView(this);
            container.revalidate();
        }
    }
}
