/*
 * Models one quote-board cell for a single instrument: its display name, open, high, low, last and
 * net-change texts, colours, a range bar and a quote-status icon. setQuote stores the latest quote
 * and drives updateRange, which tracks the highest high and lowest low seen, feeds the range bar
 * and, from the update flags, marks cell areas in the shared highlighter. The BaseCell overrides
 * read this state by text offset, 0 for the name through 5 for net change. A cell without an
 * instrument is an empty slot that shows a prompt in italics.
 */
package CVS.quoteboard;

import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.ComponentsV2.FontStyle;
import CVS.util.QuoteStatus;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

class OptionCell extends BaseCell
{
    private Contract instrument;
    private String instrumentName;
    private QuoteModel quote;
    private RangeBar rangePainter;
    /**
     * Set only by the latest updateRange call that raised high or lowered low; they drive
     * highlighting of offsets 2 and 3.
     */
    private boolean highHit;
    private boolean lowHit;
    /**
     * Highest high and lowest low seen since construction; they are NaN until the first quote with
     * a value, and nothing in this class resets them, not even a new instrument.
     */
    private double high;
    private double low;
    private Color positiveColor;
    private Color negativeColor;
    private Color textColor;
    /**
     * Both come from applySettings; until then the opening range is off and showTooltip is false.
     */
    private boolean showOpeningRange;
    private boolean showTooltip;

    public OptionCell(final FontMetricsCache metrics, final ExpiringStateCache highlighter) {
        this(metrics, null, highlighter);
    }
    
    public OptionCell(final FontMetricsCache metrics, final Contract instrument, final ExpiringStateCache highlighter) {
        super(metrics, highlighter);
        this.positiveColor = Color.GREEN;
        this.negativeColor = Color.RED;
        this.textColor = Color.BLACK;
        this.high = Double.NaN;
        this.low = Double.NaN;
        this.showOpeningRange = false;
        this.setInstrument(instrument);
        this.rangePainter = new RangeBar();
        this.quote = null;
    }
    
    /**
     * Keeps the given contract but takes the shown name from its normalized form when
     * ContractFactory can resolve it and normalize returns non-null; otherwise the contract's own
     * name is used. Null clears both.
     */
    public void setInstrument(final Contract instrument) {
        this.instrument = instrument;
        if (instrument == null) {
            this.instrumentName = null;
        }
        else if (ContractFactory.getInstance().canResolve(instrument)) {
            final Contract canonical = ContractFactory.getInstance().normalize(instrument);
            final Contract thisInstrument = (canonical == null) ? instrument : canonical;
            this.instrumentName = thisInstrument.getName();
        }
        else {
            this.instrumentName = instrument.getName();
        }
    }
    
    @Override
    public Contract getInstrument() {
        return this.instrument;
    }
    
    @Override
    public char getTypeChar() {
        // A cell without an instrument reports a space instead of a price symbol.
        return (this.instrument != null) ? this.instrument.getPriceSymbol() : ' ';
    }
    
    public String getInstrumentName() {
        return this.instrumentName;
    }
    
    @Override
    protected boolean isPrimaryColumn(final int column) {
        return column == 0;
    }
    
    @Override
    protected boolean isHighlighted(final int offset) {
        // Only high (offset 2) and low (offset 3) can be highlighted, and only after the last
        // update set a new extreme; a cell without an instrument never is.
        return (this.instrument == null) ? 0 != 0 : ((offset == 2 && this.highHit) || (offset == 3 && this.lowHit));
    }
    
    @Override
    protected boolean isSecondaryColumn(final int column) {
        return column != 0;
    }
    
    @Override
    protected FontStyle getFontStyle(final int offset) {
        if (null == this.instrument) {
            return FontStyle.STYLE_ITALIC;
        }
        if (offset == 0) {
            return FontStyle.STYLE_BOLD;
        }
        return FontStyle.STYLE_PLAIN;
    }
    
