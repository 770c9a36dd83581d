/*
 * Builds and caches an off-screen picture of one quote for a scrolling banner, in either a
 * single-row compact layout or a two-row detailed layout. Construction runs loadFonts, then
 * updateValues, then renderContent: theme fonts, colors, metrics and view mode are read first,
 * then the quote is turned into display strings, then those strings are measured and drawn.
 * Drawing only happens once a Component is known, and getImage supplies one on its first call. The
 * cell's size only grows between renders, unless reloadStyle or refreshFonts sets a one-shot flag
 * that lets the next render shrink it to the new preferred size.
 */
package CVS.ticker;

import CVS.CVSApplication;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.test.InstanceMonitor;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Map;

/**
 * This is an internal class to be used inside the
 * ScrollBanner class It is the representation of each quote to be displayed
 * inside the ScrollBanner
 */
class QuoteTickerCell extends TickerItem {

    /**
     * Holds whatever setX stores and getX returns. It stays Integer.MIN_VALUE until setX is
     * called.
     */
    private int sortOrder = Integer.MIN_VALUE;

    /**
     * Display name taken from the normalized contract when ContractFactory can resolve it,
     * otherwise from the contract itself. It is drawn as the symbol text.
     */
    private String name = null;

    private Contract security = null;

    /**
     * Comma-separated leg names for a FormulaInstrument, otherwise the instrument name. In both
     * cases the localized "Electronic" message in parentheses is removed.
     */
    private String memberNames = null;

    private String lastPrice = null;

    private String netChange = null;

    private String netChangePercent = null;

    /**
     * The value "Detailed" selects the two-row layout. Any other value selects the compact layout.
     */
    private String viewMode = null;

    private Font symbolFont = null;

    private Font descriptionFont = null;

    private Font lastPriceFont = null;

    private Font netChangeFont = null;

    private Font netChangePercentFont = null;

    /**
     * Only the symbol, description and percent texts are measured through these metrics. Last
     * price and net change are measured by the contract's TextRenderer.
     */
    private FontMetrics symbolMetrics = null;

    private FontMetrics descriptionMetrics = null;

    private FontMetrics percentMetrics = null;

    private Color background = null;

    private Color foreground = null;

    private Color lowerColor = null;

    private Color higherColor = null;

    /**
     * Kept so the previous image's Graphics can be disposed before the next render replaces it.
     */
    private Graphics graphics = null;

    /**
     * Stays null until a Component is known, because only Component.createImage produces it here.
     */
    private Image image = null;

    private Component component = null;

    /**
     * This one Dimension instance is reused and returned by getSize, so holders of it see later
     * size changes.
     */
    private Dimension size;

    /**
     * Horizontal spacing in pixels placed between each drawn piece and the next.
     */
    private int gap = 10;

    private QuoteModel stockData = null;

    private ScrollBannerModel owner = null;

    private double price = 0;

    private double netChangeValue = 0;

    private double netChangePercentValue = 0;

    /**
     * Scratch rectangle reused for every TextRenderer.drawText call.
     */
    private Rectangle bounds;

    private boolean showSeparator = false;

    /**
     * One-shot flag. The next render uses the fresh preferred size instead of the maximum of it
     * and the current size, and then clears the flag.
     */
    private boolean fontsChanged = false;

    /** Creates a new instance of QuoteTickerCell */
    public QuoteTickerCell(ScrollBannerModel owner, Contract security) {
        // Paired with the release notification in finalize, so the monitor can count live cells.
        InstanceMonitor.getInstance().onInstanceCreated(this.getClass());

        this.owner = owner;
        this.security = security;
        this.stockData = null;

        // Order matters: loadFonts must set viewMode and metrics, and updateValues must fill the
        // strings, before renderContent measures and draws.
        init();
    }

    /**
     * sdata must be non-null, since the contract is taken from its underlying.
     */
    public QuoteTickerCell(ScrollBannerModel owner, QuoteModel sdata) {
        InstanceMonitor.getInstance().onInstanceCreated(this.getClass());

        this.owner = owner;
        this.stockData = sdata;
        this.security = sdata.getUnderlying();

        init();
    }

    private void init() {
        // Allocated before any render because both render methods mutate size and bounds in place.
        this.size = new Dimension();
        bounds = new Rectangle();

        loadFonts();

        updateValues();

        renderContent();
    }

