/*
 * Shows the account risk rows as a read-only, single-selection table with three sort slots,
 * choosing a renderer by row kind and turning the slot state into a RiskMonitorRowComparator on
 * the model's row source. The selected account is kept in selectedKey and its row index in
 * selectedRow; onRecord and tableChanged use them to put the selection back on the same account
 * after rows are re-sorted or changed. Mouse clicks on expandable group cells go to the section
 * renderer before normal editing. dispose releases the model, listeners and renderers once.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.listener.RecordListener;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;

/**
 * Custom table class used by the account risk monitor.
 */
class AccountTable extends SortableTable implements RecordListener {


    RiskMonitorTableModel model = null;

    private TableSettings accountData;

    private MarginCellRenderer textRenderer;
    private AccountTreeRenderer sectionRenderer;
    private AccountGroupCellRenderer gaugeRenderer;

    /**
     * Makes dispose run only once; later calls return at once.
     */
    private boolean released = false;
    /**
     * @see #setSortingEnabled
     */
    boolean sortingEnabled;

    /**
     * Row index of the selection as last set by this class; tableChanged compares it with the lead
     * index to tell a selection that still has to follow its account from one that was changed
     * elsewhere.
     */
    int selectedRow;

    /**
     * Account of the selected row, used to find that row again after sorting or data changes.
     */
    AccountRiskData selectedKey;


    private MouseHandler mouseHandler;

    /**
     * @param table table containing account data
     */
    public AccountTable(RiskMonitorTableModel model, TableSettings table) {
        // The column model passed here is replaced by model.getDelegate() below. Any exception
        // during setup is reported through ErrorReporter instead of being thrown.
        super(model, model.getColumnModel());
        this.model = model;
        accountData = table;
        try {
            final java.awt.Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

            // Initialize risk table
            this.setFont(font);
            this.getTableHeader().setFont(font);
            this.setCustomRenderer(true);
            // Three slots match the FIRST, SECOND and THIRD slots read in onRecord.
            this.setSlotCount(3); // Multi-column sorting
            this.setColumnModel(model.getDelegate());
            this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            this.setRowSelectionAllowed(true);
            this.setCellSelectionEnabled(false);
            this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.setSelectionBackground(SELECTION_BACKGROUND);
            this.setSelectionForeground(SELECTION_FOREGROUND);

            // Misc table properties
            getTableHeader().setReorderingAllowed(false);
            getTableHeader().setMinimumSize(new Dimension(40, 25));
            getTableHeader().setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
            getTableHeader().setPreferredSize(new Dimension(200, 25));

            textRenderer = new MarginCellRenderer(model, table);
            sectionRenderer = new AccountTreeRenderer(this, model, table);
            gaugeRenderer = new AccountGroupCellRenderer(model, table);

            mouseHandler = new MouseHandler(this);
            addMouseListener(mouseHandler);
            addMouseMotionListener(mouseHandler);
            // Registers this table as its own RecordListener so the sortable table calls back
            // onRecord.
            addListener((RecordListener) this);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ARM - create table");
        }
    }


    @Override
    public void dispose() {
        if (released) {
            return;
        }
        released = true;
        // The steps run in order; an exception in one is reported, not thrown, and the steps after
        // it are skipped.
        try {
            if (model != null) {
                model.release();
            }
            removeListener(this);
            removeMouseListener(mouseHandler);
            removeMouseMotionListener(mouseHandler);
            mouseHandler = null;
            gaugeRenderer.clearModel();
            sectionRenderer.clearModel();
            textRenderer.clearModel();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ARM - release table");
        }
    }


