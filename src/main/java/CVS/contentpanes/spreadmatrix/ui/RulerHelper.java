package CVS.contentpanes.spreadmatrix.ui;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sizing helpers for the spread matrix tables and rulers: every column of a table gets the same
 * width, and a component is pinned to a size or a width.
 */
public class RulerHelper {

    private RulerHelper() {
    }

    /**
     * Gives every column of the table the width, and turns off auto resizing so it holds.
     */
    public static void setColumnWidth(JTable table, int width) {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            TableColumn column = columns.getColumn(i);
            column.setMinWidth(0);
            column.setPreferredWidth(width);
            column.setWidth(width);
        }
    }

    /**
     * Sets the preferred, minimum and maximum size of the component.
     */
    public static void setTableSize(JComponent component, int width, int height) {
        setFixedSize(component, width, height);
    }

    public static void setFixedSize(JComponent component, int width, int height) {
        Dimension size = new Dimension(width, height);
        component.setPreferredSize(size);
        component.setMinimumSize(size);
        component.setMaximumSize(size);
    }

    /**
     * Pins the width of the table and of each of its columns, keeping the current height.
     */
    public static void setFixedWidth(JTable table, int width) {
        setColumnWidth(table, table.getColumnCount() == 0 ? width : width / table.getColumnCount());
        Dimension size = table.getPreferredSize();
        setFixedSize(table, width, size.height);
    }
}