    @Override
    protected void finalize() throws Throwable {
        // Reports the release to the monitor before the superclass finalizer runs.
        InstanceMonitor.getInstance().onInstanceReleased(this.getClass());
        super.finalize();
    }

    /**
    * Returns the stock data for this quote.
    * @return The stock data
    */
    QuoteModel getStockData() {
        return stockData;
    }

    /**
    * Get the size of this cell
    * @return the size of this cell
    */
    @Override
    public Dimension getSize() {
        return size;
    }

    /**
     * Returns an array of Strings representing the text rows for this cell
     */
    public String[][] getTextRows() {
        // Two rows of one column each. The first row is member names and last price; the second is
        // name, net change and percent. For example, "ABC 10.50" and "Abc Corp + 0.50 5.0% ".
        String[][] strs = new String[2][1];

        strs[0][0] = memberNames + " " + lastPrice;
        strs[1][0] = name + " " + netChange + " " + netChangePercent;

        return strs;
    }

    @Override
    public Image getImage(Component c) {
        // The image is built only on the first call. Later calls return the cached image and
        // ignore the component passed in.
        if (image == null) {
            component = c;
            renderContent();
        }

        return image;
    }

    @Override
    public String toString() {
        return describeSecurity();
    }

    @Override
    public Contract getContract() {
        return security;
    }

    public String describeSecurity() {
        // A cell with no contract describes itself as null, so toString can also return null.
        if (security == null) {
            return null;
        }

        return security.toString();
    }

    /**
     * Fills every display string and number from the quote model. Without a model, the values
     * become "N/A" and NaN; with one, they are read and formatted, and signs are rewritten as "+ "
     * or "- ".
     */
    private void updateValues() {

        // The localized message is wrapped in parentheses before searching, so only the bracketed
        // marker is stripped from the instrument name.
        String nm = security.getInstrument().getName();
        String elecStr = Messages.getMessage("General", "Electronic");
        if (nm != null && nm.contains("(" + elecStr + ")")) {
            nm = nm.replace("(" + elecStr + ")", "");
        }

        // With no model, member names and the display name are still built, but every price field
        // shows "N/A". The method returns early, so none of the model lookups below run.
        if (stockData == null) {
            if (security instanceof FormulaInstrument) {
                memberNames = "";
                ObjectListView membrs = ((FormulaInstrument) security).getOrderedLegs();
                for (int i = 0; i < membrs.size(); i++) {
                    Contract sec = (Contract) membrs.get(i);
                    if (i != 0) {
                        memberNames = memberNames + ", ";
                    }
                    nm = sec.getInstrument().getName();
                    if (nm != null && nm.contains("(" + elecStr + ")")) {
                        nm = nm.replace("(" + elecStr + ")", "");
                    }
                    memberNames = memberNames + nm;
                }

            } else {
                memberNames = nm;
            }
            // NaN makes both renderers treat the change as absent, so no arrow and no up/down
            // color are drawn.
            price = Double.NaN;

            lastPrice = "N/A";
            netChangeValue = Double.NaN;
            netChange = "N/A";
            netChangePercent = "N/A";

            if (security != null) {
                ContractFactory cf = ContractFactory.getInstance();
                // normalize may return null even when canResolve is true; in that case the
                // original contract's name is used.
                if (cf.canResolve(security)) {
                    Contract c = cf.normalize(security);
                    if (c == null) {
                        c = security;
                    }
                    name = c.getName();
                } else {
                    name = security.getName();
                }
            }

            return;
        }

        if (security instanceof FormulaInstrument) {
            memberNames = "";

            // walk the members
            ObjectListView membrs = ((FormulaInstrument) security).getOrderedLegs();
            for (int i = 0; i < membrs.size(); i++) {
                Contract sec = (Contract) membrs.get(i);
                if (i != 0) {
                    memberNames = memberNames + ", ";
                }
                nm = sec.getInstrument().getName();
                if (nm != null && nm.contains("(" + elecStr + ")")) {
                    nm = nm.replace("(" + elecStr + ")", "");
                }
                memberNames = memberNames + nm;
            }
        } else {
            memberNames = nm;
        }

        // While trading, the "ls" value is used, falling back to "ps" when the model says it is
        // not a number. When not trading, "st" is used.
        if (stockData.isTrading()) {
            price = stockData.getValueFor("ls");
            lastPrice = PriceConverter.formatQuotePrice("ls", stockData);
            if (!stockData.isNumber(price)) {
                price = stockData.getValueFor("ps");
                lastPrice = PriceConverter.formatQuotePrice("ps", stockData);
            }
        } else {
            price = stockData.getValueFor("st");
            lastPrice = PriceConverter.formatQuotePrice("st", stockData);
        }

        netChangeValue = stockData.getValueFor("nc");

        boolean negative = false;
        // NaN fails both comparisons, so a missing change is never treated as negative or
        // positive.
        if (!Double.isNaN(netChangeValue) && netChangeValue < 0) {
            negative = true;
        }

        // For a negative change the formatted text's first character is replaced by "- ", so
        // "-0.25" becomes "- 0.25". A positive change gets "+ " in front. Zero is left as
        // formatted.
        netChange = PriceConverter.formatQuotePrice("nc", stockData);
        if (negative) {
            netChange = "- " + netChange.substring(1);
        } else if (!Double.isNaN(netChangeValue) && netChangeValue > 0) {
            netChange = "+ " + netChange;
        }

        // percent change relative to the previous price: nc / (price - nc)
        if (!Double.isNaN(netChangeValue)) {
            // Example: price 105 and change 5 give 100*5/100 = 5.0. Math.round(500)/100f gives
            // 5.0, which becomes "5.0% " and then "+ 5.0% ". The trailing space is part of the
            // text that gets measured.
            netChangePercentValue = 100 * netChangeValue / (price - netChangeValue);

            netChangePercent = String.valueOf(
                    Math.round(100 * netChangePercentValue) / 100f) + "% ";
        } else {
            netChangePercent = "N/A";
        }

        // Example: price 95 and change -5 give -5.0, so "-5.0% " becomes "- 5.0% ".
        if (negative) {
            // String.valueOf of a negative float starts with '-', so substring(1) swaps that minus
            // for "- " without losing a digit. A percent that rounds to zero has no minus to drop.
            netChangePercent = "- " + (netChangePercent.startsWith("-")
                    ? netChangePercent.substring(1) : netChangePercent);
        } else if (!Double.isNaN(netChangeValue) && netChangeValue > 0) {
            netChangePercent = "+ " + netChangePercent;
        }

        // Same name resolution as the no-model branch, run after the values so the name reflects
        // the current contract.
        ContractFactory cf = ContractFactory.getInstance();
        if (cf.canResolve(security)) {
            Contract c = cf.normalize(security);
            if (c == null) {
                c = security;
            }
            name = c.getName();
        } else {
            name = security.getName();
        }
    }

