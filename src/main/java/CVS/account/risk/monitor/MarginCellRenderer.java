/*
 * Paints cells of an alert table. Each cell first gets the selection colors or alternating
 * odd/even row colors from TableSettings. Monetary and percentage values then get a foreground by
 * sign. When a settings flag is on, the background is chosen by where the row's value in the
 * user-selected column falls between two limits. The model and settings are read on every paint,
 * and one renderer component is reconfigured and returned for each cell.
 */
package CVS.account.risk.monitor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import CVS.ComponentsV2.SortableTable;
import CVS.util.HighlightColors;
import CVS.util.ErrorReporter;

class MarginCellRenderer extends DefaultTableCellRenderer {

    private AlertTableModel model;
    private TableSettings settings;

    public MarginCellRenderer(AlertTableModel model, TableSettings settings) {
        super();
        this.model = model;
        this.settings = settings;
    }

    public void clearModel() {
        this.model = null;
    }

    @Override
    public synchronized Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass sets the text from value and returns this same component, so every setter
        // below changes state shared by all cells; synchronized serializes those changes.
        DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);

        // getSelectedRow returns -1 when nothing is selected, which the >= 0 test excludes; only
        // that single row is highlighted.
        int selectedRow = table.getSelectedRow();

        // highlight row if it is selected.
        boolean highlighted = selectedRow >= 0 && (selectedRow == row);
        if (highlighted) {
            renderer.setBackground(SortableTable.SELECTION_BACKGROUND);
            renderer.setForeground(SortableTable.SELECTION_FOREGROUND);
        } else {
            // determine background color based on row.
            if (row % 2 != 0) {
                // Zero-based odd indexes (1, 3, 5...) take the Odd colors; even ones, including
                // row 0, take the Even colors.
                renderer.setBackground(settings.getColor("Odd Background"));
                renderer.setForeground(settings.getColor("Odd Foreground"));
            } else {
                renderer.setBackground(settings.getColor("Even Background"));
                renderer.setForeground(settings.getColor("Even Foreground"));
            }
        }

        // set the foreground color based on value type and sign.
        Object colVal = model.getValueAt(row, column);
        // Only monetary and percentage values recolor the foreground; integers are only
        // right-aligned, and any other type is left-aligned.
        if (colVal instanceof MonetaryValue) {
            MonetaryValue val = (MonetaryValue) colVal;
            applyForeground(renderer, highlighted, val.getAmount());
            renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        } else if (colVal instanceof IntegerValue) {
            renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        } else if (colVal instanceof Percentage) {
            Percentage val = (Percentage) colVal;
            applyForeground(renderer, highlighted, val.getValue());
            renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            renderer.setHorizontalAlignment(SwingConstants.LEFT);
        }

        // override background by the selected column value if set.
        if (settings.hasFlag(2L) && !highlighted) {
            // Runs only when the settings flag tested above is set and the row is not selected, so
            // a selected row keeps its selection colors. The value comes from the user-selected
            // column of this row, not from this cell.
            double selectedVal = getColumnValue(row);
            applyBackground(renderer, selectedVal);
        }

        return renderer;
    }

    // extracts value from column.
    private double getColumnValue(int row) {
        // Maps the selected column id to a column identifier, then reads that row's monetary
        // amount or percentage value. A missing value, a column of another type, or any exception
        // yields NaN, which applyBackground takes as leaving the row background.
        try {
            String colName = settings.getSelectedColumnId();
            AccountColumnModel colModel = (AccountColumnModel) model.getColumnModel();
            DataRow acct;
            acct = model.getRow(row);
            String colId = colModel.findColumnIdentifier(colName);
            if (colModel.isMonetaryColumn(colId)) {
                MonetaryValue colVal = acct.getMonetaryValue(colId);
                if (colVal != null) {
                    return colVal.getAmount();
                } else {
                    return Double.NaN;
                }
            } else if (colModel.isPercentageColumn(colId)) {
                Percentage colVal = acct.getPercentageValue(colId);
                if (colVal != null) {
                    return colVal.getValue();
                } else {
                    return Double.NaN;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "getValueFromColumn");
        }
        return Double.NaN;
    }

    // applies foreground based on sign of the value.
    private void applyForeground(DefaultTableCellRenderer renderer, boolean isSelected, double value) {
        // Zero matches neither branch and keeps the row foreground; NaN counts as greater than
        // zero under Double.compare, so it gets the positive color.
        if (Double.compare(value, 0.D) < 0) {
            if (isSelected) {
                // for negative value during highlight.
                renderer.setForeground(HighlightColors.NEGATIVE_VALUE);
            } else {
                // for negative value.
                renderer.setForeground(settings.getColor("Negative Values Color"));
            }
        } else if (Double.compare(value, 0.D) > 0) {
            if (isSelected) {
                // for positive value during highlight.
                renderer.setForeground(HighlightColors.POSITIVE_VALUE);
            } else {
                // for positive value.
                renderer.setForeground(settings.getColor("Positive Values Color"));
            }
        }
    }

    // applies background based on range the value falls into.
    private void applyBackground(DefaultTableCellRenderer renderer, double value) {
        if (!Double.isNaN(value)) {
            double minLimit = settings.getColumnLimit("Min Column Limit");
            double maxLimit = settings.getColumnLimit("Second Column Limit");
            // Both bounds belong to the between color: with limits 100 and 500, 50 is below, 100
            // and 500 are between, and 501 is above.
            if (Double.compare(value, minLimit) < 0) {
                renderer.setBackground(settings.getColor("Less Then Color"));
            } else if (Double.compare(value, maxLimit) > 0) {
                renderer.setBackground(settings.getColor("Greater Then Color"));
            } else {
                renderer.setBackground(settings.getColor("Between Color"));
            }
        }
    }
}
