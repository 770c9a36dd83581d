/*
 * Shows a block of quote captions and values on a chart: open (or "first"), high, low, last, net
 * change with percent, time and date, and last trade size, arranged in a three-column grid.
 * setQuote binds a chart source, takes its quote model as the feed, registers a listener and sets
 * captions and pad characters. setTickData fills the values from one price bar, and paintContent
 * draws each row's caption through a child tooltip and its value through a text renderer. When the
 * feed reports a change to "lssz", the last size is refreshed and the owner repaints this area.
 * setBounds places the caption tooltips using the same row order and tick-view skip as
 * paintContent, which reads feed and quote and so expects setQuote to have bound a non-null source
 * first.
 */
package CVS.chart;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.currency.ValueFormatter;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.q.c.timezone.ZoneConverter;
import CVS.quotes.QuoteModel;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;
import javax.swing.SwingConstants;

/**
 * Quote labels (open/high/low/last)
 */
class QuoteLabels extends GridLayout2 {

    /** quote */
    AbstractChart quote;

    /** tick view flag */
    private boolean tickView;

    /** colors */
    private Color textColor, upColor;
    private Color downColor;

    /** labels */
    private FormattedNumber highLabel, lowLabel, openLabel, lastLabel;
    /**
     * Holds the previous settlement and the last price; the sign of its change picks the colour of
     * both the last price and the net change value.
     */
    private ProfitValue netChangeLabel;
    private TimeLabelFormatter timeLabel;
    /**
     * Filled from the feed's "lssz" field by refreshLastSize, not from the displayed price bar.
     */
    private LongValueLabel lastSizeLabel;
    /**
     * Set only by setTickData, and true only when the displayed bar is the newest bar of the
     * chart.
     */
    private boolean showLastSize;

    /** quote model */
    private QuoteModel feed;
    /**
     * At most one listener is registered at a time, because attachFeedListener detaches any
     * previous one first.
     */
    private FeedListener feedListener;

    /** parent */
    private ComponentBounds owner;

    /** rectangle for painting */
    private Rectangle labelBounds;

    /**
     * Constructor
     */
    public QuoteLabels(ComponentBounds owner) {
        // The three columns are caption (0), value (1) and extra (2), which holds last size,
        // percent change and date; with tickView false, updateRowHeight passes 6 rows.
        this.owner = owner;
        tickView = false;
        setColumns(3);
        updateRowHeight();
        // Defaults used until setTheme replaces them with theme colours.
        textColor  = Color.BLACK;
        upColor    = Color.RED;
        downColor  = Color.GREEN;
        // create labels
        highLabel = new FormattedNumber(Messages.getMessage("Properties", "High"));  // NON-NLS
        lowLabel = new FormattedNumber(Messages.getMessage("Properties", "Low"));    // NON-NLS
        openLabel = new FormattedNumber(Messages.getMessage("Properties", "Open"));  // NON-NLS
        lastLabel = new FormattedNumber(Messages.getMessage("OrderEntry", "Last"));  // NON-NLS
        netChangeLabel = new ProfitValue(Messages.getMessage("Charts", "Net Chg"));
        timeLabel = new TimeLabelFormatter(Messages.getMessage("OrderEntry", "Time")); // NON-NLS
        lastSizeLabel = new LongValueLabel(Messages.getMessage("Charts", "Last Size"));
        // highlightable labels
        addChild(new ChartTooltip("label_open", openLabel.getLabel()));
        addChild(new ChartTooltip("label_high", highLabel.getLabel()));
        addChild(new ChartTooltip("label_low", lowLabel.getLabel()));
        addChild(new ChartTooltip("label_close", lastLabel.getLabel()));
        addChild(new ChartTooltip("label_net_change", netChangeLabel.getLabel()));
        addChild(new ChartTooltip("label_time", timeLabel.getLabel()));
        addChild(new ChartTooltip("label_last_size", lastSizeLabel.getLabel()));
        showLastSize = false;
        feed = null;
        feedListener = null;
        // others
        quote = null;
        labelBounds = new Rectangle();
    }