    /** Causes this instance to be redrawn */
    public synchronized void refresh() {
        // Synchronized so two refreshes cannot interleave value updates and drawing. The render
        // methods alone are not synchronized.
        updateValues();
        renderContent();
    }

    private void loadFonts() {
        // Reads fonts and colors from the owner's current theme by their fixed setting names.
        TickerSettings sps = owner.getTheme();

        this.descriptionFont = sps.getFont("Description");
        this.lastPriceFont = sps.getFont("Last Price");
        this.netChangeFont = sps.getFont("Net Change");
        this.netChangePercentFont = sps.getFont("Net Change Percent");
        this.symbolFont = sps.getFont("Symbol");

        // Metrics come from the workspaces frame when it exists. If it does not, the default
        // toolkit supplies them.
        Component c = CVSApplication.getInstance().getWorkspacesFrame();
        // Metrics come from the frame's font rendering context when it exists; the default Toolkit
        // is used otherwise, so metrics are never left unset here.
        if (c != null) {
            this.descriptionMetrics = c.getFontMetrics(descriptionFont);
            this.percentMetrics = c.getFontMetrics(netChangePercentFont);
            this.symbolMetrics = c.getFontMetrics(symbolFont);
        } else {
            Toolkit tk = Toolkit.getDefaultToolkit();
            this.descriptionMetrics = tk.getFontMetrics(descriptionFont);
            this.percentMetrics = tk.getFontMetrics(netChangePercentFont);
            this.symbolMetrics = tk.getFontMetrics(symbolFont);
        }

        this.background = sps.getColor("Background");
        this.foreground = sps.getColor("Foreground");

        this.lowerColor = sps.getColor("Lower Value");
        this.higherColor = sps.getColor("Higher Value");

        // The view mode is read on every style load, so a theme change can switch between the
        // compact and detailed layouts.
        this.viewMode = owner.getTheme().getDataViews();
    }

