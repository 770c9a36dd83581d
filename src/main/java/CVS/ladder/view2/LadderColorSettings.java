/*
 * Caches the ladder's fonts, colours and on/off flags read from the ladder preferences, so styling
 * each cell does not read the preferences again. The cache is rebuilt lazily: invalidate clears
 * the built flag, and the next refresh reads every value again and sets it. Being registered as a
 * settings listener, any load of preferences or of one field invalidates the cache. While dimmed
 * is set, colours read through colorFor are blended toward pink. The public fields are read
 * directly by the styler and hold current values only after refresh has run.
 */
package CVS.ladder.view2;

import CVS.AppVersion;
import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.SettingsListener;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;

class LadderColorSettings
    extends LifecycleObject
    implements SettingsListener {

    public boolean fillGaps;
    public boolean dimmed;
    public Font font;
    public Font boldFont;

    public Color lastBidBg;
    public Color lastBidFg;
    public Color lastAskBg;
    public Color lastAskFg;
    public Color lastBg;
    public Color lastFg;
    public Color highBg;
    public Color highFg;
    public Color lowBg;
    public Color lowFg;
    public Color oddStepBg;
    public Color oddStepFg;
    public Color evenStepBg;
    public Color evenStepFg;
    public Color oddRowBg;
    public Color oddRowFg;
    public Color evenRowBg;
    public Color evenRowFg;
    public Color bidSizeBg;
    public Color bidSizeFg;
    public Color bestBidBg;
    public Color bestBidFg;
    public Color askSizeBg;
    public Color askSizeFg;
    public Color bestAskBg;
    public Color bestAskFg;

    public boolean useBestBid;
    public boolean useBestAsk;
    public boolean showInsideMarket;
    public boolean showOffsetToMargin;
    /**
     * refresh never assigns these two colours, so they keep these initial values.
     */
    public Color insideMarketColor = java.awt.Color.YELLOW;
    public Color offsetColor = new Color(232, 232, 232);
    public boolean markCombinedSizes;
    public boolean showTradingRange;
    public Color tradingRangeFg;
    public Color outsideRangeBg;

    public Color insideRangeBg;

    public boolean colorBidsAsks;
    public boolean highlightPl;
    public Color plBg;
    public Color plFg;

    private LadderPreferences settings;
    /**
     * False until refresh has read all values; invalidate sets it back to false.
     */
    private boolean built;

    public LadderColorSettings(LadderCellStyler styler, LadderPreferences settings) {
        this.settings = settings;
        // Registration here is paired with removeListener in release, which must run to stop
        // further callbacks.
        this.settings.addListener(this);
    }

    @Override
    public void release() {
        if (isReleased()) return;
        settings.removeListener(this);
        settings = null;
        super.release();
    }

    public void invalidate() {
        built = false;
    }

    public void refresh() {
        // Once released the fields are left as they are and nothing is read.
        if (built || isReleased()) {
            return;
        }
        // Without preferences the current values are kept and marked built, so later calls return
        // at once.
        if (settings == null) {
            built = true;
            return;
        }

        fillGaps = settings.getBoolean("Fill gaps in Bid/Ask");
        // Inside market and offset highlighting can only be switched on when
        // AppVersion.isDevelOrTest is true; elsewhere they stay false.
        showInsideMarket = AppVersion.isDevelOrTest()
                && settings.getBoolean("Show Inside Market");
        showOffsetToMargin = AppVersion.isDevelOrTest()
                && settings.getBoolean("Show Offset To Margin");

        FontSettings sfont = settings.getTableHolder();
        int fontSize = FontUtils.getEffectiveSize(sfont);

        // The font object is kept unless it is missing or FontUtils reports it differs from the
        // font settings.
        if (font == null) {
            font = FontUtils.getEffectiveFont(sfont);
        } else if (FontUtils.isFontModified(sfont, font)) {
            font = FontUtils.getEffectiveFont(sfont);
        }

        // The bold font is derived again when its size or family no longer matches, e.g. a bold
        // font of 12.0 with an effective size of 14 is derived again at 14.
        if (boldFont == null) {
            boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        } else if (Float.compare(boldFont.getSize2D(), fontSize) != 0
                || !boldFont.getFamily().equals(sfont.getFamily())) {
            // if size or family changed derive from font
            boldFont = FontFactory.deriveFontBySizeAndStyle(font, fontSize, FontStyle.STYLE_BOLD);
        }

        lastBidBg = colorFor("last price cell bg color bid");
        lastBidFg = colorFor("last price cell fg color bid");
        lastAskBg = colorFor("last price cell bg color ask");
        lastAskFg = colorFor("last price cell fg color ask");
        lastBg = colorFor("last price cell bg color");
        lastFg = colorFor("last price cell fg color");
        highBg = colorFor("high price cell bg color");
        highFg = colorFor("high price cell fg color");
        lowBg = colorFor("low price cell bg color");
        lowFg = colorFor("low price cell fg color");
        oddStepBg = colorFor("odd ladder step bg color");
        oddStepFg = colorFor("odd ladder step fg color");
        evenStepBg = colorFor("even ladder step bg color");
        evenStepFg = colorFor("even ladder step fg color");
        oddRowBg = colorFor("odd row bg color");
        oddRowFg = colorFor("odd row fg color");
        evenRowBg = colorFor("even row bg color");
        evenRowFg = colorFor("even row fg color");
        bidSizeBg = colorFor("bid size bg color");
        bidSizeFg = colorFor("bid size fg color");
        askSizeBg = colorFor("ask size bg color");
        askSizeFg = colorFor("ask size fg color");

        useBestBid = settings.getBoolean("use best bid colors");
        // With best bid colours off, the best bid fields hold the plain bid size colours, so the
        // best bid cell looks like the other bid cells; the ask fields follow the same rule.
        bestBidBg = colorFor(useBestBid ? "best bid bg color" : "bid size bg color");
        bestBidFg = colorFor(useBestBid ? "best bid fg color" : "bid size fg color");
        useBestAsk = settings.getBoolean("use best ask colors");
        bestAskBg = colorFor(useBestAsk ? "best ask bg color" : "ask size bg color");
        bestAskFg = colorFor(useBestAsk ? "best ask fg color" : "ask size fg color");
        markCombinedSizes = settings.getBoolean("Mark Combined Sizes");
        showTradingRange = settings.getBoolean("show trading rage");
        tradingRangeFg = colorFor("trading range fg color");
        outsideRangeBg = colorFor("outside range bg color");
        insideRangeBg = colorFor("inside range bg color");

        colorBidsAsks = settings.getBoolean("Color Bids Asks Column");
        highlightPl = settings.isPlHighlightEnabled();

        // Read without colorFor, so these colours are never dimmed.
        plBg = settings.getColor("pl_highlight_bg_color");
        plFg = settings.getColor("pl_highlight_fg_color");

        built = true;
    }

    private Color colorFor(String property) {
        Color lightColor = settings.getColor(property);
        // Blends with Color.PINK at weight 0.7 only while dimmed; otherwise the preference colour
        // is returned unchanged.
        if (dimmed) {
            lightColor = ColorUtil.blend(lightColor, Color.PINK, 0.7);
        }
        return lightColor;
    }

    @Override
    public void onLoad(MarketDepthPreferences preferences) {
        // Only marks the cache stale; the values are read again on the next refresh.
        invalidate();
    }

    @Override
    public void onLoadField(MarketDepthPreferences preferences, String property) {
        invalidate();
    }

    public void setFont(Font font) {
        this.font = font;
        // A later refresh may replace both fonts if FontUtils finds this font differs from the
        // font settings.
        boldFont = FontFactory.deriveFontByStyle(this.font, FontStyle.STYLE_BOLD);
    }

    public Font getFont() {
        return font;
    }

}
