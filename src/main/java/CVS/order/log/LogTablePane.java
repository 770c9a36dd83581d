/*
 * Shows order log entries in an ActivityLogTable inside a styled scroll pane with a filter header.
 * The columns come from OrderTableColumns with an unnamed number column inserted first, and
 * GridTableModel holds the rows. Adding records updates the model and then queues a task that
 * scrolls to the bottom. Mouse listeners are forwarded to the table and the scroll pane, a resize
 * listener changes the auto-resize mode, and a change in the filter header version rebuilds the
 * header on the event thread. The text export methods read cells by fixed column index or by
 * header name.
 */
package CVS.order.log;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.SortOrder3;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.collections.ObjectListView;
import CVS.filter.ColumnType;
import CVS.filter.FilterField;
import CVS.G.condition.FilterManager;
import app.filter.dialog.FilterTableHeader;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.SwingUtils;
import CVS.workspace.FilterHeaderSettings;
import CVS.workspace.FilterHeaderVersionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class LogTablePane extends ComponentPanel implements FilterHeaderVersionListener {

    private ResizeListener resizeListener;
    private GridTableModel tableModel;
    /**
     * Package-visible so ClearSelectionListener can read it; scrollPane is read the same way by
     * the scroll-to-bottom tasks.
     */
    ActivityLogTable table;

    private FilterManager headerSource;
    StyledScrollPane scrollPane;
    private boolean compact = false;
    private FilterTableHeader tableHeader;

    public LogTablePane(FilterManager headerSource){
        this.headerSource = headerSource;
        initComponents();
    }

    public LogTablePane(FilterManager headerSource, boolean compact){
        this.headerSource = headerSource;
	    this.compact = compact;
        initComponents();
    }

    @Override
    public void dispose() {
        if (canClose()) return;
        tableHeader.clear();
        super.dispose();
    }

    private void initComponents() {
        Vector cols = OrderTableColumns.getInstance().getColumns();
        FilterField unknownCol = new FilterField("", ColumnType.NUMBER);
        // Index 0 becomes an unnamed column, so the data columns start at index 1, which the text
        // methods below rely on.
        cols.insertElementAt(unknownCol, 0);

	    tableModel = new GridTableModel(this, cols);
        table = new ActivityLogTable(tableModel, true);
        // Registers this pane as the version listener, which makes header changes call
        // filterTableHeaderVersionChanged.
        tableHeader = FilterHeaderSettings.getInstance().installTableHeader(table, headerSource, this );
        table.setTableHeader(tableHeader);
	    scrollPane = new StyledScrollPane(this.table);

        this.setLayout(new BorderLayout());
        this.add(scrollPane, BorderLayout.CENTER);

	    // Added directly to the scroll pane, not through the overridden addMouseListener, so
	    // clicks on empty space clear the selection.
	    scrollPane.addMouseListener(new ClearSelectionListener(this));

	    this.resizeListener = new ResizeListener(this);
      	this.addComponentListener(this.resizeListener);
    }


    public void addRecord(LogEntry record){
        tableModel.addRecord(record);
        // Scrolling is queued for later so it runs after the table has taken in the new row.
        SwingUtils.invokeLater(new ScrollToBottomTask(this));
    }

    public void addRecords(ObjectListView records, String columnName, int direction) {
	    for(int i = 0; i < records.size(); i++) {
		    tableModel.addRecord((LogEntry) records.get(i), columnName, direction);
	    }
	    // The change event is fired once after the loop, not once for each record.
	    tableModel.fireTableDataChanged();
	    SwingUtils.invokeLater(new ScrollToBottomOnUpdate(this));
    }

    public GridTableModel getTableModel(){
        return tableModel;
    }

    /**
     * The index is into the model's row list, not into the table view.
     */
    public LogEntry getRow(int index){
        return (LogEntry) tableModel.rows.get(index);
    }

    /**
     * Reads fixed view columns: 1 account, 2 date time, 4 a styled document with the message text
     * and 5 entered-by; column 3 is not read. The labels are fixed English text. A
     * BadLocationException is reported, and that row is left without its newline.
     */
    public String getRowsAsText(){
        StringBuffer res = new StringBuffer("");
        for(int row = 0; row < table.getRowCount(); row++){
            res.append("Account#: " + table.getValueAt(row, 1) + " ");
            res.append("Date Time: " + table.getValueAt(row, 2) + " - ");
            try {
                DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(row, 4);
                res.append((doc.getText(0, doc.getLength()) + " "));
	            Object enteredBy = table.getValueAt(row, 5);
	            if ( enteredBy instanceof String &&  ((String) enteredBy).length() > 0) {
		            res.append("Entered By: " + enteredBy);
	            }
                res.append(" \n");
            } catch (BadLocationException e) {
                ErrorReporter.report(e, getClass());
            }
        }
        return res.toString();
    }

    /**
     * Each selected row gives one line, and each selected column is chosen by its header
     * identifier and followed by a space. Example: selecting the account and order columns for a
     * row with account A1 and order 77 gives the account header, ": A1 #77 " and a newline. A
     * selected message-id column always reads the message from column 4.
     */
    public String getSelectedAsText(){
        StringBuffer res = new StringBuffer("");
        int [] columns = this.table.getSelectedColumns();
        int [] rows = this.table.getSelectedRows();
        String colName;
        if (columns == null || rows == null) {
            return "";
        }
        for(int row = 0; row < rows.length; row++){
            for(int col = 0; col < columns.length; col++){
	            colName = table.getColumnIdentifier(columns[col]);
                if (OrderTableColumns.ACCOUNT_HEADER.toString().equals(colName) ||
                    OrderTableColumns.DATE_TIME_HEADER.toString().equals(colName)) {
                    res.append(colName).append(": ");
                    res.append(table.getValueAt(rows[row], columns[col]));
                } else if (OrderTableColumns.ORDER_HEADER.toString().equals(colName)) {
                    Object orderNo = table.getValueAt(rows[row], columns[col]);
                    if (orderNo instanceof String && ((String) orderNo).length() > 0) {
                        res.append("#").append(orderNo);
                    }
                }
                else if (OrderTableColumns.MESSAGE_ID_HEADER.toString().equals(colName)) {
                    try {
                        DefaultStyledDocument doc = (DefaultStyledDocument) table.getValueAt(rows[row], 4);
                        res.append(" -").append(doc.getText(0, doc.getLength()));
                    } catch (Throwable e) {
                        ErrorReporter.report(e, getClass());
                    }
                }
                else if (OrderTableColumns.ENTERED_BY_HEADER.toString().equals(colName)) {
	                Object enteredByTxt = table.getValueAt(rows[row], columns[col]);
	                if (enteredByTxt instanceof String && ((String) enteredByTxt).length() > 0) {
		                res.append(enteredByTxt);
	                }
                }
                res.append(' ');
            }
            res.append('\n');
        }
        return res.toString();
    }

    @Override
    public void setFont(Font font){
        super.setFont(font);
        try {
            // The table is still null if a font is set before initComponents runs, as during
            // superclass construction.
            if (table != null) {
            	table.applyFont(font, font.getSize());
            }
        } catch (Throwable exc) {
            ErrorReporter.report(exc, getClass(), "OAL - LogTableScrollPane - set font");
        }
    }

    @Override
    public Font getFont(){
        return super.getFont();
    }

    public boolean isEmpty(){
        return tableModel.getRowCount() == 0;
    }

    public void clearRows(){
        tableModel.clearRows();
    }

    public ActivityLogTable getTable(){
        return table;
    }

    public void sortBy(String columnName, int direction){
        // 1 maps to ascending and 0 to unsorted; any other value, such as -1, maps to descending.
        table.addRow(columnName, (direction == 1)?SortOrder3.ASCENDING:
            ((direction == 0)?SortOrder3.UNSORTED:SortOrder3.DESCENDING));
    }

    /**
     * The comparator applies the same direction rule as a multiplier: 1 keeps the natural order
     * and -1 reverses it.
     */
    public static ObjectComparator createComparator(String columnName, int direction){
        return new ColumnComparator(columnName, direction);
    }

    /**
     * One listener registered here hears clicks on the panel, the table and the scroll pane;
     * removal undoes all three.
     */
    @Override
    public void addMouseListener(MouseListener listener){
        super.addMouseListener(listener);
        table.addMouseListener(listener);
        scrollPane.addMouseListener(listener);
    }

    @Override
    public void removeMouseListener(MouseListener listener){
        super.removeMouseListener(listener);
        table.removeMouseListener(listener);
        scrollPane.removeMouseListener(listener);
    }

    /**
     * Motion listeners reach the panel and table, but not the scroll pane.
     */
    @Override
    public void addMouseMotionListener(MouseMotionListener listener){
        super.addMouseMotionListener(listener);
        table.addMouseMotionListener(listener);
    }

    @Override
    public void removeMouseMotionListener(MouseMotionListener listener){
        super.removeMouseMotionListener(listener);
        table.removeMouseMotionListener(listener);
    }

    /**
     * Copies only the family, bold and italic from the font; the size is not set.
     */
    private SimpleAttributeSet createStyle(Font font) {
	    SimpleAttributeSet set = new SimpleAttributeSet();
	    StyleConstants.setFontFamily(set, font.getFamily());
	    StyleConstants.setBold(set, font.isBold());
	    StyleConstants.setItalic(set, font.isItalic());
	    return set;
    }

    /**
     * Example: a pane 800 wide with a table preferring 600 uses all-columns resizing to fill the
     * width. A preferred width of 1000 turns resizing off, so the columns keep their widths and
     * scroll horizontally.
     */
    public void updateColumnSizes(){
        try {
            if (tableModel != null && table != null) {
                int width = getWidth();

                Dimension param = table.getPreferredSize();
                int prefW = param.width;
                if (prefW <= width){
                    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
                }else{
                    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                }
            }
        } catch (Throwable exc) {
            ErrorReporter.report(exc, getClass(), "OAL - LogTableScrollPane - update columns size");
        }
    }

    @Override
    public void filterTableHeaderVersionChanged() {
        // When called off the event thread, this method queues itself to run again on that thread.
        if (SwingUtils.isOnEventThread()) {
            rebuildHeader();
        } else {
            SwingUtils.invokeLater(this::filterTableHeaderVersionChanged);
        }
    }

    /**
     * The old header is cleared before a new one is installed, and the table's font is copied onto
     * it. Removing the table and setting it again as the viewport view makes the scroll pane lay
     * out again with the new header.
     */
    private void rebuildHeader() {
        if (tableHeader != null ) {
            tableHeader.clear();
            tableHeader = null;
        }
        tableHeader = FilterHeaderSettings.getInstance().installTableHeader(table, headerSource, this);
        table.setTableHeader(tableHeader);
        tableHeader.setFont(table.getFont());

        scrollPane.remove(table);
        scrollPane.setViewportView(table);
        scrollPane.revalidate();
    }
}