    /**
    Reload the style for this item.
    **/
    public void reloadStyle() {
        // The render runs before the flag is set, so this render still keeps the larger old size.
        // Only the next render may shrink the cell.
        loadFonts();
        renderContent();

        fontsChanged = true;
    }

    public void setShowSeparator(boolean value) {
        // Re-renders right away so the separator lines appear or disappear in the cached image.
        showSeparator = value;
        renderContent();
    }

    private void renderContent() {
        // viewMode must already be set by loadFonts, so loadFonts has to run before any render.
        if (viewMode.equals("Detailed")) {
            renderDetailed();
        } else {
            renderCompact();
        }
    }

    /**
     * Single row drawn left to right: name, colored last price, net change, percent, then an up or
     * down arrow when the change is non-zero.
     */
    private void renderCompact() {

        final boolean hasNChange = !(Double.isNaN(netChangeValue)) && (netChangeValue != 0);
        final boolean isNegative = hasNChange && (netChangeValue < 0);

        final int typicalArrowWidth = 14;
        final int typicalArrowHeight = 8;

        TextRenderer tr = EmphasisManager.getInstance().getRenderer(this.getContract());
        // A measured width of zero leaves that piece out of both the width sum and the drawing.
        int lastPriceWidth = tr.measureWidth(lastPrice, lastPriceFont, false, getMarkerChar());
        int lastPriceHeight = tr.measureHeight(lastPriceFont);

        int netChangeWidth = tr.measureWidth(netChange, netChangeFont, false, getMarkerChar());
        int netChangeHeight = tr.measureHeight(netChangeFont);

        int symbolWidth = symbolMetrics.stringWidth(name);
        int symbolHeight = symbolMetrics.getHeight();

        int percentWidth = percentMetrics.stringWidth(netChangePercent);
        int percentHeight = percentMetrics.getHeight();

        // Example: symbol 40, percent 30 and gap 10 give 80. Adding a price of 50 gives 140, a net
        // change of 35 gives 185, and the arrow gives 209.
        int prefWidth = symbolWidth + gap + percentWidth;
        if (lastPriceWidth != 0) {
            prefWidth += gap + lastPriceWidth;
        }

        if (netChangeWidth != 0) {
            prefWidth += gap + netChangeWidth;
        }

        if (hasNChange) {
            prefWidth += gap + typicalArrowWidth;
        }

        // Row height is the tallest of all the texts, and never less than the 8-pixel arrow.
        int rowy = Math.max(Math.max(symbolHeight, lastPriceHeight), typicalArrowHeight);
        int rowy2 = Math.max(netChangeHeight, percentHeight);

        rowy = Math.max(rowy, rowy2);

        // Unless fontsChanged is set, the cell never gets smaller, which keeps its footprint in
        // the banner steady while values change.
        if (!fontsChanged) {
            prefWidth = Math.max(prefWidth, size.width);
            rowy = Math.max(rowy, size.height);
        } else {
            fontsChanged = false;
        }

        this.size.setSize(prefWidth, rowy);

        int sx = 0;
        int sy;

        if (component != null) {
            // A fresh image is made on every render once a component exists. Before that, image
            // stays null and the block below draws nothing.
            image = component.createImage(size.width, size.height);
        }

        if (image != null) {
            // Frees the Graphics of the previous image before taking one from the new image.
            if (graphics != null) {
                graphics.dispose();
            }
            graphics = image.getGraphics();

            RenderingHintsCache rhc = RenderingHintsCache.getInstance();
            Graphics2D g2d = (Graphics2D) graphics;
            // The current hints are saved and desktop hints applied for text; the saved hints are
            // put back before the separator is drawn.
            Map rh = rhc.getHints(g2d);
            rhc.setHints(g2d, rhc.getDesktopHints());

            graphics.setColor(background);
            graphics.fillRect(0, 0, size.width, size.height);
            graphics.setColor(foreground);
            graphics.setFont(symbolFont);
            sx = 0;
            // Each text's baseline is the row center plus a third of its font height. For example,
            // height 20 and font height 15 give 10 + 5 = 15.
            sy = size.height / 2 + symbolHeight / 3;
            graphics.drawString(name, sx, sy);

            sx = sx + symbolWidth + gap;

            if (lastPriceWidth != 0) {
                // A falling price is drawn in lowerColor and a rising one in higherColor. A zero
                // or NaN change keeps the foreground color.
                if (!Double.isNaN(netChangeValue) && netChangeValue < 0) {
                    graphics.setColor(lowerColor);
                } else if (!Double.isNaN(netChangeValue) && netChangeValue > 0) {
                    graphics.setColor(higherColor);
                }

                graphics.setFont(lastPriceFont);
                sy = size.height / 2 + lastPriceHeight / 3;
                bounds.x = sx;
                bounds.y = sy;
                bounds.width = lastPriceWidth;
                bounds.height = lastPriceHeight;
                tr.drawText(graphics, bounds, 2,
                        3, graphics.getColor(), getMarkerChar(), lastPrice);

                sx = sx + lastPriceWidth + gap;
                // Resetting to foreground means the net change drawn next uses the foreground
                // color, not the price's up/down color.
                graphics.setColor(foreground);
            }

            if (netChangeWidth != 0) {
                graphics.setFont(netChangeFont);
                sy = size.height / 2 + netChangeHeight / 3;
                int ly = size.height / 2 + netChangeHeight / 3;

                bounds.x = sx;
                bounds.y = ly;
                bounds.width = netChangeWidth;
                bounds.height = netChangeHeight;
                tr.drawText(graphics, bounds, 2,
                        3, graphics.getColor(), getMarkerChar(), netChange);

                sx = sx + netChangeWidth + gap;
            }

            graphics.setFont(netChangePercentFont);
            sy = size.height / 2 + percentHeight / 3;
            int py = size.height / 2 + percentHeight / 3;

            // The percent is drawn with plain drawString in the current color, which is foreground
            // at this point.
            graphics.drawString(netChangePercent, sx, py);
            int[] px = {
                0, 0, 0
            };

            int[] py2 = {
                0, 0, 0
            };

            sx = sx + percentWidth + gap;

            // negative ARROW
            if (hasNChange & isNegative) {
                graphics.setColor(lowerColor);
                px[0] = sx;
                py2[0] = rowy / 2 - typicalArrowHeight / 2;
                px[1] = sx + typicalArrowWidth + 1;
                py2[1] = rowy / 2 - typicalArrowHeight / 2;
                px[2] = sx + typicalArrowWidth / 2;
                py2[2] = rowy / 2 + typicalArrowHeight / 2;
                graphics.fillPolygon(px, py2, 3);

                graphics.setColor(Color.LIGHT_GRAY);
                graphics.drawLine(px[0] + 2, py2[0] + 1, px[2], py2[2] - 2);

            } else if (hasNChange & !isNegative) {
// positive arrow
                graphics.setColor(higherColor);
                px[0] = sx;
                py2[0] = rowy / 2 + typicalArrowHeight / 2;
                px[1] = sx + typicalArrowWidth + 2;
                py2[1] = rowy / 2 + typicalArrowHeight / 2;
                px[2] = sx + typicalArrowWidth / 2 + 1;
                py2[2] = rowy / 2 - typicalArrowHeight / 2;
                graphics.fillPolygon(px, py2, 3);

                graphics.setColor(Color.WHITE);
                graphics.drawLine(px[0] + 4, py2[0] - 2, px[2], py2[2] + 2);
            }

            // Restores the saved hints so the separator and any later drawing use the original
            // settings.
            rhc.setHints(g2d, rh);

            if (showSeparator) {
                // A line two pixels above the bottom of the row, as wide as the preferred content
                // width.
                graphics.setColor(foreground);
                graphics.drawLine(0, rowy - 2, prefWidth, rowy - 2);
            }
        }
    }

