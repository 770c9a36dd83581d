/*
 * Table model over a PriceMatrix. Row and column counts come straight from the matrix, column 0
 * shows the period object, and the other columns show each series' price formatted with the
 * model's symbol character.
 */
package CVS.chart.export;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.forwardcurve.ChartUtils;

/**
 * Column 0 is the period, and columns 1..n map to series 0..n-1. There is one row per period of
 * any series.
 */
class PriceTableModel extends TableModelBase {
    private final PriceMatrix data;
    private final char symbol;
    private boolean released;

    public PriceTableModel(PriceMatrix data, char symbol) {
        this.data = data;
        this.symbol = symbol;
    }

    public void releaseData() {
        // The released flag makes repeated calls harmless, so the matrix is released at most once.
        if (this.released) {
            return;
        }

        this.data.release();
        this.released = true;
    }

    @Override
    public int getRowCount() {
        return this.data.getMaxPoints();
    }

    @Override
    public int getColumnCount() {
        return this.data.getSeriesCount() + 1;
    }

    @Override
    public String getColumnName(int column) {
        return this.getColumnLabel(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == 0) {
            return this.getRowKey(row);
        } else {
            double value = this.getPointValue(row, column);
            // A period missing from a series reaches formatPrice as NaN from PriceMatrix.getValue.
            return ChartUtils.formatPrice(this.symbol, value);
        }
    }

    // Column 0 holds the period, so data columns are shifted by one.
    public double getPointValue(int row, int column) {
        return this.data.getValue(row, column - 1);
    }

    public Object getRowKey(int row) {
        return this.data.getPeriod(row);
    }

    public char getSymbol() {
        return this.symbol;
    }

    public String getColumnLabel(int column) {
        if (column == 0) {
            return TableHeaderKey.DATE.toString();
        } else {
            // Data column headers read as the market's long name, a tilde and the contract date,
            // taken from SeriesKey.toString.
            SeriesKey key = this.data.getSeriesKey(column - 1);
            return key.toString();
        }
    }
}