    /**
     * Release
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;     // safety check to avoid double release
        }
        // detachFeedListener needs feed to remove the listener, so it must run before feed is
        // cleared.
        quote = null;
        detachFeedListener();
        feed = null;
        owner = null;
        super.release();
    }

    /**
     * Feed listener management
     */
    private void attachFeedListener() {
        if (feedListener != null) {
            detachFeedListener();
        }
        // With no feed, feedListener stays null and nothing is registered.
        if (feed != null) {
            feedListener = new FeedListener(this);
            feed.addListener(feedListener);
        }
    }
    private void detachFeedListener() {
        // Needs both the model and the listener; the listener reference is cleared only after it
        // has been removed from the model.
        if ((feed != null) && (feedListener != null)) {
            feed.removeListener(feedListener);
            feedListener = null;
        }
    }

    /**
     * Pass tick data to display on labels
     * @param tick         tick to display on labels
     */
    public void setTickData(PriceBar tick) {
        if ((tick != null) && (quote != null)) {
            // The pad character comes from the bound chart on every call, so values set here use
            // the chart's current character rather than the one stored by setQuote.
            char formatChar = quote.restart();
            highLabel.setPadChar(formatChar);
            lowLabel.setPadChar(formatChar);
            openLabel.setPadChar(formatChar);
            lastLabel.setPadChar(formatChar);
            netChangeLabel.setPadChar(formatChar);
            highLabel.setValue(tick.high);
            lowLabel.setValue(tick.low);
            openLabel.setValue(tick.first);
            lastLabel.setValue(tick.last);
            // A perpetual underlying adds the "D" suffix to the last price; this method never
            // removes it.
            if (feed != null && feed.getUnderlying().isPerpetual()) {
                lastLabel.setSuffix("D");
            }
            // Net change is computed from the bar's previous settlement and its last price, which
            // later drive the colour choices in paintContent.
            netChangeLabel.setValues(tick.prevSettlement, tick.last);
            if (quote != null) {
                timeLabel.setTimestamp(quote.getPointTime(tick), tick.status);
            }
            // This is an identity check, so last size shows only when the tick is the very bar
            // object returned by getFirst (the newest bar), not an equal copy.
            if (quote != null && tick == quote.getStartTime().getFirst()) {
                showLastSize = true;
            } else {
                showLastSize = false;
            }
        } else {
            // With no bar or no bound chart, every value label is cleared and last size is hidden,
            // so the panel shows empty values rather than stale ones.
            highLabel.reset();
            lowLabel.reset();
            openLabel.reset();
            lastLabel.reset();
            netChangeLabel.reset();
            timeLabel.reset();
            showLastSize = false;
        }
    }

    /**
     * Sets formatter
     * @param formatter     char mapper
     */
    public void setFormat(CharMapper formatter) {
        // Only the five price labels get the mapper; time and last size keep their own formatting.
        highLabel.setFormatter(formatter);
        lowLabel.setFormatter(formatter);
        openLabel.setFormatter(formatter);
        lastLabel.setFormatter(formatter);
        netChangeLabel.setFormatter(formatter);
    }

