/*
 * Displays the grouped order rows of the model taken from the OrderPositionManager, and turns
 * mouse and key events on cells into expansion toggles or order actions. The constructor links the
 * model back to the table, installs the renderer and creates three controllers. editCellAt offers
 * a mouse event on cells outside the grouping column to those controllers in turn: amend, then
 * cancel, then fills. applySettings runs on the event thread and pushes the font, sort slots,
 * grouping mode, columns and colors; applyFontSize rescales row height and column widths, and
 * tableChanged restores widths from the settings after structure changes. dispose releases the
 * controllers.
 */
package CVS.deviations.table;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontUtils;
import CVS.order.columns.OrderColumn;
import CVS.order.columns.TableColumn2;
import CVS.q.u.v.opm.OrderPositionManager;
import CVS.positions.PositionTable;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.KeyStrokes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OrderTable extends PositionTable {
    private OrderTableModel tableModel;
    private OrderPositionManager viewModel;

    private OrderTableCellRenderer cellRenderer;

    /**
     * Set when the row height still has to be settled; applyFontSize clears it again once it has
     * rescaled the columns, and paint checks it before drawing.
     */
    private boolean rowHeightPending = false;
    /**
     * Font size last applied by applyFontSize, or -1 before the first call; it is the base of the
     * column width ratio and the editor font size used in prepareEditor.
     */
    private float fontSize4 = -1f;

    private AmendOrdersController amendController;
    private CancelOrdersController groupingController;
    private ReportFillsController fieldEditController;

    /**
     * Ctrl+C on key press; its keyboard binding is removed from the table in the constructor.
     */
    public final static KeyStroke COPY_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.Event.CTRL_MASK, false);

    public OrderTable(OrderPositionManager viewModel) {
        super(viewModel.getUpdates());
        cellRenderer = new OrderTableCellRenderer();
        // The same model passed to the superclass; setTable gives it a back reference to this
        // table.
        tableModel = viewModel.getUpdates();
        tableModel.setTable(this);
        this.viewModel = viewModel;
        setDefaultRenderer(Object.class, cellRenderer);

        // copy the inherited actions into a table level action map
        ActionMap actionMap = getActionMap();
        // allKeys also returns keys inherited from parent maps, so the new map holds every current
        // binding without a parent, and later changes to a shared parent map no longer reach this
        // table.
        ActionMap map = new ActionMap();
        for (Object o: actionMap.allKeys()) {
            final Object key = o;
            map.put(key, actionMap.get(key));
        }
        setActionMap(map);
        // Removes the Ctrl+C binding from the table's own input maps, so that key press is no
        // longer handled through them.
        unregisterKeyboardAction(COPY_KEY);

        // Each controller keeps a reference to this table until dispose releases it.
        amendController = new AmendOrdersController(this);
        groupingController = new CancelOrdersController(this);
        fieldEditController = new ReportFillsController(this);
    }

    @Override
    public void dispose() {
        // A second call returns here, so the controllers are released only once, and always before
        // the superclass disposal.
        if (isDisposed()) { return; }
        fieldEditController.release();
        groupingController.release();
        amendController.release();
        super.dispose();
    }

    @Override
    public String getColumnIdentifier(int index) {
        // Maps the view index to the model index; in grouping mode model column 0 is the grouping
        // column and yields null. Example: grouping mode with three displayed columns gives a
        // count of 4, so index 0 gives null and index 2 gives the label of the second displayed
        // column; without grouping, index 0 gives the first column's label and indices at or
        // beyond the count give null.
        int columnIndex = convertColumnIndexToModel(index);
        int columnCount = viewModel.getUpdates().getColumnCount();
        if (columnIndex > 0 && columnIndex < columnCount) { return viewModel.getUpdates().getColumn(columnIndex).getLabel(); }
        if (columnIndex == 0 && !isGroupingMode() && columnCount > 0) { return viewModel.getUpdates().getColumn(0).getLabel(); }
        return null;
    }

    /**
     * Applies the specified base font size to the cell renderer. Most importantly,
     * updates the row height to accommodate the bold variant of the renderer font.
     *
     * @param fontSize a valid font point size
     */
    public void applyFontSize(float fontSize) {
        cellRenderer.setBaseFont(getFont(), fontSize);

        // Only a style of exactly Font.BOLD forces bold; a bold italic font has a different style
        // value and does not.
        cellRenderer.setForceBold(getFont().getStyle() == Font.BOLD);

        // Rows are sized for the bold font because bold cells are the tallest. Without a graphics
        // context, for example before the table is shown, the height is estimated as size plus 4,
        // so 12 points gives 16, and setRowHeight adds the row padding on top.
        Graphics g = getGraphics();
        if (g != null) {
            FontMetrics fm = g.getFontMetrics(cellRenderer.getBoldFont());
            setRowHeight(fm.getHeight());
        } else {
            setRowHeight((int) (fontSize + 4));
            rowHeightPending = true;
        }

        // A change of size against the previous call also requires the rescale below.
        if (!rowHeightPending && fontSize4 != fontSize) { rowHeightPending = true; }

        // determine whether the component is now to be laid out or not
        if (rowHeightPending) {
            // Widths scale by new size over old size; on the first call fontSize4 is -1, so the
            // ratio stays 1 and widths are kept. Example: going from 10 to 12 points gives 1.2,
            // turning a preferred width of 100 into 120.
            double ratio = 1;
            if (fontSize4 > 0) { ratio = (double) fontSize / fontSize4; }

            fontSize4 = fontSize;
            rowHeightPending = false;
            // now, resize the contents
            for (int i = 0; i < getColumnCount(); i++) {
                int width = (int) Math.round(getColumnModel().getColumn(i).getPreferredWidth() * ratio);
                getColumnModel().getColumn(i).setPreferredWidth(width);
            }
            repaint();
        }
    }

    @Override
    public void setRowHeight(int rowHeight) {
        // Every row height set on the table, including those from applyFontSize and paint, gets
        // the configured row padding added. viewModel is still null while the superclass
        // constructor runs, so calls made then use no padding.
        int rowPadding = 0;
        if (viewModel != null && viewModel.getExecutions() != null) { rowPadding = viewModel.getExecutions().getRowPadding(); }

        super.setRowHeight(rowHeight + rowPadding);
    }

    /**
     * Update state on paint request
     */
    @Override
    public void paint(Graphics g) {
        // see if there is still some layout pending
        int currentHeight = g.getFontMetrics().getHeight();
        // Adopts the graphics font height when a row height is still pending and differs from the
        // current one, then clears the flag before drawing.
        if (rowHeightPending && (currentHeight != getRowHeight())) {
            setRowHeight(currentHeight);
            rowHeightPending = false;
        }

        super.paint(g);
    }

    @Override
    public void tableChanged(TableModelEvent event) {
        // The superclass handles the event first; viewModel is null when this runs from the
        // superclass constructor.
        super.tableChanged(event);
        if (viewModel == null) { return; }

        // align the column widths with those stored in the settings
        if (event == null || event.getFirstRow() == TableModelEvent.HEADER_ROW) {
            // On a null event or a header-row event, each view column is matched by header text
            // against the grouping column and then the displayed columns. Its preferred width is
            // taken from the matching setting's getIndex(); the first matching displayed column
            // wins, and unmatched columns keep their width.
            OrdersAndPositionsMonitorSettings oSettings = viewModel.getExecutions();
            TableColumnModel cm = getColumnModel();
            for (int i = 0; i < cm.getColumnCount(); i++) {
                TableColumn col = cm.getColumn(i);
                String header = col.getHeaderValue().toString();
                if (oSettings.groupingColumn.getHeader().equals(header)) { col.setPreferredWidth(oSettings.groupingColumn.getIndex()); } else {
                    for (Iterator iterator = oSettings.getDisplayedColumns().iterator(); iterator.hasNext();) {
                        TableColumn2 column = (TableColumn2) iterator.next();
                        if (column.getHeader().equals(header)) {
                            col.setPreferredWidth(column.getIndex());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the settings received from the model
     *
     */
    public void applySettings() {
        // Off the event thread the work is queued as an OrderTableSetupTask, which calls this
        // method again on the event thread.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new OrderTableSetupTask(this));
            return;
        }

        OrdersAndPositionsMonitorSettings oSettings = viewModel.getExecutions();

        // see if we need to update the font
        if (FontUtils.isFontModified(oSettings.getListener(), getFont())) {
            Font newFont = FontUtils.getEffectiveFont(oSettings.getListener());

            // table header font size
            JTableHeader header = getTableHeader();
            header.setFont(FontFactory.deriveFontByStyle(newFont, FontStyle.STYLE_PLAIN));

            // font size and style
            setFont(newFont);
            // applyFontSize gets the configured size, which drives the row height and width
            // rescale, and setFontSize then gets the new font's integer size.
            applyFontSize(oSettings.getListener().getSize());
            setFontSize(newFont.getSize());
        }

        // Copies the column and the order of each of the three sort slots from the settings.
        setSlotColumn(ColumnSlot.FIRST, oSettings.getSlotColumn(ColumnSlot.FIRST));
        setSlotOrder(ColumnSlot.FIRST, oSettings.getSlotOrder(ColumnSlot.FIRST));
        setSlotColumn(ColumnSlot.SECOND, oSettings.getSlotColumn(ColumnSlot.SECOND));
        setSlotOrder(ColumnSlot.SECOND, oSettings.getSlotOrder(ColumnSlot.SECOND));
        setSlotColumn(ColumnSlot.THIRD, oSettings.getSlotColumn(ColumnSlot.THIRD));
        setSlotOrder(ColumnSlot.THIRD, oSettings.getSlotOrder(ColumnSlot.THIRD));

        // This flag switches the grouping model's auto layout, which makes OrderTableModel add the
        // grouping column at model index 0 and makes isGroupingMode true.
        boolean grouping = oSettings.getBooleanSetting("Use separate column for grouping");
        getGroupingModel().setAutoLayout(grouping);
        // update the column selection, if this is the case
        viewModel.onEventColumnsUpdated(oSettings.getDisplayedColumns());

        // reset custom P/L colors
        cellRenderer.setNegativeColor(oSettings.getColorSetting("PLNC"));
        cellRenderer.setPositiveColor(oSettings.getColorSetting("PLPC"));

        // grid lines
        Color gridColor = oSettings.getColorSetting("GridColor");
        setGridColor(gridColor);
    }

    boolean isGroupingMode() { return tableModel.getGroupingModel().isAutoLayout(); }

    /**
     * Takes a view column and a row. In grouping mode only model column 0 qualifies, whatever the
     * row. Otherwise only a non-leaf row within range qualifies, and only in the column whose
     * field equals the node's column, except that ORDER_GROUP_ID nodes match the ORDER_NR column.
     */
    boolean isGroupingEditable(int column, int row) {
        int modelColumn = convertColumnIndexToModel(column);
        if (!isGroupingMode()) {
            if (row >= tableModel.getGroupingModel().getRowCount()) { return false; }
            TreeNode2 item = tableModel.getGroupingModel().getItemAt(row);
            if (!item.isLeaf()) {
                if (column >= tableModel.getColumnCount()) { return false; }
                OrderColumn oColumn = tableModel.getColumn(modelColumn).getColumn();
                if (item.getColumn() == OrderColumn.ORDER_GROUP_ID) { return (oColumn == OrderColumn.ORDER_NR); }
                return (item.column == oColumn);
            }
            return false;
        }
        return (modelColumn == 0);
    }

    public TreeLayout getGroupingModel() { return tableModel.getGroupingModel(); }

    public OrderTableModel getTableModel() { return tableModel; }

    @Override
    public boolean editCellAt(int rowIndex, int columnIndex, EventObject event) {
        try {
            if (event instanceof MouseEvent) {
                MouseEvent mEvent = (MouseEvent) event;

                // On the grouping cell of a non-leaf row, a click inside the expander hotspot or
                // any even click count toggles expansion; the method then returns false, so no
                // editor starts.
                if (isGroupingEditable(columnIndex, rowIndex)) {
                    // toggle the expansion on a click over the expander area or on a double click
                    TreeNode2 node = tableModel.getGroupingModel().getItemAt(rowIndex);
                    if (!node.isLeaf()) {
                        int iconWidth = OrderTableCellRenderer.getExpandIconWidth();
                        Insets insets = getInsets();
                        int depth = node.getDepth();
                        // Negative depths are treated as the top level.
                        if (depth < 0) { depth = 0; }
                        int indentWidth = insets.left + (depth * OrderTableCellRenderer.getIndentWidth());
                        // Example: with zero insets, depth 2, an indent width of 16 and an icon
                        // width of 12, the hotspot is 44, so a single click 30 pixels from the
                        // cell's left edge toggles while one at 50 does not.
                        int hotspot = insets.left + indentWidth + iconWidth;
                        Rectangle rect = getCellRect(rowIndex, columnIndex, true);
                        if ((mEvent.getX() - rect.x) < hotspot || (mEvent.getClickCount() % 2 == 0)) {
                            // The state lives on the node, and only the rebuild requested below
                            // makes the row list show or hide its children.
                            if (!node.isExpanded()) { node.setExpanded(true); } else { node.setExpanded(false); }
                            // request a full rebuild
                            if (viewModel.getOrders() != null) { viewModel.getOrders().markResetPending(); }
                            return false;
                        }
                    }
                } else {
                    // let the controllers consume the event in turn
                    boolean consumed = amendController.handleDoubleClick(rowIndex, columnIndex, mEvent);
                    // The first controller that consumes the event ends the chain; the amend
                    // controller consumes only a left double click on the price or quantity cell
                    // of a workable or pending order.
                    if (!consumed) { consumed = groupingController.consumeEvent(rowIndex, columnIndex, mEvent); }
                    if (!consumed) { consumed = fieldEditController.consumeClick(rowIndex, columnIndex, mEvent); }
                    // determine whether the click is for an expansion node
                    if (!consumed) {
                        // Otherwise a double click anywhere on a non-leaf row toggles its
                        // expansion and returns false; single clicks on such rows reach the
                        // superclass.
                        TreeNode2 node = tableModel.getGroupingModel().getItemAt(rowIndex);
                        if (!node.isLeaf()) {
                            if (mEvent.getClickCount() % 2 == 0) {
                                if (!node.isExpanded()) { node.setExpanded(true); } else { node.setExpanded(false); }
                                // request a full rebuild
                                if (viewModel.getOrders() != null) { viewModel.getOrders().markResetPending(); }
                                return false;
                            }
                        }
                    }
                }
            } else if (event instanceof KeyEvent) {
                // there are some keys we do not allow here
                KeyEvent kEvent = (KeyEvent) event;
                // Key presses with Ctrl, Alt or Shift never start editing; plain keys fall through
                // to the superclass.
                if (((kEvent.getModifiers() & KeyEvent.CTRL_MASK) != 0) || ((kEvent.getModifiers() & KeyEvent.ALT_MASK) != 0) || ((kEvent.getModifiers() & KeyEvent.SHIFT_MASK) != 0)) { return false; }
            }
        }catch (Throwable t){
            // A failure is reported, and the event still goes to the superclass below.
            ErrorReporter.report(t, getClass(), "OPM - handle the event over a cell");
        }
        return super.editCellAt(rowIndex, columnIndex, event);
    }

    @Override
    public Component prepareEditor(TableCellEditor tableCellEditor, int row, int column) {
        Component component = super.prepareEditor(tableCellEditor, row, column);
        // When the feature gate allows, Shift+Delete is bound to none in the editor's input map,
        // so that key does nothing there.
        if (CVS.FeatureGate.isBuildAllowedAT()) {
            if (component instanceof JComponent) {
                ((JComponent) component).getInputMap().put (KeyStrokes.shiftDelete, "none");
            }
        }
        try {
            Font font = component.getFont();
            if (font == null) { font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);}
            // The editor uses the size last applied by applyFontSize; outside 9 to 36 points,
            // including the initial -1, it falls back to the Font Size setting. So before the
            // first applyFontSize, a setting of 11 gives an 11 point editor font.
            float fontSize = fontSize4;
            if (Float.compare(fontSize, 9.0f) < 0 || Float.compare(fontSize, 36.0f)> 0) {
                // fall back to the configured font size
                fontSize = ((Integer) viewModel.getExecutions().getSettings().getProperty("Font Size").getValue()).intValue();
            }
            // A font is derived only when the size differs.
            if (font.getSize2D() != fontSize) { component.setFont(FontFactory.deriveFontBySize(font,fontSize)); }
        }catch (Throwable t){
            ErrorReporter.report(t, getClass(), "Prepare table cell editor");
        }
        return component;
    }
    
    /**
     * Package-level access to the controllers created in the constructor.
     */
    CancelOrdersController getGroupingController() { return groupingController; }
    ReportFillsController getFieldEditController() { return fieldEditController; }

}