    /**
     * Two rows. The top row holds member names, the colored last price and the arrow; the bottom
     * row holds name, net change and percent. The width is the wider of the two rows and the
     * height is their sum.
     */
    private void renderDetailed() {
        final boolean hasNChange = !(Double.isNaN(netChangeValue)) && (netChangeValue != 0);
        final boolean isNegative = hasNChange && (netChangeValue < 0);

        final int typicalArrowWidth = 16;
        final int typicalArrowHeight = 10;

        TextRenderer tr = EmphasisManager.getInstance().getRenderer(this.getContract());
        int lastPriceWidth = tr.measureWidth(lastPrice, lastPriceFont, false, getMarkerChar());
        int lastPriceHeight = tr.measureHeight(lastPriceFont);

        int netChangeWidth = tr.measureWidth(netChange, netChangeFont, false, getMarkerChar());
        int netChangeHeight = tr.measureHeight(netChangeFont);

        int symbolWidth = symbolMetrics.stringWidth(name);
        int symbolHeight = symbolMetrics.getHeight();

        int percentWidth = percentMetrics.stringWidth(netChangePercent);
        int percentHeight = percentMetrics.getHeight();

        int descriptionWidth = descriptionMetrics.stringWidth(memberNames);
        int descriptionHeight = descriptionMetrics.getHeight();

        // Example: description 60, price 50, arrow 16 and gap 10 give 60 + 60 + 26 = 146 for the
        // top row.
        int area1X = descriptionWidth;
        if (lastPriceWidth != 0) {
            area1X += gap + lastPriceWidth;
        }

        if (hasNChange) {
            area1X += gap + typicalArrowWidth;
        }

        int area2X = symbolWidth + gap + percentWidth;
        if (netChangeWidth != 0) {
            area2X += gap + netChangeWidth;
        }

        int prefWidth = Math.max(area1X, area2X);

        // The top row is at least the 10-pixel arrow height tall.
        int area1Y = Math.max(Math.max(descriptionHeight, lastPriceHeight), typicalArrowHeight);
        int area2Y = Math.max(Math.max(symbolHeight, netChangeHeight), percentHeight);

        int prefHeight = area1Y + area2Y;

        // Same rule as the compact layout: the size only grows unless fontsChanged is set.
        if (!fontsChanged) {
            prefWidth = Math.max(prefWidth, size.width);
            prefHeight = Math.max(prefHeight, size.height);
        } else {
            fontsChanged = false;
        }

        this.size.setSize(prefWidth, prefHeight);

        int sx1 = 0;
        int sx2 = 0;

        int sy1;
        int sy2;

        if (component != null) {
            image = component.createImage(size.width, size.height);
        }

        if (image != null) {
            if (graphics != null) {
                graphics.dispose();
            }
            graphics = image.getGraphics();

            graphics.setColor(background);
            graphics.fillRect(0, 0, size.width, size.height);

            graphics.setColor(foreground);
            graphics.setFont(descriptionFont);
            // Example: top row height 20 and description height 14 give (20 + 7) / 2 + 1 = 14 for
            // the baseline.
            sy1 = (area1Y + descriptionHeight / 2) / 2 + 1;

            RenderingHintsCache rhc = RenderingHintsCache.getInstance();
            Graphics2D g2d = (Graphics2D) graphics;
            Map rh = rhc.getHints(g2d);
            rhc.setHints(g2d, rhc.getDesktopHints());
            graphics.drawString(memberNames, sx1, sy1);
            sx1 = sx1 + descriptionWidth + gap;

            Color myColor = null;

            // myColor stays null when the change is zero or NaN, and also when no last price was
            // drawn.
            if (lastPriceWidth != 0) {
                if (!Double.isNaN(netChangeValue) && netChangeValue < 0) {
                    myColor = lowerColor;
                } else if (!Double.isNaN(netChangeValue) && netChangeValue > 0) {
                    myColor = higherColor;
                }

                graphics.setColor(myColor);
                graphics.setFont(lastPriceFont);
                sy2 = (area1Y + lastPriceHeight / 2) / 2 + 1;
                bounds.x = sx1;
                bounds.y = sy2;
                bounds.width = lastPriceWidth;
                bounds.height = lastPriceHeight;
                tr.drawText(graphics, bounds, 2,
                        3, myColor, getMarkerChar(), lastPrice);
                sx1 = sx1 + lastPriceWidth + gap;
            }

            // These starting values are overwritten before fillPolygon is called, and are used
            // only when an arrow is drawn.
            int[] px1 = {
                1, 2, 3
            };
            int[] py1 = {
                4, 5, 6
            };
            // Arrows sit in the top row after the last price and are centered on that row's
            // middle.
            if (hasNChange && isNegative) {
                graphics.setColor(lowerColor);

                px1[0] = sx1;
                py1[0] = area1Y / 2 - typicalArrowHeight / 2;
                px1[1] = sx1 + typicalArrowWidth + 1;
                py1[1] = area1Y / 2 - typicalArrowHeight / 2;
                px1[2] = sx1 + typicalArrowWidth / 2;
                py1[2] = area1Y / 2 + typicalArrowHeight / 2 - 1;
                graphics.fillPolygon(px1, py1, 3);

                graphics.setColor(Color.LIGHT_GRAY);
                graphics.drawLine(px1[0] + 2, py1[0] + 1, px1[2], py1[2] - 2);
            } else if (hasNChange && !isNegative) {
// positive arrow
                graphics.setColor(higherColor);
                px1[0] = sx1;
                py1[0] = area1Y / 2 + typicalArrowHeight / 2;
                px1[1] = sx1 + typicalArrowWidth + 2;
                py1[1] = area1Y / 2 + typicalArrowHeight / 2;
                px1[2] = sx1 + typicalArrowWidth / 2 + 1;
                py1[2] = area1Y / 2 - typicalArrowHeight / 2 + 1;
                graphics.fillPolygon(px1, py1, 3);

                graphics.setColor(Color.WHITE);
                graphics.drawLine(px1[0] + 4, py1[0] - 2, px1[2], py1[2] + 2);
            }

            // When the last price was colored, the symbol on the bottom row reuses that color.
            if (myColor != null) {
                graphics.setColor(myColor);
            }

            graphics.setFont(symbolFont);
            sy1 = area1Y + (area2Y + symbolHeight / 2) / 2 + 1;
            graphics.drawString(name, sx2, sy1);

            sx2 = sx2 + symbolMetrics.stringWidth(name) + gap;

            // The rest of the bottom row is drawn in the foreground color.
            graphics.setColor(foreground);

            if (netChangeWidth != 0) {
                graphics.setFont(netChangeFont);
                sy1 = area1Y + (area2Y + netChangeHeight / 2) / 2 + 1;
                sy2 = area1Y + (area2Y + netChangeHeight / 2) / 2 + 1;
                bounds.x = sx2;
                bounds.y = sy2;
                bounds.width = netChangeWidth;
                bounds.height = netChangeHeight;
                tr.drawText(graphics, bounds, 2,
                        3, graphics.getColor(), getMarkerChar(), netChange);

                sx2 = sx2 + netChangeWidth + gap;
            }
            graphics.setFont(netChangePercentFont);
            sy1 = area1Y + (area2Y + percentHeight / 2) / 2 + 1;
            sy2 = area1Y + (area2Y + percentHeight / 2) / 2 + 1;
            graphics.drawString(netChangePercent, sx2, sy2);
            sx2 = sx2 + percentWidth + gap;

            rhc.setHints(g2d, rh);

            // One line under each row, each as wide as its own row's content rather than the full
            // cell width.
            if (showSeparator) {
                graphics.setColor(foreground);
                graphics.drawLine(0, area1Y - 2, area1X, area1Y - 2);
                graphics.drawLine(0, area1Y + area2Y - 2, area2X, area1Y + area2Y - 2);
            }
        }
    }