    /**
     * Value offsets take their colour from the sign of the quote's net change: negative colour,
     * positive colour, or the text colour for zero. A NaN net change fails both tests and also
     * gets the text colour, as does the name at offset 0.
     */
    @Override
    protected Color getColorFor(final int offset) {
        if (offset > 0 && this.quote != null) {
            final double ncValue = this.quote.getValueFor("nc");
            return (ncValue < 0.0) ? this.negativeColor : ((ncValue > 0.0) ? this.positiveColor : this.textColor);
        }
        return this.textColor;
    }
    
    @Override
    protected byte getAlignment(final int offset) {
        // Returns 0 for every offset of a cell without an instrument and for the name, and 2 for
        // value offsets.
        if (this.instrument == null) {
            return 0;
        }
        return (byte)((offset > 0) ? 2 : 0);
    }
    
    @Override
    protected String getCellText(final int offset) {
        // A cell without an instrument shows a localized prompt at offset 2 and "<Enter>" at
        // offset 3, and nothing elsewhere.
        if (this.instrument == null) {
            switch (offset) {
                case 2: {
                    return Messages.getMessage("General", "id_press");
                }
                case 3: {
                    return "<Enter>";
                }
                default: {
                    return null;
                }
            }
        }
        else {
            switch (offset) {
                case 0: {
                    return this.instrumentName;
                }
                case 1: {
                    return this.getOpenText();
                }
                case 2: {
                    return this.getHighText();
                }
                case 3: {
                    return this.getLowText();
                }
                case 4: {
                    return this.getLastText();
                }
                case 5: {
                    return this.getNcText();
                }
                default: {
                    return null;
                }
            }
        }
    }
    
    String getHighText() {
        if (this.quote == null) {
            return null;
        }
        return PriceConverter.formatQuotePrice("hg", this.quote);
    }
    
    String getLowText() {
        if (this.quote == null) {
            return null;
        }
        return PriceConverter.formatQuotePrice("lw", this.quote);
    }
    
    /**
     * Picks the first present value among ls, st and ps and adds a suffix: D after ls when the
     * instrument is perpetual, none after st, P after ps. For example, ls and st NaN with ps 12.5
     * gives the formatted ps plus " P". When all three are NaN, the ps text is returned without a
     * suffix.
     */
    String getLastText() {
        if (this.quote == null) {
            return null;
        }
        String key = "ls";
        double lastValue = this.quote.getValueFor(key);
        String suffix = "";
        // Any failure here, including a null instrument, is swallowed and leaves the suffix empty.
        try {
            if (this.instrument.isPerpetual()) {
                suffix = "D";
            }
        }
        catch (final Throwable t) {}
        // fall back to the "st" and then the "ps" field when there is no last value
        if (Double.isNaN(lastValue)) {
            key = "st";
            lastValue = this.quote.getValueFor(key);
            suffix = "";
        }
        if (Double.isNaN(lastValue)) {
            key = "ps";
            lastValue = this.quote.getValueFor(key);
            suffix = "P";
        }
        if (Double.isNaN(lastValue) || suffix.trim().length() == 0) {
            return PriceConverter.formatQuotePrice(key, this.quote);
        }
        return PriceConverter.formatQuotePrice(key, this.quote) + " " + suffix;
    }
    
    String getNcText() {
        if (this.quote == null) {
            return null;
        }
        return PriceConverter.formatQuotePrice("nc", this.quote);
    }
    
    /**
     * With the opening-range setting on, returns op; otherwise prefers op1, then op2, and falls
     * back to op when both are NaN.
     */
    String getOpenText() {
        if (this.quote == null) {
            return null;
        }
        if (this.showOpeningRange) {
            return PriceConverter.formatQuotePrice("op", this.quote);
        }
        final double ob1 = this.quote.getValueFor("op1");
        final double ob2 = this.quote.getValueFor("op2");
        if (!Double.isNaN(ob1)) {
            return PriceConverter.formatQuotePrice("op1", this.quote);
        }
        if (!Double.isNaN(ob2)) {
            return PriceConverter.formatQuotePrice("op2", this.quote);
        }
        return PriceConverter.formatQuotePrice("op", this.quote);
    }
    
