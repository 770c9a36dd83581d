/*
 * Clipboard payload that renders a table, or only its selected rows and columns, as tab-separated
 * text once at construction. The text is a header line of column header values followed by one
 * line per row, with cells separated by tabs and lines ended by newlines. It is offered as a
 * String, a Reader or a UTF-8 InputStream, depending on the requested flavor's representation
 * class. The same object acts as the clipboard owner and ignores loss of ownership.
 */
package CVS.chart.export;

import CVS.ComponentsV2.SortableTable;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Clipboard transfer of table data as tab-separated text
 */
class TableDataSelection implements ClipboardOwner, Transferable {

    /**
     * Holds the offered DataFlavors in preference order: UTF-8 stream, String, then Reader.
     */
    private final List flavors = new ArrayList(3);
    private final String tsvText;

    TableDataSelection(final SortableTable table, final int[] selectedRows, final int[] selectedColumns) {
        try {
            // If creating a flavor throws, the failure is reported and the later flavors are not
            // added, but the text is still built.
            flavors.add(new DataFlavor("text/plain;class=java.io.InputStream;charset=utf-8"));
            flavors.add(new DataFlavor("text/plain;class=java.lang.String"));
            flavors.add(new DataFlavor("text/plain;class=java.io.Reader"));
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "TableDataSelection - TableDataSelection()");
        }
        tsvText = buildTsv(table, selectedRows, selectedColumns);
    }

    /**
     * Any failure partway through is reported and the text built so far is returned, so the
     * clipboard may receive a partial table.
     */
    private String buildTsv(final SortableTable table, final int[] selectedRows, final int[] selectedColumns) {
        final TableModel model = table.getModel();
        final StringBuilder tsvContent = StringBuilderPool.borrow();
        try {
            final TableColumnModel columnModel = table.getColumnModel();
            // actualCols is indexed by model column and holds view column indices, so columns come
            // out in model order whatever their on-screen order.
            int[] actualCols = new int[columnModel.getColumnCount()];
            if (selectedColumns != null && selectedColumns.length != 0) {
                int index;
                Arrays.fill(actualCols, -1);
                for (index = 0; index < selectedColumns.length; index++) {
                    // For example, take view columns 0, 1 and 2 showing model columns 2, 0 and 1,
                    // with view columns 0 and 2 selected. The slots become [-1, 2, 0], and the
                    // compaction below gives [2, 0], so model column 1 comes before model column
                    // 2.
                    actualCols[columnModel.getColumn(selectedColumns[index]).getModelIndex()] = selectedColumns[index];
                }
                // Drops the -1 slots of unselected model columns, leaving one entry per selected
                // view column.
                final int[] changedActualCols = new int[selectedColumns.length];
                index = 0;
                int[] columns = actualCols;
                int columnCount = columns.length;
                for (int k = 0; k < columnCount; k++) {
                    int actualCol = columns[k];
                    if (actualCol != -1) {
                        changedActualCols[index] = actualCol;
                        index++;
                    }
                }
                actualCols = changedActualCols;
            } else {
                // With no column selection every column is copied, again ordered by model index.
                for (int cIdx = 0; cIdx < columnModel.getColumnCount(); cIdx++) {
                    actualCols[columnModel.getColumn(cIdx).getModelIndex()] = cIdx;
                }
            }
            for (int i = 0; i < actualCols.length; i++) {
                if (i > 0) {
                    tsvContent.append("\t");
                }
                // actualCols holds view indices, so headers are read through the column model.
                tsvContent.append(columnModel.getColumn(actualCols[i]).getHeaderValue());
            }
            tsvContent.append("\n");
            int row;
            int col;
            // Selected rows are view row indices read through JTable.getValueAt, so values follow
            // the table's view order and any sorting.
            if (selectedRows != null && selectedRows.length != 0) {
                int[] rows = selectedRows;
                int selectedCount = rows.length;
                for (int k = 0; k < selectedCount; k++) {
                    row = rows[k];
                    for (col = 0; col < actualCols.length; col++) {
                        Object value = table.getValueAt(row, actualCols[col]);
                        if (col > 0) {
                            tsvContent.append('\t');
                        }
                        // A null cell leaves an empty field between tabs.
                        if (value != null) {
                            tsvContent.append(value);
                        }
                    }
                    tsvContent.append('\n');
                }
            } else {
                // Without a row selection every model row is copied in model order, with each view
                // column converted to its model index.
                int rowCount = model.getRowCount();
                for (int rIdx = 0; rIdx < rowCount; rIdx++) {
                    for (col = 0; col < actualCols.length; col++) {
                        Object value = model.getValueAt(rIdx, columnModel.getColumn(actualCols[col]).getModelIndex());
                        if (col > 0) {
                            tsvContent.append('\t');
                        }
                        if (value != null) {
                            tsvContent.append(value);
                        }
                    }
                    tsvContent.append('\n');
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Create tsv string");
        }
        return tsvContent.toString();
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return (DataFlavor[]) flavors.toArray(new DataFlavor[0]);
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        return flavors.contains(flavor);
    }

    /**
     * Chooses the form by the flavor's representation class alone. Any class other than String,
     * Reader or InputStream throws UnsupportedFlavorException.
     */
    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
        Object rv = null;
        if (tsvText != null) {
            if (String.class.equals(flavor.getRepresentationClass())) {
                rv = tsvText;
            } else if (Reader.class.equals(flavor.getRepresentationClass())) {
                rv = new StringReader(tsvText);
            } else if (InputStream.class.equals(flavor.getRepresentationClass())) {
                rv = new ByteArrayInputStream(tsvText.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (rv == null) {
            throw new UnsupportedFlavorException(flavor);
        }
        return rv;
    }

    /**
     * Losing ownership needs no action, since the text was fixed at construction.
     */
    @Override
    public void lostOwnership(final Clipboard clipboard, final Transferable contents) {
    }

}
