/*
 * Computes the font, colours, width and marker flag for each depth-of-market cell from the table
 * model's state and the named settings in DomSettings. getCellStyle picks one colour branch in a
 * fixed priority order, then sets a width and a dirty flag that PriceCellRenderer turns into text
 * alignment and a size marker. The same LadderStyle object is overwritten and returned on every
 * call. The base font follows the settings through the SettingsListener callbacks until release
 * unregisters the listener.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;

/**
 * The CellStyler class specifies style for each cell based upon its range and state
 */
class CellStyler extends CVS.LifecycleObject implements CVS.ladder.view.SettingsListener {

    /**
     * Source of every colour and flag lookup; the constructor registers this object as its
     * listener and release removes it before clearing the reference.
     */
    private DomSettings host;
    /**
     * Reloaded from the "Mark Combined Sizes" setting on every getCellStyle call, so it holds the
     * value read for the last styled cell.
     */
    public boolean showCombinedSizes;

    private DepthOfMarketTableModel model;

    /**
     * One instance is reused for every cell, so a caller must copy what it needs before asking for
     * the next cell's style.
     */
    private CVS.ladder.view.LadderStyle style;

    private Font baseFont;
    private Font boldFont;


    /**
     * Registers for settings changes at once, so release must be called to drop that registration;
     * the first plain font takes its size from pup.getFontSize().
     */
    public CellStyler(DomSettings pup, DepthOfMarketTableModel _model) {

        host = pup;
        host.addListener(this);

        model = _model;
        style = new CVS.ladder.view.LadderStyle();

        baseFont = CVS.ComponentsV2.FontFactory.deriveFontBySize(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), pup.getFontSize());
        boldFont = CVS.ComponentsV2.FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_BOLD);

    }

    @Override
    public void release() {

        // Makes release idempotent, so a second call does not try to remove the listener through a
        // host that is already null.
        if (isReleased2()) {
            return;
        }

        host.removeListener(this);

        host = null;
        model = null;

        super.release();

    }


    /**
     * Gets the cell style
     * @param row
     * @param col
     * @return LadderStyle
     */
    public CVS.ladder.view.LadderStyle getCellStyle(int row, int col) {
        
        // The column name drives every branch below; fl is true only for the bid or ask price
        // column when the trading-range setting is on.
        String __colName = model.getColumnName(col);
        boolean __useRangeColors = host.getBoolean("show trading rage");
        boolean bidask = (__colName.equals("ask") || __colName.equals("bid"));
        boolean fl = bidask && __useRangeColors;
        showCombinedSizes = host.getBoolean("Mark Combined Sizes");

        // Reset on each call so a bold font set for an earlier cell does not carry over to this
        // one.
        style.setFont(baseFont);

        // Branches are tried in order and only the first match colours the cell: in-range bid/ask,
        // then profitable, then losing, then trading-range colouring, then the default row and
        // size colours.
        if (model.isBidOrAskInRange(row, col)) {

            style.setFont(CVS.ComponentsV2.FontFactory.deriveFontByStyle(style.getFont(), FontStyle.STYLE_BOLD));

            double __lastPrice = model.getLastPrice();
            double __bidTotal = model.getBidTotal();
            double __askTotal = model.getAskTotal();

            // A comparePrices result of zero against the bid total picks the bid-specific colours;
            // otherwise a match against the ask total picks the ask ones; otherwise the plain
            // last-price colours are used.
            if (model.comparePrices(__lastPrice, __bidTotal) == 0) {

                style.setBackground(host.getColor("last price cell bg color bid"));
                style.setForeground(host.getColor("last price cell fg color bid"));

            } else if (model.comparePrices(__lastPrice, __askTotal) == 0) {

                style.setBackground(host.getColor("last price cell bg color ask"));
                style.setForeground(host.getColor("last price cell fg color ask"));

            } else {

                style.setBackground(host.getColor("last price cell bg color"));
                style.setForeground(host.getColor("last price cell fg color"));

            }

        } else if (model.isBidOrAskProfitable(row, col)) {

            final Color __highPriceCellBg = host.getColor("high price cell bg color");
            final Color __highPriceCellFg = host.getColor("high price cell fg color");

            style.setBackground(__highPriceCellBg);
            style.setForeground(__highPriceCellFg);

        } else if (model.isBidOrAskLosing(row, col)) {

            final Color __lowPriceCellBgColor = host.getColor("low price cell bg color");
            final Color __lowPriceCellFgColor = host.getColor("low price cell fg color");

            style.setBackground(__lowPriceCellBgColor);
            style.setForeground(__lowPriceCellFgColor);

        } else if (fl) {

            // The background depends on whether this row lies in the trading range; the foreground
            // is the same in both cases.
            if (model.isCellInTradingRange(row, __colName)) {

                final Color insideRangeBgColor = (Color) host.getSettings().getProperty("inside range bg color").getValue();
                style.setBackground(insideRangeBgColor);

            } else {

                final Color outsideRangeBgColor = (Color) host.getSettings().getProperty("outside range bg color").getValue();
                style.setBackground(outsideRangeBgColor);

            }

            final Color tRangeFgColor = (Color) host.getSettings().getProperty("trading range fg color").getValue();
            style.setForeground(tRangeFgColor);

        } else {

            final Object __value = model.getValueAt(row, col);

            boolean isBidAsk = __colName.equals("ask") || __colName.equals("bid");
            // A null value, or one whose text is only whitespace, counts as absent, so such size
            // cells fall back to the row stripe colours.
            boolean __isValuePresent = __value != null && !__value.toString().trim().equals("");

            if (__colName.equals("askSize")) {

                if (__isValuePresent) {
                    style.setBackground(host.getColor("ask size bg color"));
                } else {
                    // Row indexes start at 0, so rows 0, 2 and 4 use the "odd row" colours and the
                    // first visible row counts as row one.
                    if (row % 2 == 0)
                        style.setBackground(host.getColor("odd row bg color"));
                    else
                        style.setBackground(host.getColor("even row bg color"));
                }

                style.setForeground(host.getColor(__isValuePresent ? "ask size fg color" : "size columns fg color"));

            } else if (__colName.equals("bidSize")) {

                if (__isValuePresent) {
                    style.setBackground(host.getColor("bid size bg color"));
                } else {
                    if (row % 2 == 0)
                        style.setBackground(host.getColor("odd row bg color"));
                    else
                        style.setBackground(host.getColor("even row bg color"));
                }

                style.setForeground(host.getColor(__isValuePresent ? "bid size fg color" : "size columns fg color"));

            } else if (row % 2 == 0) {

                if (isBidAsk) {

                    style.setBackground(host.getColor("odd row bg color price column"));
                    style.setForeground(host.getColor("odd row fg color price column"));

                } else {

                    style.setBackground(host.getColor("odd row bg color"));
                    style.setForeground(host.getColor("odd row fg color"));

                }

            } else {

                if (isBidAsk) {

                    style.setBackground(host.getColor("even row bg color price column"));
                    style.setForeground(host.getColor("even row fg color price column"));

                } else {

                    style.setBackground(host.getColor("even row bg color"));
                    style.setForeground(host.getColor("even row fg color"));

                }

            }

        }

        // PriceCellRenderer uses this width as the horizontal alignment: 4 is SwingConstants.RIGHT
        // for bidSize, 2 is LEFT for askSize, and 0 is CENTER for every other column.
        int w = 0;

        if (__colName != null) {

            if (__colName.equals("bidSize")) {
                w = 4;
            }

            if (__colName.equals("askSize")) {
                w = 2;
            }

        }

        style.setLineWidth(w);
        // The dirty flag is cleared here and set again only when a size marker is wanted, so it
        // never carries over from the previous cell.
        style.clearDirty();

        if (showCombinedSizes) {

            if (__colName.equals("bidSize")) {

                // For bidSize the marker depends on getAskTicks for this row, and for askSize on
                // getAskVolume; any value above zero asks the renderer to draw it.
                if (model.getAskTicks(row) > 0)
                    style.markDirty();

            } else if (__colName.equals("askSize")) {

                if (model.getAskVolume(row) > 0)
                    style.markDirty();

            }

        }

        // Returns the shared instance, not a copy.
        return style;
        
    }
    

    // SettingsListener

    @Override
    public void onLoad(CVS.ladder.view.MarketDepthPreferences prefs) {
        // Assumes the preferences object is a DomSettings, otherwise the cast throws.
        applyFontSize((DomSettings) prefs);
    }


    /**
     * Only a change to the "font size" field rebuilds the fonts; the other settings are read fresh
     * on every getCellStyle call.
     */
    @Override
    public void onLoadField(CVS.ladder.view.MarketDepthPreferences prefs, String field) {

        if (field.equals("font size")) {
            applyFontSize((DomSettings) prefs);
        }

    }

    /**
     * Takes the effective font from the settings' font settings, not from the size alone.
     */
    private void applyFontSize(DomSettings colorscheme) {
        setBaseFont(CVS.ComponentsV2.font.FontUtils.getEffectiveFont(colorscheme.getFontSettings()));
    }

    /**
     * Replacing the base font always derives boldFont again from it, so the two keep the same
     * family and size.
     */
    public void setBaseFont(Font font) {

        baseFont = font;
        boldFont = CVS.ComponentsV2.FontFactory.deriveFontByStyle(baseFont, FontStyle.STYLE_BOLD);

    }

}