    /**
     * The new quote replaces the previous one and is processed at once; updateFlags carry both the
     * name-refresh bit and the highlight bits that updateRange reads.
     */
    public void setQuote(final QuoteModel quote, final long updateFlags) {
        this.quote = quote;
        this.updateRange(updateFlags);
    }
    
    public QuoteModel getQuote() {
        return this.quote;
    }
    
    /**
     * A null quote changes nothing here, so the extremes, hit flags and range bar keep their
     * previous values.
     */
    private void updateRange(final long updateFlags) {
        if (this.quote == null) {
            return;
        }
        try {
            // flag 0x10 re-resolves the displayed instrument name
            if ((updateFlags & 0x10L) > 0L) {
                this.setInstrument(this.getInstrument());
            }
            this.highHit = false;
            this.lowHit = false;
            final double highValue = (this.quote != null) ? this.quote.getValueFor("hg") : Double.NaN;
            // The first value seeds the extreme without counting as a hit; later hits need a
            // strictly higher high or lower low. Example: with high at 10, hg 10.5 sets high to
            // 10.5 and highHit, then hg 9 leaves 10.5 and clears highHit. NaN values never compare
            // true, so they change nothing.
            if (Double.isNaN(this.high)) {
                this.high = highValue;
            }
            if (highValue > this.high) {
                this.high = highValue;
                this.highHit = true;
            }
            final double lowValue = ((this.quote != null) ? this.quote.getValueFor("lw") : Double.NaN);
            if (Double.isNaN(this.low)) {
                this.low = lowValue;
            }
            if (lowValue < this.low) {
                this.low = lowValue;
                this.lowHit = true;
            }
            double openValue = Double.NaN;
            if (this.quote != null) {
                openValue = this.quote.getValueFor("op");
            }
            // The last value for the range bar uses the same ls, st, ps fallback as getLastText.
            double lastValue = Double.NaN;
            if (this.quote != null) {
                lastValue = this.quote.getValueFor("ls");
            }
            if (Double.isNaN(lastValue) && this.quote != null) {
                lastValue = this.quote.getValueFor("st");
            }
            if (Double.isNaN(lastValue) && this.quote != null) {
                lastValue = this.quote.getValueFor("ps");
            }
            this.rangePainter.setRange(openValue, highValue, lowValue, lastValue);
        }
        catch (final Throwable thr) {
            ErrorReporter.report(thr, this.getClass());
        }
        // the low four flag bits select the cells 1 to 4 to highlight
        if (this.isUpdatable()) {
            if ((updateFlags & 0x1L) > 0L) {
                this.highlighter.touch(this.getCellArea(1));
            }
            if ((updateFlags & 0x2L) > 0L) {
                this.highlighter.touch(this.getCellArea(2));
            }
            if ((updateFlags & 0x4L) > 0L) {
                this.highlighter.touch(this.getCellArea(3));
            }
            if ((updateFlags & 0x8L) > 0L) {
                this.highlighter.touch(this.getCellArea(4));
            }
        }
    }
    
    /**
     * Each property is read and cast with no check, so a missing key or a value of another type
     * throws to the caller, and the fields after it keep their old values.
     */
    @Override
    public void applySettings(final PropertyContainer settings) {
        super.applySettings(settings);
        this.positiveColor = (Color)settings.getProperty("positiveNC").getValue();
        this.negativeColor = (Color)settings.getProperty("negativeNC").getValue();
        this.textColor = (Color)settings.getProperty("textForeground").getValue();
        this.showOpeningRange = (boolean)settings.getProperty("Show Opening Range").getValue();
        this.showTooltip = (boolean)settings.getProperty("Show Tooltip").getValue();
        this.rangePainter.applyTheme(settings);
    }
    