    /**
     * Source quote data for labels
     */
    public void setQuote(AbstractChart source) {
        // Every caption value is cleared before binding, so a new source never shows the previous
        // source's numbers.
        quote = source;                     // external quote
        // clear labels
        highLabel.reset();
        lowLabel.reset();
        openLabel.reset();
        lastLabel.reset();
        netChangeLabel.reset();
        timeLabel.reset();
        // set feed listener
        detachFeedListener();
        feed = null;
        if (source == null) {
            return;
        }
        // The source must be a ChartLoader; any other AbstractChart fails this cast.
        ChartLoader me = (ChartLoader) source;
        feed = me.getDataSource();          // our quote model
        attachFeedListener();
        ChartDescriptor chartSpec = me.getChartSpec();
        if (chartSpec == null) {
            // Returning here leaves the feed attached, but tickView, the captions and the pad
            // characters keep their previous values.
            return;                         // no spec for this quote ?
        }
        char formatChar = quote.restart();
        // check for tick view
        tickView = false;
        // Tick view needs both the "tick" code and a resolution of 1; for example "tick" resolving
        // to 5 stays in the normal six-row layout.
        if ((chartSpec.getCode().equals("tick")) && (chartSpec.resolve() == 1)) {
            tickView = true;
        }
        if (tickView) {
            lastLabel.setLabel(Messages.getMessage("Charts", "tick_view"));
        } else {
            lastLabel.setLabel(Messages.getMessage("OrderEntry", "Last"));
        }
        // Must run after tickView is decided so the row count matches the new layout.
        updateRowHeight();
        // intra-day views label the open as "first"
        if ((chartSpec.getCode().equals("tick")) ||
            (chartSpec.getCode().equals("volume")) ||
            (chartSpec.getCode().equals("pchange")) ||
            (chartSpec.getCode().equals("prange")) ||
            (chartSpec.getCode().equals("intraday"))) {
            // These five codes label the open as the first value of the period; every other code
            // keeps "Open".
            openLabel.setLabel(Messages.getMessage("TableHeaders", "id_first"));
        } else {
            openLabel.setLabel(Messages.getMessage("Properties", "Open"));
        }
        // set padding char
        highLabel.setPadChar(formatChar);
        lowLabel.setPadChar(formatChar);
        openLabel.setPadChar(formatChar);
        lastLabel.setPadChar(formatChar);
        netChangeLabel.setPadChar(formatChar);

        // Captions changed above reach the tooltips only here, and last size is read at once
        // instead of waiting for the next "lssz" update.
        refreshLabels();
        refreshLastSize();
    }

    /**
     * Refresh labels
     */
    private void refreshLabels() {
        // get tooltips
        ChartTooltip openLabel = findChild("label_open");
        if (openLabel != null) {
            openLabel.setText(this.openLabel.getLabel());
        }
        ChartTooltip closeLabel = findChild("label_close");
        if (closeLabel != null) {
            closeLabel.setText(lastLabel.getLabel());
        }
    }

    /**
     * Updates layout for view type
     */
    private void updateRowHeight() {
        // tick view hides the open/high/low rows
        setScrollOffset(tickView ? 3 : 6);
    }