    /** don't use this */
    @Override
    public void setX(int newX) {
        // The value is stored as sortOrder and does not move the cell.
        this.sortOrder = newX;
    }

    /** don't use this - your don't know where you are in the scroll banner
     * anyway
     */
    @Override
    public int getX() {
        return sortOrder;
    }

    /**
     * Reloads only fonts and metrics. Colors and view mode are left as they are, and the metrics
     * keep their previous values when there is no workspaces frame.
     */
    public void refreshFonts() {
        TickerSettings sps = owner.getTheme();

        this.descriptionFont = sps.getFont("Description");
        this.lastPriceFont = sps.getFont("Last Price");
        this.netChangeFont = sps.getFont("Net Change");
        this.netChangePercentFont = sps.getFont("Net Change Percent");
        this.symbolFont = sps.getFont("Symbol");

        Component c = CVSApplication.getInstance().getWorkspacesFrame();
        if (c != null) {
            this.descriptionMetrics = c.getFontMetrics(descriptionFont);
            this.percentMetrics = c.getFontMetrics(netChangePercentFont);
            this.symbolMetrics = c.getFontMetrics(symbolFont);

        }

        // As in reloadStyle, the flag is set after this render, so only the next render may shrink
        // the cell.
        renderContent();

        fontsChanged = true;
    }

    private char getMarkerChar() {
        // Uses the quote model's format character, falls back to the contract's price symbol, and
        // uses a space when neither exists.
        char format = ' ';

        if (this.stockData != null) {
            format = stockData.getFormatChar();
        } else if (security != null) {
            format = security.getPriceSymbol();
        }

        return format;
    }
}
