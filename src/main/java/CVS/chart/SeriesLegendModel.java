package CVS.chart;

import CVS.chart.currency.CurrencyManager;
import CVS.chart.currency.ValueFormatter;
import CVS.collections.ObjectList;
import CVS.quotes.PriceConverter;
import CVS.util.DoubleStrings;
import CVS.util.MathUtil;

import java.awt.Color;

/**
 * Code to isolate the common presentation operations related to legend
 * presentation, visibility etc.
 */
class SeriesLegendModel extends TextHolder {
    private AbstractIndicator series;
    private PriceBar displayFormat;
    private ObjectList rows;
    private int visibleCount;
    private char separator;
    private CharMapper labelFormatter;
    private ValueFormatter formatter;

    /**
     * Creates the instance
     *
     * @param series to bind to
     * @throws NullPointerException if series is null
     */
    public SeriesLegendModel(AbstractIndicator series) {
        // series is dereferenced here, so a null series throws NullPointerException.
        super(series.getTypeName());
        this.series = series;
        displayFormat = null;
        separator = ' ';
        int count = series.getComponentCount();
        rows = new ObjectList(count);
        for (int i = 0; i < count; i++) {
            SeriesValueRow row = new SeriesValueRow(this);
            // enabled mirrors isComponentHiddenAt and is refreshed by refreshRow; visible and
            // editable are read only here.
            row.enabled = series.isComponentHiddenAt(i);
            row.visible = series.isSelectableAt(i);
            row.editable = series.isValuesVisibleAt(i);
            rows.add(row);
            // Counted once at construction and never updated afterwards.
            if (row.visible)
                visibleCount++;
        }
    }

    /**
     * Frees the resources allocated by this instance
     */
    public void release() {
        // After release, only fillRow guards against the null series; other accessors read series
        // directly.
        rows.release();
        series = null;
        displayFormat = null;
    }

    /**
     * @return number of series components associated with the model.
     */
    public int getSeriesCount() {
        return series.getComponentCount();
    }

    /**
     * Counts all enabled and selectable series.
     *
     * @return series
     */
    public int countSelected() {
        // Guards against an empty row list; null rows are skipped in the loop.
        if (rows == null || rows.size() == 0) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < rows.size(); i++) {
            SeriesValueRow r = (SeriesValueRow) rows.get(i);
            if (r == null) {
                continue;
            }
            if (r.enabled && r.visible)
                count++;
        }

        return count;
    }

    /**
     * Returns series color at <code>index</code>
     *
     * @param index
     * @return color
     */
    public Color getColor(int index) {
        return series.getColorAt(index, displayFormat);
    }

    /**
     * Returns the value text at the specified <code>index</code>
     *
     * @param index
     * @return value
     */
    public String getValueText(int index) {
        // A missing row yields "N/A" instead of an exception.
        SeriesValueRow row = (SeriesValueRow) rows.get(index);
        if (row == null) {
            return "N/A";
        }

        // Text is rebuilt only when it is null.
        fillRow(row);
        return row.text;
    }

    /**
     * Checks whether series at <code>index</code> is enabled
     *
     * @param index
     * @return true if the series is enabled, false otherwise
     */
    public boolean isEnabled(int index) {
        SeriesValueRow row = (SeriesValueRow) rows.get(index);
        if (row == null) {
            return false;
        }
        return row.enabled;
    }

    /**
     * @param index
     * @return true if the series at <code>index</code> is selectable, false otherwise
     */
    public boolean isHighlighted(int index) {
        SeriesValueRow row = (SeriesValueRow) rows.get(index);
        if (row == null) {
            return false;
        }
        return row.visible;
    }

    /**
     * @return see {@link CVS.chart.AbstractIndicator#isShowAll()}
     */
    public boolean isCompact() {
        return series.isShowAll();
    }

    /**
     * @param index
     * @return true if series can be edited, false otherwise
     */
    public boolean isEditable(int index) {
        SeriesValueRow row = (SeriesValueRow) rows.get(index);
        if (row == null) {
            return false;
        }
        return row.editable;
    }

    /**
     * Sets label formatter
     *
     * @param labelFormatter to be used when formatting values
     */
    public void setLabelFormatter(CharMapper labelFormatter) {
        this.labelFormatter = labelFormatter;
    }

    /**
     * Sets the separator between series parts.
     *
     * @param separator new to display
     */
    public void setSeparator(char separator) {
        this.separator = separator;
    }

    /**
     * Separator between series labels.
     *
     * @return used character
     */
    public char getSeparator() {
        return separator;
    }

    /**
     * Sets display format.
     *
     * @param format to use
     */
    public void setDisplayFormat(PriceBar format) {
        this.displayFormat = format;
        // Recomputes every component row against the new display format.
        for (int i = 0; i < series.getComponentCount(); i++) {
            refreshRow(i);
        }
    }

    /**
     * Fills data in the row
     *
     * @param row to fill
     */
    private void refreshRow(int row) {
        SeriesValueRow r = (SeriesValueRow) rows.get(row);
        if (r == null) {
            return;
        }
        // enabled is refreshed even when the value has not changed.
        r.enabled = series.isComponentHiddenAt(row);
        double value = series.getRawValueAt(row, displayFormat);
        // Double.compare treats NaN as equal to NaN, so an unchanged NaN keeps its text, while 0.0
        // and -0.0 count as different.
        if (Double.compare(r.value, value) == 0)
            return;
        r.value = value;
        r.text = series.getStringValueAt(row, displayFormat);
    }

    /**
     * Clears the display format and restores the default separator.
     */
    public void reset() {
        // Clearing the display format refreshes every row before the separator returns to a space.
        setDisplayFormat(null);
        separator = ' ';
    }

    /**
     * Fills value holder
     *
     * @param row to fill
     */
    private void fillRow(SeriesValueRow row) {
        // Rows start with "N/A", so this runs only after refreshRow has stored a null text.
        if (row.text == null) {
            if (Double.isNaN(row.value) || series == null) {
                row.text = "N/A";
                return;
            }
            // Currency formatting needs show-all mode and an available formatter; the separator
            // passes through the label formatter first.
            if (series.isShowAll() && CurrencyManager.isAvailable(formatter)) {
                char separator = this.separator;
                if (labelFormatter != null)
                    separator = labelFormatter.mapChar(separator);
                row.text = formatter.format(
                        row.value,
                        separator);
            } else if (series.isShowAll() && separator != ' ')
                row.text = formatValue(row.value);
            else {
                // Values of magnitude 1 or more get at most 2 decimals and all others at most 4;
                // 12.3456 prints with 2 and 0.000123456 with 4.
                int places = MathUtil.decimalPlaces(row.value);
                if (Double.compare(Math.abs(row.value), 1) >= 0 && places > 2)
                    places = 2;
                if (places > 4)
                    places = 4;
                row.text = DoubleStrings.formatDecimal(
                        row.value,
                        places);
            }

        }
    }

    /**
     * @param row to format
     * @return formatted price value
     */
    private String formatValue(double row) {
        char separator = this.separator;
        if (labelFormatter != null)
            separator = labelFormatter.mapChar(separator);
        return PriceConverter.formatValue(
                row,
                separator);
    }

    /**
     * Sets the value formatter.
     *
     * @param formatter to use for series
     */
    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
        // A new formatter refreshes every row through setDisplayFormat.
        setDisplayFormat(null);
    }
} // class SeriesLegendModel