    /**
     * Paints quote labels
     * @param g        graphics to paint on
     * @param mode     interaction mode
     */
    @Override
    public void paintContent(Graphics g, InteractionMode mode) {
        // set rendering hints for crisp text
        RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
        Graphics2D g2 = (Graphics2D) g;
        Map hints = hintsCache.getHints(g2);
        hintsCache.setHints(g2, hintsCache.getDesktopHints());
        // Selection mode draws captions and open/high/low values in FOREGROUND instead of the
        // theme text colour.
        if (mode == InteractionMode.SELECTION) {
            g2.setColor(ChartColors.FOREGROUND);
        } else {
            g2.setColor(textColor);
        }
        Rectangle r = getBounds();
        Contract instrument = feed.getUnderlying();
        // The text renderer is chosen per instrument of the bound feed.
        TextRenderer textRenderer = EmphasisManager.getInstance().getRenderer(instrument);
        // left rect
        labelBounds.x = r.x + pageOffset(1);    // 2nd column
        labelBounds.width = getBounds().width;
        labelBounds.height = textRenderer.measureHeight(getBoldFont());
        // first column
        int cnt = 0;
        // cnt is the row index; in tick view the last price lands in row 0 instead of row 3.
        if (!tickView) {
            ChartTooltip openLabel = findChild("label_open");
            openLabel.setBaseFont(getFont());
            openLabel.drawText(g2, mode);
            g2.setFont(getBoldFont());
            labelBounds.y = r.y + rowEnd(cnt);
            textRenderer.drawTextInFont(g2, labelBounds, getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, g2.getColor(),
                    this.openLabel.getPadChar(), this.openLabel.getText(), true);
            cnt++;
            ChartTooltip highLabel = findChild("label_high");
            highLabel.setBaseFont(getFont());
            highLabel.drawText(g2, mode);
            g2.setFont(getBoldFont());
            labelBounds.y = r.y + rowEnd(cnt);
            textRenderer.drawTextInFont(g2, labelBounds, getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, g2.getColor(),
                    this.highLabel.getPadChar(), this.highLabel.getText(), true);
            cnt++;
            ChartTooltip lowLabel = findChild("label_low");
            lowLabel.setBaseFont(getFont());
            lowLabel.drawText(g2, mode);
            g2.setFont(getBoldFont());
            labelBounds.y = r.y + rowEnd(cnt);
            textRenderer.drawTextInFont(g2, labelBounds, getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, g2.getColor(),
                    this.lowLabel.getPadChar(), this.lowLabel.getText(), true);
            cnt++;
        }
        // choose color for last price
        Color close = textColor;
        if (netChangeLabel.getChange() > 0D) {
            close = upColor;
        } else if (netChangeLabel.getChange() < 0D) {
            close = downColor;
        }

        ChartTooltip closeLabel = findChild("label_close");
        closeLabel.setBaseFont(getFont());
        closeLabel.drawText(g2, mode);

        // Selection mode draws values in BACKGROUND, in contrast to the FOREGROUND captions.
        if (mode == InteractionMode.SELECTION) {
            g2.setColor(ChartColors.BACKGROUND);
        } else {
            g2.setColor(close);
        }
        g2.setFont(getBoldFont());
        labelBounds.y = r.y + rowEnd(cnt);
        textRenderer.drawTextInFont(g2, labelBounds, getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, g2.getColor(),
                this.lastLabel.getPadChar(), this.lastLabel.getText(), true);
        if (mode == InteractionMode.SELECTION) {
            g2.setColor(ChartColors.BACKGROUND);
        } else {
            g2.setColor(this.textColor);
        }
        // Last size shares the last price's row but sits in column 2 and is drawn in textColor.
        if (showLastSize) {
            g2.drawString(lastSizeLabel.getText(), r.x + pageOffset(2), r.y + rowEnd(cnt));
        }
        cnt++;

        ChartTooltip netChangeLabel = findChild("label_net_change");
        netChangeLabel.setBaseFont(getFont());
        netChangeLabel.drawText(g2, mode);

        if (mode == InteractionMode.SELECTION) {
            g2.setColor(ChartColors.BACKGROUND);
        } else {
            g2.setColor(close);
        }
        g2.setFont(getBoldFont());
        labelBounds.y = r.y + rowEnd(cnt);
        textRenderer.drawTextInFont(g2, labelBounds, getBoldFont(), SwingConstants.LEFT, SwingConstants.BOTTOM, g2.getColor(),
                this.netChangeLabel.getPadChar(), this.netChangeLabel.getFormattedChange(), true);
        // The percent change is coloured by its own sign, independently of the net change colour.
        Color percent = textColor;
        if (this.netChangeLabel.getChangePercent() > 0D) {
            percent = upColor;
        } else if (this.netChangeLabel.getChangePercent() < 0D) {
            percent = downColor;
        }
        if (mode == InteractionMode.SELECTION) {
            g2.setColor(ChartColors.BACKGROUND);
        } else {
            g2.setColor(percent);
        }
        // Percent sits in column 2 of the net change row.
        g2.drawString(this.netChangeLabel.getFormattedPercent(), r.x + pageOffset(2), r.y + rowEnd(cnt));
        cnt++;
        if (mode == InteractionMode.SELECTION) {
            g2.setColor(ChartColors.BACKGROUND);
        } else {
            g2.setColor(textColor);
        }
        
        // The time goes in column 1 and the date for the chart's instrument in column 2 of the
        // final row.
        ChartTooltip timeLabel = findChild("label_time");
        timeLabel.setBaseFont(getFont());
        timeLabel.drawText(g2, mode);
        g2.drawString(this.timeLabel.getTimeText(), r.x + pageOffset(1), r.y + rowEnd(cnt));
        g2.drawString(this.timeLabel.updateDateText(quote.getInstrument()), r.x + pageOffset(2), r.y + rowEnd(cnt));
        cnt++;
        // restore hints
        hintsCache.setHints(g2, hints);
    }

    /********************************************************************/
    /** feed notifications **********************************************/
    /********************************************************************/