    @Override
    public void setRowHeight(int rowHeight) {
        // Adds the configured row insets to every height set here. accountData is null for any
        // call made before the constructor assigns it, such as one from the superclass
        // constructor, and the height is then used as given.
        if (accountData != null) {
            rowHeight += accountData.getRowInsetsValue();
        }
        super.setRowHeight(rowHeight);
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject event) {
        try {
            // Only mouse events on expandable cells go to the section renderer; if it reports the
            // click handled, true is returned and the default editing is skipped.
            if (event instanceof MouseEvent) {
                if (sectionRenderer.isExpandable(row, column)) {
                    boolean handled = sectionRenderer.handleClick(row, column, (MouseEvent) event);
                    if (handled) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ARM - edit cell at");
        }
        return super.editCellAt(row, column, event);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int col) {
        try {
            // GroupAttributes is tested first, so a row of both kinds gets the section renderer.
            // On an exception the error is reported and null is returned.
            DataRow dataRow = model.getRow(row);

            if (dataRow instanceof GroupAttributes) {
                return sectionRenderer;
            }

            if (dataRow instanceof AccountGroupRecord) {
                return gaugeRenderer;
            }

            return textRenderer;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ARM - get cell renderer");
            return null;
        }
    }


    @Override
    public boolean isCellEditable(int rowIndex, int vColIndex) {
        // Every cell is read-only; editCellAt still returns true for group clicks the section
        // renderer handles.
        return false;
    }


    private void ignore(int rowIndex, int vColIndex) {
    }


    @Override
    public void onRecord(SortableTable table) {
        try {
            // Sorting is cleared when no slot has a column or all three orders are UNSORTED;
            // otherwise the slot column names are resolved to identifiers and a three-level
            // comparator is set on the row source.
            String columnA = table.getSlotColumn(ColumnSlot.FIRST);
            String columnB = table.getSlotColumn(ColumnSlot.SECOND);
            String columnC = table.getSlotColumn(ColumnSlot.THIRD);
            SortOrder3 slotA = table.getSlotOrder(ColumnSlot.FIRST);
            SortOrder3 slotB = table.getSlotOrder(ColumnSlot.SECOND);
            SortOrder3 slotC = table.getSlotOrder(ColumnSlot.THIRD);

            if (columnA == null && columnB == null && columnC == null) {
                model.getRowSource().setSortOrder((RiskMonitorRowComparator) null);
            } else {
                if (slotA.equals(SortOrder3.UNSORTED) &&
                        slotB.equals(SortOrder3.UNSORTED) &&
                        slotC.equals(SortOrder3.UNSORTED)) {
                    model.getRowSource().setSortOrder((RiskMonitorRowComparator) null);
                } else {
                    AccountColumnModel aModel = model.getDelegate();

                    String identifierA = aModel.findColumnIdentifier(columnA);
                    String identifierB = aModel.findColumnIdentifier(columnB);
                    String identifierC = aModel.findColumnIdentifier(columnC);

                    RiskMonitorRowComparator comparator =
                            new RiskMonitorRowComparator(identifierA, identifierB, identifierC, slotA, slotB, slotC, aModel);
                    model.getRowSource().setSortOrder(comparator);
                }
            }


            // After re-sorting, the selection is moved to wherever selectedKey now sits.
            if (!getSelectionModel().isSelectionEmpty()) {
                int row = model.findRowIndex(selectedKey);
                getSelectionModel().setSelectionInterval(row, row);
                selectedRow = row;
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ARM - sort direction changed");
        }
    }

    @Override
    protected void handleHeaderClick(MouseEvent evt) {
        try {
            // When the clicked column's identifier equals that of any column in the column model,
            // the method returns and the superclass header handling is skipped; super runs only
            // when no column matches or the lookup throws.
            final int col = columnModel.getColumnIndexAtX(evt.getX());
            final String id = getColumnIdentifier(col);

            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                if (id.equals(columnModel.getColumn(i).getIdentifier())) {
                    return;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "ARM - table mouse clicked");
        }
        super.handleHeaderClick(evt);
    }

    /**
     * Updates the JTable and then restores the row selection.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        try {
            // Lead index and emptiness are read before super.tableChanged, which can change the
            // selection.
            ListSelectionModel sm = getSelectionModel();
            int selectionIndex = sm.getLeadSelectionIndex();
            boolean empty = sm.isSelectionEmpty();

            super.tableChanged(e);

            if (!empty) {
                // If selectedRow still equals the lead index, the row holding selectedKey is
                // looked up and selected. Otherwise the lead row is kept and its account, or null
                // when there is no row, becomes the new key. Example: selectedRow 5, lead 5,
                // account now at row 2 gives a selection of row 2.
                if (selectedRow == selectionIndex) {
                    // We have a selection and it hasn't yet been updated.
                    int row = model.findRowIndex(selectedKey);
                    sm.setSelectionInterval(row, row);
                    selectedRow = row;

                } else {
                    // Need to update the selection.
                    DataRow dataRow = model.getRow(selectionIndex);
                    AccountRiskData account = null;
                    if (dataRow != null) {
                        account = dataRow.getAccount();
                    }
                    sm.setSelectionInterval(selectionIndex, selectionIndex);
                    selectedRow = selectionIndex;
                    selectedKey = account;
                }
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "ARM - table changed");
        }
    }


    public void setSortingEnabled(boolean value) {
        this.sortingEnabled = value;
    }
}
