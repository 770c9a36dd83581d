/*
 * Swing panel that shows conditional orders in a sortable, filterable, single-selection table and
 * opens an editor on double-click. initComponents builds a FilterManager, an OrdersTableModel over
 * it and an OrderTable, and wires the panel as the table's sort listener and the filters' apply
 * listener, so sorting and filter resets call back into onRecord and onReset. Additions, removals
 * and replacements go through the model and then move the selection; edits and activation are
 * handed to the shared ConditionalOrdersManager. Selection changes reach registered
 * RowSelectionListeners through TableSelectionListener, which reads the listeners list.
 */
package CVS.conditionalorders;

import CVS.ComponentsV2.SortableTable;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import ui.table.header.ColumnHeaderTable;

import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

public class ConditionalOrderPanel extends javax.swing.JPanel implements CVS.ComponentsV2.listener.RecordListener, CVS.G.filter.manager.FilterApplyListener {

    OrderTable table;
    OrdersTableModel tableModel;
    private ConditionalOrdersManager manager = ConditionalOrdersManager.getInstance();
    /**
     * Set at construction: true installs the filtering ColumnHeaderTable, false a plain
     * JTableHeader.
     */
    private boolean enableHeaderPicker;
    CVS.collections.ObjectList listeners;
    private OrderEntry mouseHandler;
    private EnabledCellRenderer cellRenderer;
    private OrderCellRenderer defaultRenderer;
    private ColumnValueProvider valueProvider;
    private CVS.G.condition.FilterManager tableData;
    private TableSelectionListener selectionHandler;

    /**
     * mouseHandler and listeners must exist before initComponents, which registers the handler on
     * the table and installs a selection listener that reads listeners.
     */
    public ConditionalOrderPanel(boolean enableHeaderPicker, boolean b) {
        super();
        this.enableHeaderPicker = enableHeaderPicker;
        this.mouseHandler = new OrderEntry(this);
        this.defaultRenderer = new OrderCellRenderer(this);
        this.listeners = new CVS.collections.ObjectList(1);
        initComponents();
    }

    /**
     * Undoes the mouse registrations made in initComponents, then disposes the model and releases
     * the handler.
     */
    public void dispose() {
        this.table.removeMouseListener(this.mouseHandler);
        this.table.removeMouseMotionListener(this.mouseHandler);
        this.tableModel.dispose();
        this.selectionHandler = null;
        this.mouseHandler.release();
    }
    private void initComponents() {
        this.valueProvider = new ColumnValueProvider(this);
        java.awt.Font font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);

