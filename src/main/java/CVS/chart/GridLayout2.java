/*
 * Computes the pixel metrics of an info-box grid (leading space, column spacing and row height)
 * from font size, language and price format. It sizes the area to the set number of columns and
 * scrollOffset rows. Every setter recomputes and calls refresh to apply the new size.
 */
package CVS.chart;

import CVS.Language;
import CVS.ProductConfig;
import CVS.quotes.PriceConverter;
import CVS.chart.currency.CurrencyManager;
import CVS.chart.currency.ValueFormatter;

import java.awt.Font;

class GridLayout2
extends InfoBoxArea {
    private int columns;
    private int scrollOffset;
    private int fontSize;
    private int leadingSpace;
    private int itemSpacing;
    private int rowHeight;
    private ValueFormatter renderer2;
    /**
     * Base column unit is 9 for Japanese and 8 otherwise, fixed once when the class loads.
     */
    private static final byte baseUnit = (byte)(ProductConfig.getLanguage() == Language.LANGUAGE_JP ? 9 : 8);

    public GridLayout2() {
        this.columns = 1;
        this.scrollOffset = 0;
        // fontSize starts at 0, so this first call always passes the equality check and fills
        // every metric.
        this.setFontSize(12);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.renderer2 = null;
        super.release();
    }

    public void setColumns(int cols) {
        if (cols < 1) {
            cols = 1;
        }
        this.columns = cols;
        this.refresh();
    }

    public int getColumns() {
        return this.columns;
    }

    public int pageOffset(int colCount) {
        if (colCount == 0) {
            // With no columns only the 3-pixel margin is returned; otherwise the result equals
            // computeOffset.
            return 3;
        }
        return 3 + this.leadingSpace + (colCount - 1) * this.itemSpacing;
    }

    public void setScrollOffset(int offset) {
        if (offset < 0) {
            offset = 0;
        }
        this.scrollOffset = offset;
        this.refresh();
    }

    public int rowEnd(int row) {
        // This is the bottom of a row less 3 pixels: with a rowHeight of 15, row 0 ends at 12 and
        // row 1 at 27.
        return this.rowHeight * (row + 1) - 3;
    }

    private void refresh() {
        // The extent is scrollOffset rows widened by 5%; for example, 10 rows of 15 pixels give
        // 157.
        int width = (int)((double)this.toPixels(this.scrollOffset) * 1.05);
        this.setSize(this.computeOffset(this.columns), width);
    }

    protected int indexAt(int x) {
        // This is the inverse of computeOffset. itemSpacing is never 0 because fontSize is at
        // least 9 and unit at least 8.
        return (x - 3 - this.leadingSpace) / this.itemSpacing + 1;
    }

    protected int computeOffset(int colCount) {
        return 3 + this.leadingSpace + (colCount - 1) * this.itemSpacing;
    }

    protected int toPixels(int offset) {
        return offset * this.rowHeight;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (font != null) {
            this.setFontSize(font.getSize());
        }
    }

    @Override
    public void setBoldFont(Font font) {
        super.setBoldFont(font);
        if (font != null) {
            this.setFontSize(font.getSize());
        }
    }

    private void setFontSize(int size) {
        if (this.fontSize == size) {
            return;
        }
        this.fontSize = Math.max(size, 9);
        int unit = baseUnit;
        if (CurrencyManager.isAvailable(this.renderer2)) {
            unit = baseUnit + 8;
        }
        // A decimal or fractional format replaces the currency unit instead of adding to it.
        if (PriceConverter.isDecimal()) {
            unit = baseUnit + 5;
        } else if (PriceConverter.isFractional()) {
            unit = baseUnit + 4;
        }
        // languages other than English need a wider leading column
        int compFont = 7;
        Language lang = ProductConfig.getLanguage();
        if (lang != Language.LANGUAGE_EN) {
            compFont += 2;
            if (lang == Language.LANGUAGE_CH || lang == Language.LANGUAGE_JP) {
                compFont += 4;
            } else if (lang == Language.LANGUAGE_DE) {
                compFont += 3;
            }
        }
        // Example: English, decimal prices and font size 12 give rowHeight 15, leadingSpace
        // round(65.52) = 66 and itemSpacing round(12*13*0.8) = 125.
        this.rowHeight = this.fontSize + 3;
        this.leadingSpace = (int)Math.round((double)this.fontSize * (double)compFont * 0.78);
        this.itemSpacing = (int)Math.round((double)this.fontSize * (double)unit * 0.8);
        this.refresh();
    }

    public int getLeadingSpace() {
        return this.leadingSpace;
    }

    public int getRowHeight() {
        return this.rowHeight;
    }

    void updateItemSpacing() {
        // Repeats the unit rule of setFontSize but leaves leadingSpace and rowHeight alone; both
        // copies must give the same unit.
        int unit = baseUnit;
        if (CurrencyManager.isAvailable(this.renderer2)) {
            unit = baseUnit + 8;
        }
        if (PriceConverter.isDecimal()) {
            unit = baseUnit + 5;
        } else if (PriceConverter.isFractional()) {
            unit = baseUnit + 4;
        }
        this.itemSpacing = (int)Math.round((double)this.fontSize * (double)unit * 0.8);
        this.refresh();
    }

    int firstPagePosition() {
        return this.computeOffset(this.columns);
    }

    protected void setRenderer(ValueFormatter r2) {
        // Stores the formatter without recomputing; spacing reflects it only after
        // updateItemSpacing or a new font size.
        this.renderer2 = r2;
    }

    protected ValueFormatter getRenderer() {
        return this.renderer2;
    }
}
