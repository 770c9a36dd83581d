/*
 * Shows one quote in a quote-page row and keeps its cells current. setQuote must be called first:
 * it normalizes the contract into security, fills every column from the QuoteModel, sets listening
 * and registers the row as a listener. After that, onUnderlyingUpdated redraws only the columns
 * whose field keys appear in the update list, and the update helpers it shares with setQuote
 * handle the price fallbacks and formatting. refresh copies styling from the RowColorScheme into
 * the cells and caches the symbol colors. paintCells then lets the UdsBuilder override those
 * colors before painting and adds a status icon. dispose detaches the listener.
 */
package CVS.quotes.ui;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.YearCode;
import CVS.collections.ObjectListView;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteType;
import CVS.quotes.SyntheticQuoteListener;
import CVS.quotes.TradingStatus;
import CVS.themes.ModuleConfig;
import CVS.uds.ui.UdsBuilder;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;
import CVS.util.QuoteStatus;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The row in a quote page.  Has the cells available for display.  Knows how to display itself when something has
 * updated.
 *
 */
class QuoteRow
        extends RowLayout
        implements SyntheticQuoteListener {

    /**
     * Quote being shown; null until setQuote and again after dispose.
     */
    private QuoteModel quote;
    private String symbol;
    /**
     * Contract used for the month, description and perpetual checks. It is the normalized form of
     * the quote's underlying, or the underlying itself when normalization returns null.
     */
    private Contract security;
    /**
     * Gate for onUnderlyingUpdated; false from construction until setQuote, so updates arriving
     * earlier are ignored.
     */
    private boolean listening;

    private UdsBuilder colorSource;

    /**
     * Cached by refresh: foregroundColor holds the symbol column's model background and
     * backgroundColor its model foreground. paintCells applies them as the symbol cell's
     * background and foreground.
     */
    private Color foregroundColor;
    private Color backgroundColor;

    /**
     * Constuctor for quote row.
     *
     * @param symbol the row symbol.
     */
    public QuoteRow(String symbol,
            RowColorScheme model, RepaintScheduler handler, TextMetrics metrics,
            UdsBuilder colorMap) {

        super(model, handler, metrics);

        this.symbol = symbol;
        colorSource = colorMap;
        listening = false;
    }

    @Override
    public void dispose() {
        // Unregisters from the quote before dropping the references, so the quote stops calling
        // back into a disposed row.
        super.dispose();
        if (quote != null) {
            quote.removeListener(this);
        }
        quote = null;
        colorSource = null;
    }

    /**
     * Shows the last price, falling back to the settlement and then the preliminary settlement.
     */
    private void updateLast() {
        // Works on a local copy of quote and reports any Throwable, so a failure in this cell does
        // not stop the caller's other updates.
        try {
            QuoteModel _q = quote;

            if (_q == null) {
                return;
            }

            // Fallback chain: the last price, then the settlement if the last is NaN, then the
            // preliminary settlement marked " P" if the settlement is also NaN. If all three are
            // NaN, result stays the formatted settlement text.
            double value = _q.getValueFor("ls");
            String result = PriceConverter.formatQuotePrice("ls", _q);

            if (Double.isNaN(value)) {
                value = _q.getValueFor("st");
                result = PriceConverter.formatQuotePrice("st", _q);
            }

            if (Double.isNaN(value)) {
                value = _q.getValueFor("ps");

                if (!Double.isNaN(value)) {
                    result = PriceConverter.formatQuotePrice("ps", _q) + " P";
                }
            }

            String suffix = "";

            // Without a contract or instrument the method returns here and the LAST cell keeps its
            // previous text.
            if (security == null || security.getInstrument() == null) {
                return;
            }

            // Perpetual contracts with a numeric value get " D" appended, unless the formatted
            // text already contains "S".
            if (security.isPerpetual() &&
                    !Double.isNaN(value)) {
                suffix = " D";
            }

            if ((result != null) && (result.indexOf("S") < 0)) {
                result += suffix;
            }

            if (result == null) {
                result = "";
            }

            setCell(ColumnType.LAST, result, _q);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }

    /**
     * Updates the net change cells and their status (0 = up, 1 = down, 2 = unchanged).
     */
    private void updateChange() {
        // Both change cells take their up or down status from the sign of "nc": 1 for negative, 0
        // for positive, 2 otherwise. A NaN fails both comparisons and so counts as unchanged. Each
        // cell is cast to HighlightedCell and is updated only if the column is present.
        try {
            TextCell cCantile = findCell(ColumnType.CHG);

            if (cCantile != null) {
                double dVal = quote.getValueFor("nc");

                if (dVal < 0) {
                    ((HighlightedCell) cCantile).setStatus(1);
                } else if (dVal > 0) {
                    ((HighlightedCell) cCantile).setStatus(0);
                } else {
                    ((HighlightedCell) cCantile).setStatus(2);
                }

                setCell(ColumnType.CHG,
                        PriceConverter.formatQuotePrice("nc", quote), quote);
            }

            TextCell pcCantile = findCell(ColumnType.CHGPRC);

            if (pcCantile != null) {
                double dVal = quote.getValueFor("nc");

                if (dVal < 0) {
                    ((HighlightedCell) pcCantile).setStatus(1);
                } else if (dVal > 0) {
                    ((HighlightedCell) pcCantile).setStatus(0);
                } else {
                    ((HighlightedCell) pcCantile).setStatus(2);
                }

                // The percentage cell shows the "pnc" text, but its color status comes from the
                // sign of "nc" above.
                pcCantile.setText(quote.getSizeText("pnc"));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }

    /**
     * Shows the contract month, optionally followed by the two-digit year.
     */
    private void updateMonth() {
        // An underlying whose text ends in "Y" shows "$" instead of a month. Otherwise the label
        // comes from the contract's month code, and it stays empty when there is no quote or no
        // month code.
        String label = "";
        if (quote != null) {
            String symbol = quote.getUnderlying().toString();

            if (symbol.endsWith("Y")) {
                label = "$";
            } else {
                // Reads security, so the callers set security before calling this method.
                FutureMonthCode monthCode = security.getPricing();
                if (monthCode != null) {
                    label = monthCode.getLabel(true);
                    RowColorScheme _model = (RowColorScheme) getModel();

                    // When the scheme asks for it, the year is appended modulo 100; for example,
                    // year 2013 appends "13".
                    if (_model != null && _model.isShowYearDigit()) {
                        YearCode year = security.getSettings();

                        if (year != null) {
                            label += String.valueOf(year.getYear() % 100);
                        }
                    }
                }
            }
        }
        setCellText(ColumnType.MONTH, label);
    }

    /**
     * Sets the quote attribute of the QuoteRow object.
     *
     * @param q the QuoteModel
     */
    public void setQuote(QuoteModel q) {
        // Fills every column from q in one pass; the listener is registered only after the fields
        // are filled. A Throwable from any step is reported and skips the remaining cells, but
        // registration still happens.
        quote = q;

        try {
            // security is set before updateMonth and updateLast run, because both read it.
            security = ContractFactory.getInstance().normalize(q.getUnderlying());

            if (security == null) {
                security = q.getUnderlying();
            }

            // isEnabled always returns true, so listening becomes true on every call.
            listening = isEnabled();
            setCellText(ColumnType.SYMBOL, security.getDescription());
            updateMonth();
            updateLast();
            setCell(ColumnType.HIGH, PriceConverter.formatQuotePrice("hg", q), q);
            setCell(ColumnType.LOW, PriceConverter.formatQuotePrice("lw", q), q);

            updateBid(q);
            updateAsk(q);

            // Zero or negative volumes are shown as an empty cell instead of "0"; the same rule
            // holds for every size column below.
            long lVol = q.getRoundedLong("vl");
            setCellText(ColumnType.VOL, (lVol > 0) ? String.valueOf(lVol) : "");

            lVol = q.getRoundedLong("oi");
            setCellText(ColumnType.OI, (lVol > 0) ? String.valueOf(lVol) : "");
            updateChange();
            setCell(ColumnType.DHL_MIN,
                    PriceConverter.formatQuotePrice("dhlmin", q), q);
            setCell(ColumnType.DHL_MAX,
                    PriceConverter.formatQuotePrice("dhlmax", q), q);

            TradingStatus qStatus = q.getTradeInfo();
            setCellText(ColumnType.SS, (qStatus != null) ? qStatus.getCode() : "");

            String iopText = "";

            // The IOP column shows the best price only when the quote's best type is OPEN; the
            // BEST column shows it regardless.
            if (q.getBest() == QuoteType.OPEN) {
                iopText = PriceConverter.formatQuotePrice("best", q);
            }

            setCell(ColumnType.IOP, iopText, q);
            setCell(ColumnType.BEST,
                    PriceConverter.formatQuotePrice("best", q), q);
            lVol = q.getRoundedLong("lssz");
            setCellText(ColumnType.LAST_SIZE, (lVol > 0) ? String.valueOf(lVol) : "");

            lVol = q.getRoundedLong("imbdsz");
            setCellText(ColumnType.IMPLIED_BID_SIZE, (lVol > 0) ? String.valueOf(lVol) : "");

            lVol = q.getRoundedLong("imaksz");
            setCellText(ColumnType.IMPLIED_ASK_SIZE, (lVol > 0) ? String.valueOf(lVol) : "");
            updateSettlement(q);
            setCellText(ColumnType.LAST_TS, q.getFormattedTimestamp("lsts"));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }

        if (isListening() &&
                (q != null)) {
            q.addListener(this);
        }
    }

    /**
     * Shows the bid price, with its size appended when both are present, and the bid size.
     *
     * @param q the quote
     */
    private void updateBid(QuoteModel q) {
        // The size is appended in brackets only when the bid is a number and the size is positive.
        // For example, a size of 5 gives the formatted bid followed by "(5)", while a size of 0
        // leaves the bid alone and empties BID_SIZE.
        long lVol = q.getRoundedLong("bdsz");
        String bd = PriceConverter.formatQuotePrice("bd", q);

        if (q.isNumber(q.getValueFor("bd")) &&
                (lVol > 0)) {
            bd += "(" + String.valueOf(lVol) + ")";
        }

        setCell(ColumnType.BID, bd, q);
        setCellText(ColumnType.BID_SIZE, (lVol > 0) ? String.valueOf(lVol) : "");
    }

    /**
     * Shows the ask price, with its size appended when both are present, and the ask size.
     *
     * @param q the quote
     */
    private void updateAsk(QuoteModel q) {
        long lVol = q.getRoundedLong("aksz");
        String ak = PriceConverter.formatQuotePrice("ak", q);

        if (q.isNumber(q.getValueFor("ak")) &&
                (lVol > 0)) {
            ak += "(" + String.valueOf(lVol) + ")";
        }

        setCell(ColumnType.ASK, ak, q);
        setCellText(ColumnType.ASK_SIZE, (lVol > 0) ? String.valueOf(lVol) : "");
    }

    /**
     * Shows the settlement, or the preliminary settlement when there is none.
     *
     * @param _q the quote
     */
    private void updateSettlement(QuoteModel _q) {
        // Falls back to the preliminary settlement when the settlement is NaN. Unlike updateLast,
        // " P" is appended whether or not the preliminary value is a number.
        double dVal = _q.getValueFor("st");
        String formatted = PriceConverter.formatQuotePrice("st", _q);

        if (Double.isNaN(dVal)) {
            dVal = _q.getValueFor("ps");
            formatted = PriceConverter.formatQuotePrice("ps", _q) + " P";
        }

        setCell(ColumnType.SETTLEMENT, formatted, _q);
    }

    /**
     * Puts a value into the cell of the given column; flagged columns also take the quote's format
     * character and underlying.
     *
     * @param type      the column
     * @param cellValue the text to show
     * @param quote     the quote, may be null
     */
    private void setCell(ColumnType type, String cellValue, QuoteModel quote) {
        // A null type is ignored, so column lookups that find nothing cannot reach findCell.
        if (type == null) {
            return;
        }

        // For flagged columns, text is written only if the cell is a CharTextRenderer. The fill
        // character and listener are copied from the quote only when a quote is given, and if the
        // cell is missing or of another type nothing is written.
        if (type.isFlagged()) {
            if (findCell(type) instanceof CharTextRenderer ctCell) {
                if (quote != null) {
                    ctCell.setFillChar(quote.getFormatChar());
                    ctCell.setListener(quote.getUnderlying());
                }
                ((TextCell) ctCell).setText(cellValue);
            }
        } else {
            setCellText(type, cellValue);
        }
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel q, ObjectListView updates) {
        // Ignores updates until setQuote has switched listening on.
        if (!isListening()) {
            return;
        }

        try {
            // A contract change renormalizes security first, because the month, symbol and
            // last-price updates that follow all read it.
            if (updates.indexOf("ctr") >= 0) {
                security = ContractFactory.getInstance().normalize(q.getUnderlying());

                if (security == null) {
                    security = q.getUnderlying();
                }

                updateMonth();
                setCellText(ColumnType.SYMBOL, security.getDescription());
                updateLast();
            }
            // Changes to "st" or "ps" update both LAST, where they are fallbacks, and SETTLEMENT
            // further down.
            if ((updates.indexOf("ls") >= 0) || (updates.indexOf("st") >= 0) || (updates.indexOf("ps") >= 0)) {
                updateLast();
            }
            if (updates.indexOf("hg") >= 0) {
                setCell(ColumnType.HIGH, PriceConverter.formatQuotePrice("hg", q), q);
            }
            if (updates.indexOf("lw") >= 0) {
                setCell(ColumnType.LOW, PriceConverter.formatQuotePrice("lw", q), q);
            }
            if ((updates.indexOf("bd") >= 0) ||
                    (updates.indexOf("bdsz") >= 0)) {
                updateBid(q);
            }
            if ((updates.indexOf("ak") >= 0) ||
                    (updates.indexOf("aksz") >= 0)) {
                updateAsk(q);
            }
            if (updates.indexOf("vl") >= 0) {
                long lVol = q.getRoundedLong("vl");
                setCellText(ColumnType.VOL, (lVol > 0) ? String.valueOf(lVol) : "");
            }
            if (updates.indexOf("oi") >= 0) {
                long lVol = q.getRoundedLong("oi");
                setCellText(ColumnType.OI, (lVol > 0) ? String.valueOf(lVol) : "");
            }
            if (updates.indexOf("nc") >= 0) {
                updateChange();
            }
            if (updates.indexOf("dhlmin") >= 0) {
                setCell(ColumnType.DHL_MIN,
                        PriceConverter.formatQuotePrice("dhlmin", q), q);
            }
            if (updates.indexOf("dhlmax") >= 0) {
                setCell(ColumnType.DHL_MAX,
                        PriceConverter.formatQuotePrice("dhlmax", q), q);
            }
            if (updates.indexOf("ss") >= 0) {
                TradingStatus qStatus = q.getTradeInfo();
                setCellText(ColumnType.SS, (qStatus == null) ? "" : qStatus.getCode());
            }
            if (updates.indexOf("best") >= 0) {
                String iopText = "";

                if (q.getBest() == QuoteType.OPEN) {
                    iopText = PriceConverter.formatQuotePrice("best", q);
                }

                setCell(ColumnType.IOP, iopText, q);
                setCell(ColumnType.BEST,
                        PriceConverter.formatQuotePrice("best", q), q);
            }
            if (updates.indexOf("lssz") >= 0) {
                long lVol = q.getRoundedLong("lssz");
                setCellText(ColumnType.LAST_SIZE, (lVol > 0) ? String.valueOf(lVol) : "");
            }
            if (updates.indexOf("imbdsz") >= 0) {
                long lVol = q.getRoundedLong("imbdsz");
                setCellText(ColumnType.IMPLIED_BID_SIZE, (lVol > 0) ? String.valueOf(lVol) : "");
            }
            if (updates.indexOf("imaksz") >= 0) {
                long lVol = q.getRoundedLong("imaksz");
                setCellText(ColumnType.IMPLIED_ASK_SIZE, (lVol > 0) ? String.valueOf(lVol) : "");
            }
            if ((updates.indexOf("st") >= 0) || (updates.indexOf("ps") >= 0)) {
                updateSettlement(q);
            }
            if (updates.indexOf("lsts") >= 0) {
                setCellText(ColumnType.LAST_TS, q.getFormattedTimestamp("lsts"));
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }

    /**
     * The three field-level callbacks are no-ops; this row is refreshed only through
     * onUnderlyingUpdated.
     */
    @Override
    public void onFieldDeleted(QuoteModel quoteModel, String attr, double oldValue, long attrIndex, int insertPoint) {
    }

    @Override
    public void onFieldInserted(QuoteModel quoteModel, String attr, double newValue, long attrIndex, int insertPoint) {
    }

    @Override
    public void onFieldReplaced(QuoteModel quoteModel, String attr, double oldValue, double newValue, long attrIndex,
            int insertPoint) {
    }

    /**
     * The theme argument is not read; every refresh pulls its colors from the row's model.
     */
    public void applyTheme(ModuleConfig e) {
        refresh();
    }

    /**
     * Reapplies the model's layout and colors to every cell.
     */
    public void refresh() {
        // Copies each cell's alignment, bold state, colors and height from the model entry for the
        // cell's own column.
        Vector vCells = getCells();

        for (int i = 0; i < vCells.size(); i++) {
            TextCell cHolder = (TextCell) vCells.elementAt(i);
            cHolder.setAlignment(getModel().getPadding(cHolder.getOwner()));
            cHolder.setSelected(getModel().isBold(cHolder.getOwner()));
            cHolder.setBackground(getModel().getBackground(cHolder.getOwner()));
            cHolder.setForeground(getModel().getForeground(cHolder.getOwner()));

            // With highlighting disabled, the highlight colors are set equal to the normal colors,
            // so highlighted cells look unchanged.
            if (!((RowColorScheme) getModel()).isHighlightEnabled()) {
                cHolder.setHighlightBackground(((RowColorScheme) getModel()).getBackground(cHolder.getOwner()));
                cHolder.setHighlightForeground(((RowColorScheme) getModel()).getForeground(cHolder.getOwner()));
            } else {
                cHolder.setHighlightBackground(((RowColorScheme) getModel()).getHighlightBackground(cHolder.getOwner()));
                cHolder.setHighlightForeground(((RowColorScheme) getModel()).getHighlightForeground2(cHolder.getOwner()));
            }

            cHolder.setHeight(((RowColorScheme) getModel()).getFontSize(cHolder.getOwner()));

            // Only the change columns get the up and down colors, which HighlightedCell picks
            // between based on the status set in updateChange.
            if (cHolder.getOwner().getPages() == ColumnType.CHG ||
                    cHolder.getOwner().getPages() == ColumnType.CHGPRC) {
                ((HighlightedCell) cHolder).setOkColor(getModel().getHighlightForeground(cHolder.getOwner()));
                ((HighlightedCell) cHolder).setErrorColor(getModel().getCellForeground(cHolder.getOwner()));
            }
        }

        // updateMonth runs again because the scheme's show-year setting may have changed.
        updateBounds();
        updateMonth();

        TextCell cSymbol = findCell(ColumnType.SYMBOL);

        if (cSymbol == null) {
            cSymbol = findCell(ColumnType.MONTH);
        }

        // The symbol column is preferred and the month column is used when there is no symbol
        // column; if neither exists, the cached colors are left as they were.
        if (cSymbol != null) {
            foregroundColor = getModel().getBackground(cSymbol.getOwner());
            backgroundColor = getModel().getForeground(cSymbol.getOwner());
        }
    }

    /**
     * Gets the security attribute of the QuoteRow object
     *
     * @return The security value
     */
    public Contract getSecurity() {
        return security;
    }

    /**
     * Gets the quote attribute of the QuoteRow object
     *
     * @return The quote value
     */
    public QuoteModel getQuote() {
        return quote;
    }

    /**
     * Hit-test cells and return selection information.
     *
     * @param x virtual x co-ordinate
     * @param y virtual y co-ordinate
     * @return the column whose cell contains the point, or null
     */
    public QuotePagesInfo cellAt(int x, int y) {
        // Checks columns in the model's order and returns the first whose cell contains the point.
        // Columns without a cell in this row are skipped, and null is returned when no cell
        // contains the point.
        Vector vColumns = getModel().getColumns();

        for (int i = 0; i < vColumns.size(); i++) {
            QuotePagesInfo column = (QuotePagesInfo) vColumns.elementAt(i);
            TextCell cHolder = findCell(column.getPages());
            if (cHolder != null) {
                if (cHolder.contains(x, y)) {
                    return column;
                }
            }
        }

        return null;
    }

    /**
     * Gets the enabled attribute of the QuoteRow object
     *
     * @return The enabled value
     */
    private boolean isEnabled() {
        // Always true, so setQuote always enables listening.
        return true;
    }

    /**
     * Gets the listening attribute of the QuoteRow object
     *
     * @return The listening value
     */
    private boolean isListening() {
        return listening;
    }

    /**
     * Paint the cells in the row, then the quote status icon at the right edge of the symbol cell.
     *
     * @param g        the Graphics context
     * @param iconSize the width and height of the status icon
     */
    @Override
    public void paintCells(Graphics g, int width, int height,
            boolean selected, int iconSize, boolean fixedView) {

        // When colorSource has a color for this contract, it overrides the symbol cell (or the
        // month cell if there is no symbol). Otherwise the colors cached by refresh are used, if
        // refresh has run.
        TextCell cSymbol = findCell(ColumnType.SYMBOL);

        if (cSymbol == null) {
            cSymbol = findCell(ColumnType.MONTH);
        }

        if (cSymbol != null) {
            if (colorSource.containsContract(security)) {
                cSymbol.setBackground(colorSource.colorFor(security));
                cSymbol.setForeground(colorSource.getPlainColor());
            } else {
                if ((foregroundColor != null) && (backgroundColor != null)) {
                    cSymbol.setBackground(foregroundColor);
                    cSymbol.setForeground(backgroundColor);
                }
            }
        }

        // Cells are painted before the icon so the icon is drawn on top of the symbol cell.
        super.paintCells(g, width, height, selected, iconSize, fixedView);

        cSymbol = findCell(ColumnType.SYMBOL);

        if (cSymbol == null) {
            cSymbol = findCell(ColumnType.MONTH);
        }
        if (cSymbol == null) {
            return;
        }

        // The status icon for the current quote is scaled to iconSize square; nothing is drawn if
        // no icon is returned.
        ImageIcon image = ImageTools.scaleIcon(QuoteStatus.getQuoteIcon(quote), true, iconSize, iconSize);
        if (image != null) {
            Rectangle rect = cSymbol.getBounds();

            // Centers the icon vertically and aligns it to the cell's right edge. For example, a
            // cell at y 40 that is 20 pixels tall with a 16 pixel icon places it at y 42.
            int y = rect.y + (((rect.height - image.getIconHeight()) >> 1));
            int x = rect.x + (rect.width - image.getIconWidth());

            g.drawImage(image.getImage(), x, y, null);
        }
    }

    /**
     * Reload the quote for this row.
     */
    public void reload() {
        // Repopulates every cell from the current quote; it does nothing before setQuote or after
        // dispose.
        if (quote != null) {
            setQuote(quote);
        }
    }
}