        // The filter manager comes first because the model is built on it; the value provider then
        // becomes its evaluator, so filters read cell text through ColumnValueProvider.
        tableData = new CVS.G.condition.FilterManager();
        tableModel = new OrdersTableModel(tableData);
        table = new OrderTable(this, tableModel);
        tableData.setEvaluator(valueProvider);
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            tableData.addAttributeType(table.getColumnName(i), CVS.util.filter.manager.expression.ValueType.STRING);
        }
        // Drops the filter entry for the Chart Description column, which is named through the
        // model's column name at that index.
        int columnIdx = tableModel.getColumnIndex("Chart Description");
        tableData.removeFilter(tableModel.getColumnName(columnIdx));
        // Registers this panel as the filters' FilterApplyListener, whose onReset refreshes the
        // model's filter.
        tableData.getFilters().addListener(this);
        ColumnHeaderTable header = new ColumnHeaderTable(table, tableData);
        JTableHeader defaultHeader = new JTableHeader();
        if (this.enableHeaderPicker) {
            table.setTableHeader(header);
            // Only the Enabled column is given a format, a choice picker.
            Map<String, CVS.filter.ui.PickerType> formatters = new HashMap<String, CVS.filter.ui.PickerType>();
            formatters.put(tableModel.getColumnName(tableModel.getColumnIndex("Enabled")), CVS.filter.ui.PickerType.CHOICE_PICKER);
            header.setColumnFormats(formatters);
        } else {
            table.setTableHeader(defaultHeader);
        }
        table.getTableHeader().setFont(font);
        // Three sort slots, matching the FIRST, SECOND and THIRD slots read in onRecord.
        table.setSlotCount(3);
        // Columns come from the model's own column model and are not regenerated from the model.
        table.setColumnModel(this.tableModel.getColumnModel());
        table.setAutoCreateColumnsFromModel(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setFont(font);

        this.selectionHandler = new TableSelectionListener(this);
        table.getSelectionModel().
                addListSelectionListener(this.selectionHandler);
        table.addMouseListener(this.mouseHandler);
        table.addMouseMotionListener(this.mouseHandler);

        this.cellRenderer = new EnabledCellRenderer(this);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(table);

        setLayout(new BoxLayout(this,
                BoxLayout.Y_AXIS));
        add(scrollPane);
        // Two 5-pixel struts leave 10 pixels of space below the scroll pane.
        add(Box.createVerticalStrut(5));
        add(Box.createVerticalStrut(5));
    }

    /**
     * Returns null for a negative index or one above the row count; otherwise it returns the order
     * the model holds at that index, which may itself be null.
     */
    public ConditionalOrder getOrderAt(int rowIdx) {
        if (rowIdx < 0 || rowIdx > this.table.getRowCount()) {
            return null;
        }
        ConditionalOrder orderImpl = this.tableModel.getOrderAt(rowIdx);
        if (orderImpl == null) {
            return null;
        }
        return orderImpl;
    }

    /**
     * Applies the font to the table, then to the model and the header, each only when present; any
     * Throwable is reported instead of being thrown.
     */
    public void updateFont(java.awt.Font font) {
        try {
            if (table != null) {
                table.setFont(font);
                table.revalidate();
                table.repaint();
                if (tableModel != null) {
                    tableModel.updateFont(font);
                }
                if (table.getTableHeader() != null) {
                    table.getTableHeader().setFont(font);
                }
            }
        } catch (java.lang.Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "updateFont - method");
        }
    }

    /**
     * If the model reports that its columns fit in the given width, the columns stretch to fill
     * it; otherwise auto-resize is off and the scroll pane scrolls horizontally. Nothing changes
     * when the model or the table is null.
     */
    public void updateColumnSize(int width) {
        try {
            if (tableModel != null) {
                if (table != null && tableModel.fitsWithin(width)) {
                    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                } else if (table != null) {
                    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                }
            }
        } catch (java.lang.Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "updateColumnSize - method");
        }
    }

    /**
     * Disables the order while the dialog is open. Afterwards its earlier enabled state goes to
     * the resulting order: the dialog's new order, once paired with the original through the
     * manager, or the original if the dialog is not confirmed.
     */
    private void editOrder(ConditionalOrder origOrder) {
        if (origOrder == null || !(origOrder instanceof ConditionalOrder)) {
            return;
        }
        CVS.contract.Contract contract = CVS.contract.ContractFactory.
                getInstance().findContract(origOrder.getSymbol());
        boolean enableAfterEdit = origOrder.isEnabled();
        origOrder.setEnabled(false);
        ConditionalOrderDialog editDialog = new ConditionalOrderDialog(contract.getPriceSymbol(), origOrder.getSymbol(),
                null, origOrder, contract);
        editDialog.showPopupOnTop(this, true);
        if (editDialog.isConfirmed()) {
            ConditionalOrder newOrder = editDialog.getCondOrder();
            pairOrders(origOrder, newOrder);
            newOrder.setEnabled(enableAfterEdit);
        } else {
            origOrder.setEnabled(enableAfterEdit);
        }
        editDialog.disposeWindow();
    }

    /**
     * Only a double click opens the editor. The row is the pixel y divided by the row height; for
     * example, y=47 with 16-pixel rows gives row 2.
     */
    final void handleClick(MouseEvent event) {
        if (event.getClickCount() != 2) {
            return;
        }
        int row = event.getY() / this.table.getRowHeight();
        ConditionalOrder orderImpl = this.getOrderAt(row);
        if (orderImpl == null) {
            return;
        }
        editOrder(orderImpl);
    }

    /**
     * Any click clears the tooltip. Otherwise, the tooltip shows the full text of the hovered cell
     * when that column's header is one of the text columns listed, and it is cleared for other
     * columns.
     */
    final void updateTooltip(MouseEvent event) {
        int x = event.getX();
        int y = event.getY();
        if (event.getClickCount() > 0) {
            this.table.setToolTipText(null);
            return;
        }
        int columnIdx = this.table.getColumnModel().
                getColumnIndexAtX(x);
        int rowIdx = this.table.rowAtPoint(event.getPoint());
        // The header value is cast to String, so the hovered column's header must be a String.
        String columnHeader = (String) this.table.getColumnModel().getColumn(columnIdx).getHeaderValue();
        if (columnHeader.equals("Chart Description") ||
                columnHeader.equals("Condition")
                || columnHeader.equals("Account")
                || columnHeader.equals("Order Definition")
                || columnHeader.equals("Auto - Disable")
                || columnHeader.equals("Place Order Type")
                || columnHeader.equals("ID")) {
            String tooltipText = this.table.getValueAt(rowIdx, columnIdx).toString();
            this.table.setToolTipText(tooltipText);
        } else {
            this.table.setToolTipText(null);
        }
    }

    /**
     * TableSelectionListener calls each registered listener with the newly selected row.
     */
    public void addSelectionListener(RowSelectionListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Removal is by identity, so an equal but distinct listener is not removed.
     */
    public void removeSelectionListener(RowSelectionListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * Callback from the OrderTable that registered this panel: it builds a comparator from the
     * three slots' columns and orders and sorts the model with it. When all three slots are
     * UNSORTED, the model first restores all orders, and the comparator is still applied
     * afterwards.
     */
    @Override
    public void onRecord(SortableTable table) {
        OrderComparator cmp;
        String sortColumn1 = table.getSlotColumn(ColumnSlot.FIRST);
        String sortColumn2 = table.getSlotColumn(ColumnSlot.SECOND);
        String sortColumn3 = table.getSlotColumn(ColumnSlot.THIRD);
        SortOrder3 sortOrder1 = table.getSlotOrder(ColumnSlot.FIRST);
        SortOrder3 sortOrder2 = table.getSlotOrder(ColumnSlot.SECOND);
        SortOrder3 sortOrder3 = table.getSlotOrder(ColumnSlot.THIRD);
        cmp = new OrderComparator(sortColumn1, sortColumn2, sortColumn3, sortOrder1,
                sortOrder2, sortOrder3);
        if (sortOrder1.equals(SortOrder3.UNSORTED)
                && sortOrder2.equals(SortOrder3.UNSORTED)
                && sortOrder3.equals(SortOrder3.UNSORTED)) {
            tableModel.restoreAllOrders();
        }
        tableModel.sortOrders(cmp);
    }

    @Override
    public void onReset() {
        tableModel.refreshFilter();
    }

    /**
     * The selected row index goes straight to the model's getOrderAt; with no selection (-1),
     * nothing is sent to the manager's onRemoved.
     */
    public void activateSelected() {
        int swingIdx = table.getSelectedRow();
        if (swingIdx >= 0) {
            ConditionalOrder selectedOrder = tableModel.getOrderAt(swingIdx);
            this.manager.onRemoved(selectedOrder);
        }
    }

    /**
     * After the removal, the row above the removed one is selected; when row 0 was removed or the
     * order was not found, row 0 is selected if any rows remain. For example, removing row 3
     * selects row 2.
     */
    public void removeOrder(ConditionalOrder origOrder) {
        int rowIndex = tableModel.indexOfOrder(origOrder);
        if (rowIndex >= 0) {
            tableModel.removeOrderAt(rowIndex);
        }
        if (rowIndex > 0) {
            this.table.setRowSelectionInterval(rowIndex - 1, rowIndex - 1);
        } else if (tableModel.getRowCount() > 0) {
            this.table.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Puts newOrder at the row the original occupied and selects that row. If the original is not
     * found, nothing is added, and row 0 is selected when rows exist.
     */
    public void replaceOrder(ConditionalOrder origOrder, ConditionalOrder newOrder, boolean enabled) {
        int rowIndex = tableModel.indexOfOrder(origOrder);
        if (rowIndex >= 0) {
            tableModel.removeOrderAt(rowIndex);
            tableModel.addOrder(newOrder, rowIndex, enabled);
        }
        if (rowIndex > 0) {
            this.table.setRowSelectionInterval(rowIndex, rowIndex);
        } else if (tableModel.getRowCount() > 0) {
            this.table.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Off the event thread, the work is wrapped in AddOrderTask2 and handed to
     * SwingUtils.invokeNowOrLater; on it, the order is inserted, selected and scrolled to
     * directly. Errors, including ones raised while scheduling, are reported, not thrown.
     */
    public void addOrderAt(final ConditionalOrder order, int rowIdx, boolean enabled) {
        try {
            if (!SwingUtils.isOnEventThread()) {
                SwingUtils.invokeNowOrLater(new AddOrderTask2(this, order, rowIdx, enabled));
            } else {
                tableModel.addOrder(order, rowIdx, enabled);
                if (tableModel.getRowCount() > 0) {
                    table.setRowSelectionInterval(rowIdx, rowIdx);
                }
                this.table.scrollRectToVisible(this.table.getCellRect(this.table.getSelectedRow(),
                        this.table.getSelectedColumn(), true));
            }
        } catch (java.lang.Throwable ex) {
            ErrorReporter.report(ex, this.getClass(), "addConditionalOrder - exception when adding an conditional order to table");
        }
    }

    public int getSelectedRowIndex() {
        return table.getSelectedRow();
    }

    public void clearOrders() {
        this.tableModel.removeAllOrders();
    }

    /**
     * Only notifies the manager; the table rows are not changed here.
     */
    public void pairOrders(ConditionalOrder origOrder, ConditionalOrder newOrder) {
        this.manager.onReplaced(origOrder, newOrder);
    }
}