    /**
     * Quote model notifications
     * @param changes    changed field ids
     */
    void onFeedUpdate(ObjectListView changes) {
        // changes lists the ids of changed fields; only "lssz" triggers work, and any Throwable is
        // reported instead of being passed back to the caller.
        try {
            if (changes.indexOf("lssz") >= 0) {
                refreshLastSize();  // refresh value
                // Only this component's own bounds are repainted on the owner, not the whole
                // owner.
                Rectangle r = getBounds();
                // Repaints this component's area on the owner after the last size value
                // changes.
                owner.repaint(r.x, r.y, r.width, r.height);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "update");
        }
    }
    /**
     * Refresh last transaction size
     */
    private void refreshLastSize() {
        // With no feed bound, last size shows 0.
        long lastSize = 0;
        if (feed != null) {
            lastSize = feed.getRoundedLong("lssz");
        }
        lastSizeLabel.setValue(lastSize);

    }

    /********************************************************************/
    /** themes **********************************************************/
    /********************************************************************/

    /**
     * Sets tooltip theme
     * @param theme      theme to set
     */
    @Override
    public void setTheme(ChartSettings2 theme) {
        // Colours come from the theme's drawing settings and replace the constructor defaults.
        super.setTheme(theme);
        ChartSettings3 settings = theme.getDrawing();
        textColor = settings.getColor("Information");
        upColor = settings.getColor("HighValue");
        downColor = settings.getColor("LowValue");
        // avoid colors equal to the box background
        Color bg = settings.getColor("BoxBg");
        // A colour equal to the box background would be invisible, so each of the three colours is
        // adjusted separately when it matches.
        if (bg.equals(textColor)) {
            textColor = ColorUtil.chooseAdjustedColor(textColor);
        }
        if (bg.equals(upColor)) {
            upColor = ColorUtil.chooseAdjustedColor(upColor);
        }
        if (bg.equals(downColor)) {
            downColor = ColorUtil.chooseAdjustedColor(downColor);
        }
    }

    /********************************************************************/
    /** geometry ********************************************************/
    /********************************************************************/

    /**
     * Sets component bounds
     * @param x        x-coordinate
     * @param y        y-coordinate
     * @param w        width
     * @param h        height
     */
    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // cur counts rows in column 0 in the same order paintContent draws them; for example in
        // tick view label_close sits at y, net change at y + rowHeight and time at y + 2 *
        // rowHeight, while normally label_close starts at y + 3 * rowHeight.
        int cur = 0;
        if (!tickView) {
            findChild("label_open").setBounds(x + pageOffset(0), y, getLeadingSpace(), getRowHeight());
            cur++;
            findChild("label_high").setBounds(x + pageOffset(0), y + (getRowHeight() * cur), getLeadingSpace(), getRowHeight());
            cur++;
            findChild("label_low").setBounds(x + pageOffset(0), y + (getRowHeight() * cur), getLeadingSpace(), getRowHeight());
            cur++;
        }
        findChild("label_close").setBounds(x + pageOffset(0), y + (getRowHeight() * cur), getLeadingSpace(), getRowHeight());
        cur++;
        findChild("label_net_change").setBounds(x + pageOffset(0), y + (getRowHeight() * cur), getLeadingSpace(), getRowHeight());
        cur++;
        findChild("label_time").setBounds(x + pageOffset(0), y + (getRowHeight() * cur), getLeadingSpace(), getRowHeight());
        cur++;
    }

    /********************************************************************/
    /** resources *******************************************************/
    /********************************************************************/

    /**
     * Sets number formatting
     * @param formatter number formatter
     */
    @Override
    public void setRenderer(ValueFormatter formatter) {
        // The four price labels get the formatter as their number format; net change takes it
        // through its own custom formatter setter.
        super.setRenderer(formatter);
        openLabel.setNumberFormat(formatter);
        lastLabel.setNumberFormat(formatter);
        highLabel.setNumberFormat(formatter);
        lowLabel.setNumberFormat(formatter);
        netChangeLabel.setCustomFormatter(formatter);
    }

    /********************************************************************/
    /** timezone support ************************************************/
    /********************************************************************/

    public void setTimeZone(ZoneConverter labelProvider) {
        // Only the time label uses the zone converter; the price labels are unaffected.
        timeLabel.setLabelProvider(labelProvider);
    }

}
