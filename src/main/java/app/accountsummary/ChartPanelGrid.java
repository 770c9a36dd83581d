/*
 * Arranges AccountCellRow rows top to bottom and sizes them to fill a given area. setData splits
 * an account list into rows of numCols cells and rebuilds the component tree. updateSize spreads
 * any spare width and height evenly across cells and rows, then resizes the pane. Font, colour,
 * validate, refresh and data updates are passed on to every row, except when no list exists or
 * canClose() is true.
 */
package app.accountsummary;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.orderentry2.AccountDataProvider;
import CVS.orderentry2.AccountDescription;
import CVS.contract.CurrencyCode;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BoxLayout;

public class ChartPanelGrid extends ComponentPanel {

    /**
     * True only while setData is rebuilding. setData and updateChart both synchronise on this
     * object, so the flag only stops a same-thread call made during the rebuild.
     */
    private AtomicBoolean updating;
    /**
     * Holds only AccountCellRow instances; every loop casts to that type.
     */
    private ObjectList charts;

    public ChartPanelGrid() {
        initFields();
        initLayout();
    }

    @Override
    public void destroy() {
        // Teardown is skipped when canClose() is true.
        if (canClose()) {
            return;
        }
        super.destroy();
        clearCharts();
        if (charts != null) {
            charts.release();
            charts = null;
        }
    }

    private void clearCharts() {
        if (charts == null) {
            return;
        }
        // Each row is destroyed before the list is emptied. The list itself stays usable, unlike
        // in destroy, which releases it.
        for (Object obj : charts) {
            AccountCellRow acr = (AccountCellRow) obj;
            acr.destroy();
        }
        charts.clear();
    }


    private void initFields() {
        updating = new AtomicBoolean(false);
        charts = new ObjectList();
    }

    private void initLayout() {
        BoxLayout bl = new BoxLayout(this, BoxLayout.PAGE_AXIS);
        setLayout(bl);
    }

    private void addCharts(ObjectList accounts, int numCols) {
        // The row count is the ceiling of accounts over columns; for example, 7 accounts in 3
        // columns give 3 rows. numCols must be positive. Row i gets its cells through
        // setCells(accounts, i).
        int numRows = divideCeil(accounts.size(), numCols);
        for (int i = 0; i < numRows; i++) {
            AccountCellRow row = new AccountCellRow(numCols);
            row.setCells(accounts, i);
            charts.add(row);
        }
    }

    private void rebuildLayout() {
        // Children are re-added in list order, so rows display top to bottom in that order.
        removeAll();
        for (Object obj : charts) {
            AccountCellRow acr = (AccountCellRow) obj;
            add(acr);
        }
    }

    private int divideCeil(int val, int divider) {
        // Dividing as a double lets ceil round up; integer division would drop a partial last row.
        return (int) Math.ceil(val / (double) divider);
    }

    public synchronized void setData(ObjectList accounts, int numCols) {
        // The flag is set before clearing. Its reset sits after the catch, so a caught Exception
        // still clears it.
        updating.set(true);
        try {
            clearCharts();
            addCharts(accounts, numCols);
            rebuildLayout();
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
        }
        updating.set(false);
    }

    @Override
    public void setFont(Font newFont) {
        // super is always applied, even when there are no rows or the pane is closing.
        super.setFont(newFont);
        if ((charts == null) || canClose()) {
            return;
        }
        for (Object obj : charts) {
            AccountCellRow acr = (AccountCellRow) obj;
            acr.setFont(newFont);
        }
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        if ((charts == null) || canClose()) {
            return;
        }
        for (Object obj : charts) {
            AccountCellRow acr = (AccountCellRow) obj;
            acr.setBackground(color);
        }
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        if ((charts == null) || canClose()) {
            return;
        }
        for (Object obj : charts) {
            AccountCellRow acr = (AccountCellRow) obj;
            acr.setForeground(color);
        }
    }

    @Override
    public void validate() {
        super.validate();
        if ((charts == null) || canClose()) {
            return;
        }
        for (Object obj : charts) {
            AccountCellRow acr = (AccountCellRow) obj;
            acr.validate();
        }
    }