    /**
     * Each of the four geometry hooks lets BaseCell update the bounds first, then repositions the
     * range bar from them.
     */
    @Override
    public void onResize(final int columnWidth, final int rowHeight) {
        super.onResize(columnWidth, rowHeight);
        this.updateRangeBounds();
    }
    
    @Override
    public void onReshape(final int x, final int y, final int columnWidth, final int rowHeight) {
        super.onReshape(x, y, columnWidth, rowHeight);
        this.updateRangeBounds();
    }
    
    @Override
    public void onMove(final int x, final int y) {
        super.onMove(x, y);
        this.updateRangeBounds();
    }
    
    @Override
    public void onRelocate(final int x, final int y, final int columnWidth, final int rowHeight) {
        super.onRelocate(x, y, columnWidth, rowHeight);
        this.updateRangeBounds();
    }
    
    /**
     * The bar is a strip one character wide minus 2 pixels, starting 1 pixel inside the left edge
     * and spanning the full height; with x 100 and char width 8 it covers pixels 101 to 106.
     */
    private void updateRangeBounds() {
        final Rectangle cellBounds = this.getBounds();
        this.rangePainter.setBounds(cellBounds.x + 1, cellBounds.y, this.getMetrics().getCharWidth() - 2, cellBounds.height);
    }
    
    @Override
    public void paintCell(final Graphics g, final boolean isSelected, final boolean entered, final boolean focused) {
        super.paintCell(g, isSelected, entered, focused);
        // Cells without an instrument draw only what BaseCell paints, and cells outside the clip
        // skip the rest.
        if (this.instrument != null) {
            final Rectangle cellBounds = this.getBounds();
            if (!cellBounds.intersects(g.getClipBounds())) {
                return;
            }
            final Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            final Rectangle clip = g2d.getClipBounds();
            // In read-only mode drawing is confined to the cell, and the previous clip is restored
            // after the icon.
            if (QuoteBoard.isReadOnly()) {
                g2d.setClip(clip.intersection(cellBounds));
            }
            this.rangePainter.paint(g2d);
            final ImageIcon icon = QuoteStatus.getQuoteIcon(this.quote);
            if (icon != null) {
                // right-aligned and vertically centred in the name cell
                final Rectangle area = this.getCellArea(0).getBounds();
                final int xOffset = area.x + area.width - icon.getIconWidth();
                // Example: an area height of 20 and an icon height of 16 place the icon 2 pixels
                // below the area top.
                final int yOffset = area.y + (area.height - icon.getIconHeight() >> 1);
                g2d.drawImage(icon.getImage(), xOffset, yOffset, null);
            }
            if (QuoteBoard.isReadOnly()) {
                g2d.setClip(clip);
            }
            // Antialiasing is switched off afterwards, not restored to an earlier value.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
    }
    
    public boolean isPointInCell(final int x, final int y) {
        final Rectangle cellBounds = this.getBounds();
        if (!cellBounds.contains(x, y)) {
            return false;
        }
        // only the first text line, inset by one character width on both sides, counts
        final int actualRows = this.getBaseSize().height;
        final int lineHeight = this.getMetrics().getLineHeight();
        // Example: a height of 40 and two base rows of 15 pixels leave 10 spare, so y must lie
        // between 5 and 20 pixels below the top.
        final int leftover = cellBounds.height - actualRows * lineHeight;
        return y >= cellBounds.y + (leftover >> 1) && y <= cellBounds.y + (leftover >> 1) + lineHeight && x >= cellBounds.x + this.getMetrics().getCharWidth() && x <= cellBounds.x - this.getMetrics().getCharWidth() + cellBounds.width;
    }
    
    /** Releases the range bar; the cell is not used afterwards. */
    public void release() {
        this.rangePainter.release();
    }
    
    public boolean isShowTooltip() {
        return this.showTooltip;
    }
    
    /**
     * True when QuoteStatus has a status text for the quote; it checks the text, not the icon that
     * paintCell draws.
     */
    public boolean hasIcon() {
        return QuoteStatus.getQuoteText(this.quote) != null;
    }
}