    /**
     * Worked example: 2 rows, 3 columns, widest cell 100, row heights 80 and 60, area 400x200.
     * Extra width is (400-340)/3 = 20 and padding is (200-140)/2 = 30. Chart size is min(50+10,
     * 60+30) = 60, cell width is 120, and rows become 110 and 90. The pane moves by 400x200.
     */
    public void updateSize(int width, int height) {
        try {
            if (canClose()) {
                return;
            }
            if ((charts == null) || (charts.size() == 0)) {
                return;
            }
            // The column count is read from the first row, and every row is assumed to share it.
            AccountCellRow acr = (AccountCellRow) charts.first();
            int numCols = acr.getColumns();
            int padding;
            int diff;
            int selectedCellWidth;
            int selectedCellHeight;
            int totalWidth;

            // uniform expansion of chart width
            diff = computeExtra(width);

            // uniform stretch of cell heights
            padding = computePadding(height);
            // Despite its name, maxChartHeight returns the widest cell width across all rows.
            selectedCellWidth = maxChartHeight();

            // uniform (square) chart geo
            int cellMargin = 20;
            // Computed before diff is added to the width, so the base width and the extra are
            // passed separately.
            selectedCellHeight = computeChartWidth(selectedCellWidth, diff, padding);

            if (diff > 0) {
                selectedCellWidth += diff;
            }
            totalWidth = 0;
            for (Object obj : charts) {
                acr = (AccountCellRow) obj;
                int cellHeight = acr.maxCellHeight();
                if (padding > 0) {
                    cellHeight += padding;
                }
                acr.applyCellLayout(selectedCellWidth, cellHeight, selectedCellHeight);
                // Despite its name, totalWidth sums the padded row heights, and that sum is used
                // as the pane height.
                totalWidth += cellHeight;
            }
            // update pane geo last
            moveBy(selectedCellWidth * numCols + cellMargin * (numCols - 1), totalWidth);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "AS - ChartPanels - Update size");
        }
    }

    private int computeChartWidth(int leastWidth, int diff, int padding) {
        // The result is the smaller of two values: half the width plus half the extra, or the
        // smallest counted row height plus padding. This keeps the chart within the shortest row.
        int leastCellHeight = minChartHeight();
        if (padding > 0) {
            leastCellHeight += padding;
        }
        int chartHeight = leastWidth / 2;
        if (diff > 0) {
            chartHeight += diff / 2;
        }

        int leastWidth2 = leastCellHeight;
        int selectedCellHeight = Math.min(chartHeight, leastWidth2);
        return selectedCellHeight;
    }

    private int minChartHeight() {
        if (canClose() || (charts.size() == 0)) {
            return 0;
        }
        AccountCellRow acr = (AccountCellRow) charts.first();
        int leastHeight = acr.maxCellHeight();
        // The first row always counts, but later rows are considered only when hasSelection() is
        // true.
        for (int i = 1; i < charts.size(); i++) {
            acr = (AccountCellRow) charts.get(i);
            if (acr.hasSelection()) {
                leastHeight = Math.min(leastHeight, acr.maxCellHeight());
            }
        }
        return leastHeight;
    }

    private int computePadding(int height) {
        int padding = 0;
        int numRows = charts.size();
        int totalHeight = totalWidth();
        if (totalHeight < height) {
            // Spare height is split evenly per row using integer division, so leftover pixels go
            // unused. Callers ensure the row count is non-zero.
            padding = (height - totalHeight) / numRows;
        }
        return padding;
    }


    private int computeExtra(int width) {
        int diff = 0;
        int cellWidth = maxChartHeight();
        AccountCellRow acr = (AccountCellRow) charts.first();
        int numCols = acr.getColumns();
        // The 20-pixel gap must match cellMargin in updateSize so that both compute the same total
        // width.
        int totalWidth = cellWidth * numCols + 20 * (numCols - 1);
        if (totalWidth < width) {
            diff = (width - totalWidth) / numCols;
        }
        return diff;
    }


    /**
     * Returns the sum of every row's tallest cell height.
     */
    private int totalWidth() {
        if (canClose() || (charts.size() == 0)) {
            return 0;
        }
        AccountCellRow acr = (AccountCellRow) charts.first();
        int selectedCellHeight = acr.maxCellHeight();
        for (int i = 1; i < charts.size(); i++) {
            acr = (AccountCellRow) charts.get(i);
            selectedCellHeight += acr.maxCellHeight();
        }
        return selectedCellHeight;
    }

    private int maxChartHeight() {
        if (canClose() || (charts.size() == 0)) {
            return 0;
        }
        AccountCellRow acr = (AccountCellRow) charts.first();
        int cellWidth = acr.maxCellWidth();
        for (int i = 1; i < charts.size(); i++) {
            acr = (AccountCellRow) charts.get(i);
            int other = acr.maxCellWidth();
            cellWidth = Math.max(cellWidth, other);
        }
        return cellWidth;
    }

    public void refresh() {
        if ((charts == null) || canClose()) {
            return;
        }
        for (Object obj : charts) {
            AccountCellRow acr = (AccountCellRow) obj;
            acr.refreshCells();
        }
    }

    public synchronized void updateChart(
            AccountDescription account,
            CurrencyCode valuesBasisCurrency,
            AccountDataProvider filter,
            boolean refresh) {
        if ((charts == null) || canClose()) {
            return;
        }
        // Data updates are dropped while setData is rebuilding the rows.
        if (updating.get()) {
            return;
        }
        for (Object obj : charts) {
            AccountCellRow acr = (AccountCellRow) obj;
            acr.updateCells(account, valuesBasisCurrency, filter, refresh);
        }
    }

}
