/*
 * Draws the main price pane of a chart: the primary series given to setSeries, overlay series held
 * by the shared chart model, and the indicators held by the DrawGroup superclass, topped by an
 * info bar of name, date, time and price text and flanked by price labels on both side scales.
 * Ranges come from computeItemRange and copyItemRange, which merge the series extremes, indicator
 * ranges, overlay scale and enabled markers, then widen the span with padRange. Painting enters
 * through paintGroup or paint, which hold the private lock, and reaches paintItems for plots and
 * paintValues for text and side labels. setSeries, computeItemRange and refreshAxis take the same
 * lock, so the series and axis setup cannot change part way through a paint. The mouse handlers
 * read the OverlayRegistry, whose per-name text bounds paintInfoText records as it draws each
 * series name.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.ComponentsV2.font.FontUtils;
import CVS.IconLoader;
import CVS.Language;
import CVS.ProductConfig;
import CVS.chart.currency.CurrencyProvider;
import CVS.chart.currency.ValueFormatter;
import app.chart.labels.PriceKey;
import app.chart.labels.PriceLineController;
import CVS.chart.renderer.PointFigureColumn;
import app.chart.side.Side;
import CVS.q.c.timezone.TimeZoneListener;
import CVS.q.c.timezone.ZoneProvider;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.contract.QuoteFormatter;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.util.CalendarClock;
import CVS.util.ColorUtil;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.QuoteStatus;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Listens for property changes on the current overlay settings and for time zone changes; the
 * first zone provider it receives is used to shift every displayed bar time.
 */
class ChartPanel extends DrawGroup implements PropertyListener, TimeZoneListener {
    /**
     * Wraps this panel for the ChartScaleMapper built in the constructor; release sets it to null
     * after releasing the mapper.
     */
    private ChartContextAdapter interaction;

    /**
     * Tooltip painter for the quote status icon: it is filled and painted under the icon only
     * while its layout flag is set, and acceptsMouseMove sets that flag from hitBounds.
     */
    private SeriesLabel iconPainter;

    /**
     * Side-scale labels gathered during one paintPriceLabels call, kept in ascending value order
     * by addSorted; created on first use and cleared at the start of every call, so labels never
     * carry over from one paint to the next.
     */
    private Vector pendingLabels;

    /**
     * Reuses PriceLabel objects across paints: one per indicator component, plus a default label
     * for the primary last price and a secondary one for the overlay last price.
     */
    private RenderCache labelCache;

    /**
     * Holds the plain and bold info bar fonts and a list of text entries with bounds that
     * paintInfoText refills on each paint to mirror what it draws.
     */
    private FontSet textPainter;

    /**
     * Primary series; while null, paintItems draws nothing, the info bar is skipped and no side
     * labels are produced.
     */
    AbstractChart series;

    /**
     * Colour for rising open and change values; green until loadStyle reads the "HighValue"
     * setting.
     */
    private Color highColor;

    /**
     * Colour for falling open and change values; red until loadStyle reads the "LowValue" setting.
     */
    private Color lowColor;

    /**
     * True while the series is a StaticChart; the high, low and open entries and the signed change
     * text are then left out.
     */
    private boolean isAuxiliary;

    /**
     * True while the series is a ChartDataSeries; the close label then reads "Rev" rather than
     * "T", and open and change text are not coloured by direction.
     */
    private boolean isQuoteBased;

    /**
     * When false, paintInfoText returns at once, so neither series names nor bar values are drawn
     * and no name bounds are recorded.
     */
    private boolean showInfoBar;

    /**
     * When false, the series name is cut after the first '~' in the detailed info bar; a name
     * without '~' stays whole because indexOf gives -1.
     */
    private boolean showContract;

    private boolean showOpenPrice;

    private boolean showHighLowPrices;

    private boolean showValues;

    /**
     * The date is shown only when this or showCalendarDay is set and showValues is also set; this
     * flag alone also switches on the trading-day correction in formatDate.
     */
    private boolean showTradingDay;

    private boolean showCalendarDay;

    private boolean showTime;

    private boolean showClosePrice;

    private boolean showQuotedInstrument;

    private boolean useShortNames;

    /**
     * Toggleable items added through addMarker; during range computation each enabled one is
     * updated and its min and max can widen the price range.
     */
    private ObjectList markers;

    /**
     * Enables the per-component side labels of SideValueIndicator indicators on the scales.
     */
    private boolean showIndicatorSideValues;

    /**
     * Enables the label for the primary series last price on the left scale, the only label that
     * can carry countdown text.
     */
    private boolean showChartSideValue;

    /**
     * Guards the series field and axis setup against concurrent painting; paint, paintGroup,
     * computeItemRange, setSeries and refreshAxis all synchronise on it.
     */
    private Object lock;

    /**
     * Overlay model shared with the chart: overlay lists, the current overlay and its scale
     * settings are all read through it.
     */
    private ChartHost2 chartModel2;

    /**
     * Maps the primary series unit character before values are formatted and serves as the label
     * formatter for the left axis and, in some layouts, the right axis.
     */
    private CharMapper symbolMap;

    /**
     * Set by copyItemRange: false when overlays drive the range, true when the right axis does;
     * computeItemRange merges the overlay scale only while it is true.
     */
    private boolean fitToData;

    /** A study area under the price pane: it shows its indicators on their own range, as a draw group does. */
    boolean study;

    /**
     * Screen area from the pane's left edge to the right edge of the quote status icon; a mouse
     * move inside it turns the icon tooltip on.
     */
    private Rectangle hitBounds;

    /**
     * Receives the bar layout on each paintGroup call; getViewport and getScaleMapper both return
     * it.
     */
    private ChartScaleMapper viewport;

    /**
     * Records the bounds of each drawn series name, keyed by overlay name, and tracks which of
     * them the mouse is over; hover, drag, popup and click handling all check it.
     */
    private OverlayRegistry selectionState;

    /**
     * Stays null until onStateChanged supplies a provider; while null, bar times are shown without
     * conversion.
     */
    private ZoneProvider timeAdjuster;

    public ChartPanel(ChartSurface surface, FontSizeController fontSizer,
                      ChartSettings2 settings, ChartHost2 model,
                      CharMapper symbols) {
        // The superclass gets the surface and model first; the fields below depend on fonts and
        // settings it has already set up.
        super(surface, fontSizer, settings, model);
        chartModel2 = model;
        series = null;
        this.zoom = 1;
        this.highColor = Color.GREEN;
        this.lowColor = Color.RED;
        this.isAuxiliary = false;
        this.isQuoteBased = false;
        this.showInfoBar = true;
        this.showContract = true;
        this.showOpenPrice = false;
        this.showHighLowPrices = true;
        this.showTradingDay = true;
        this.showCalendarDay = false;
        this.showValues = false;
        this.showClosePrice = true;
        this.showTime = true;
        this.useShortNames = false;
        // Built from the superclass plain and bold fonts; updateFonts, setFontSize and setBaseFont
        // may replace them later.
        this.textPainter = new FontSet(this, plainFont, boldFont);
        this.labelCache = new RenderCache(this);
        this.markers = new ObjectList(1);

        // Margins are recomputed here because computeTopMargin and computeBottomMargin are
        // overridden by this class.
        updateMargins();
        lock = new Object();
        this.symbolMap = symbols;
        this.fitToData = true;
        // The tooltip painter takes its styling from the template's tooltip settings.
        this.iconPainter = new SeriesLabel(this, settings.getTooltipSettings());
        this.hitBounds = new Rectangle();
        this.selectionState = new OverlayRegistry();

        this.interaction = new ChartContextAdapter(this);
        this.viewport = new ChartScaleMapper(interaction);
        // The countdown becomes the display listener that paintPriceLabels asks for countdown text
        // next to the primary side label.
        setDisplayListener(new BarCloseCountdown(surface));
    }

    @Override
    public void release() {
        // A second call returns here, so each held object is released once; the superclass is
        // released last, after the members it may still reference.
        if (isReleased2())
            return;

        viewport.release();
        this.interaction = null;

        this.markers.release();

        this.labelCache.release();

        this.textPainter.clearEntries();
        this.series = null;

        this.iconPainter.release();
        this.selectionState.release();
        super.release();
    }

    @Override
    protected int computeTopMargin() {
        // Adds 20 pixels when values are visible to the border width; with values shown and a
        // border of 2 the margin is 22, otherwise just the border.
        return (isValuesVisible() ? 20 : 0) + ChartOptions.getBorderWidth();
    }

    @Override
    protected int computeBottomMargin() {
        return ChartOptions.getPaddingSize();
    }

    @Override
    public boolean isEmpty() {
        // Never reports empty, even before a series or any indicator has been set.
        return false;
    }

    @Override
    protected void computeItemRange(RangeLimits range) {
        // Holding the lock keeps setSeries from swapping the series while the range is built.
        synchronized (lock) {
            // A study area takes the superclass range of its own indicators and ignores the
            // series, overlays and markers.
            if (study) {
                super.computeItemRange(range);
                return;
            }
            AbstractChart chart = this.series;
            // Starts from the indicator range; with no qualifying indicators it stays at +infinity
            // and -infinity, so the series extremes below replace both ends.
            computeDataRange(range);

            // Without a series only the indicator range is kept, with no overlay merge, marker
            // merge or padding.
            if (chart == null) {
                return;
            }
            double low = chart.getMinValue();
            double high = chart.getMaxValue();

            try {
                // Point-and-figure data: columns are counted by box size and stacked by column
                // width plus gap. With low 100, high 110, box 1, width 8, gap 2 and height 300, 10
                // columns use 100 pixels, so high becomes 100 + 300 * 1 / 10 = 130 to fill the
                // height.
                if (chart instanceof ChartDataSeries) {
                    double interval
                        = ((ChartDataSeries)chart).getSource().getBoxSize();
                    int columnWidth
                        = ((PointFigureColumn)chart.getDataView())
                            .getColumnWidth();
                    int gap
                        = ((PointFigureColumn)chart.getDataView()).getGap();

                    int height = getBounds().height;
                    int columns = (int)Math.round((high - low) / interval);
                    // Stretch the high value so that the columns fill
                    // the available height.  If they already do,
                    // do nothing.
                    if (columns * (columnWidth + gap) < height) {
                        high = low + height * interval / (columnWidth + gap);
                    }
                }
            } catch (Throwable thr) {
                // Default high value will be used
            }

            // The series extremes only widen the range, never narrow what the indicators required.
            if(low < range.min) {
                range.min = low;
            }

            if(high > range.max) {
                range.max = high;
            }
            // The overlay scale is merged only while fitToData is set; d1 and d2 stay NaN, and so
            // are ignored, unless the secondary manual limits are enabled.
            if (chartModel2.hasOverlays() && fitToData) {
                Double d1 = Double.NaN;
                Double d2 = Double.NaN;
                // The secondary manual limits are enabled, so the overlay model's scale is used,
                // with NaN and infinite ends ignored.
                if (getAdjustRightText().isEnabled()) {
                    d1 = chartModel2.getMinScale();
                    d2 = chartModel2.getMaxScale();
                }
                if (!Double.isNaN(d1.doubleValue())
                    && !Double.isInfinite(d1.doubleValue())) {
                    range.min = Math.min(range.min, d1.doubleValue());
                }
                if (!Double.isNaN(d2.doubleValue())
                    && !Double.isInfinite(d2.doubleValue())) {
                    range.max = Math.max(range.max, d2.doubleValue());
                }
            }

            // Markers are updated before their extremes are read, so the merge below sees values
            // for the current data.
            notifyMarkers();

            double minMarker = minMarkerValue();
            double maxMarker = maxMarkerValue();

            // Marker extremes widen the range only when both exist and min is strictly below max;
            // a single-value marker set is ignored.
            if (!Double.isNaN(minMarker) && !Double.isNaN(maxMarker)
                && Double.compare(minMarker, maxMarker) < 0) {
                range.min = Math.min(range.min, minMarker);
                range.max = Math.max(range.max, maxMarker);
            }

            // Padding is applied last, in the series tick size, so it covers every merged source.
            padRange(range, chart.getTickSize());
        }
    }

    @Override
    protected void copyItemRange(RangeLimits range) {
        // With overlays the overlay settings fix the range and fitToData is cleared; with neither
        // overlays nor a visible right axis the range is left unchanged.
        if (chartModel2.hasOverlays() ) {
            fitToData = false;
            if (chartModel2.getCurrentPlotSettings() != null) {
                OverlayDataSource overlay = chartModel2
                    .getCurrentPlotSettings();
                range.min = overlay.getHighestValue();
                range.max = overlay.getLowestValue();
                padRange(range, overlay.getYearDelta());
            }
        } else if (getAdjustLeftText()) {
            fitToData = true;
            if (items.size() == 0) {
                computeItemRange(range);
            } else if (((ManualRange)getSecondaryLimits()).isEnabled()) {
                computeItemRange(range);
            } else {
                AbstractIndicator first = firstVisibleItem();

                if (first == null) {
                    computeItemRange(range);
                } else {
                    range.min = first.getMinValue();
                    range.max = first.getMaxValue();
                }
            }
        }
    }

    @Override
    void onLayoutUpdate() {
        if (chartModel2.hasOverlays()) {
            chartModel2.applyScaling();
        }
    }

    /**
     * Pads the range of values that will be shown on a scale so that
     * it spans at least ten unit steps.  Extra padding is distributed
     * equally on both ends.  The range values are updated in place.
     *
     * @param range a pair of values which represent the minimum and
     * maximum respectively of a range which will be shown on a scale
     * and later passed to this method to adjust
     * @param step a value of the incremental steps displayed along a
     * scale used to divide the range into sub-units
     */
    private void padRange(RangeLimits range, double step) {
        // Ten steps is the least span the scale may show.
        int steps = 10;

        // A NaN or infinite step, or a span already of ten steps or more, leaves the range
        // untouched.
        if (!Double.isNaN(step) && !Double.isInfinite(step) &&
            Double.compare(range.max - range.min, steps * step) < 0) {
            // The shortfall is rounded to whole steps. With min 100, max 104 and step 1, extra =
            // round(6) = 6, giving 97 to 107; with step 0.5 and a span of 3.2, extra = round(3.6)
            // * 0.5 = 2.
            double extra = Math.round((steps * step
                                       - (range.max - range.min)) / step)
                * step;
            // Half goes below; max takes extra minus that half, so any odd remainder from halving
            // goes above.
            range.min -= extra / 2;
            range.max += extra - extra / 2;
        }
    }

    @Override
    public void paintGroup(Graphics graphics,
                           InteractionMode mode, int x, int y, int width,
                           Object data, PaintFlags receiver) {
        // The bar layout is handed over before the lock is taken, so a reader of the viewport is
        // not held up by an ongoing paint.
        viewport.setBarLayout(x, y, width);
        synchronized (lock) {
            super.paintGroup(graphics, mode, x, y, width, data, receiver);
        }
    }

    @Override
    public void paint(Graphics graphics,
                      InteractionMode mode, Divider divider) {
        synchronized(lock){
            super.paint(graphics, mode, divider);
        }
    }

    private void paintOverlays(Graphics graphics, InteractionMode mode,
                               Rectangle rectangle, int first, int second,
                               int offset, PaintFlags receiver) {
        // Overlays are drawn in order from the model's overlay list, each by its own lines handle.
        boolean antialias = isAntialiasing();
        ObjectListView items = chartModel2.getOverlayItems();
        // Entries that are null or have no chart are skipped, as are sources without a lines
        // handle.
        for (int index = 0; index < items.size(); index++) {
            ChartOverlay overlay
                = (ChartOverlay)items.get(index);
            if (overlay == null || overlay.getOverlayChart() == null) {
                continue;
            }
            OverlayDataSource source = overlay
                .getOverlayList();
            if (source.getLinesHandle() != null) {
                // With the position enabled the overlay shares the pane's left range; otherwise it
                // is scaled to its own position limits.
                if (overlay.getPosition().isEnabled()) {
                    RangeLimits range = getLeftRange();
                    source.getLinesHandle().render(graphics, mode,
                                                 rectangle.x + offset,
                                                 rectangle.y,
                                                 rectangle.width - offset,
                                                 rectangle.height, range.min,
                                                 range.max, first, second,
                                                 antialias, receiver);
                } else {
                    source.getLinesHandle().render(graphics, mode,
                                                 rectangle.x + offset,
                                                 rectangle.y,
                                                 rectangle.width - offset,
                                                 rectangle.height,
                                                 overlay.getPosition()
                                                 .getMin(),
                                                 overlay.getPosition()
                                                 .getMax(), first, second,
                                                 antialias, receiver);
                }
            }
        }
    }

    /**
     * Paint order: overlays below the series unless they are set on top, then the primary series,
     * then overlays on top. With overlays present, indicators are painted by the superclass.
     * Without them, each indicator uses the left range or, off the primary scale, the secondary
     * manual limits. A study area paints only its indicators, as its draw group does.
     */
    @Override
    protected void paintItems(Graphics graphics,
                              InteractionMode mode, int x, int y, int width,
                              int height, int first, int second, int offset,
                              PaintFlags receiver) {
        // Nothing is drawn until a series is set or after release.
        if (series == null) {
            return;
        }
        if (isReleased2()) {
            return;
        }
        if (study) {
            super.paintItems(graphics, mode, x, y, width, height, first, second, offset, receiver);
            return;
        }
        // Every renderer below gets the inner bounds shifted right by offset and narrowed by the
        // same amount, plus the first and second bar indices.
        boolean antialias = isAntialiasing();

        PlotItem pointRenderer = series.getDataView();

        Rectangle rectangle = getInnerBounds();

        // Overlays not marked on top are drawn first so the series covers them.
        if (chartModel2.hasOverlays() && !chartModel2.isOverlayOnTop()) {
            paintOverlays(graphics, mode, rectangle, first, second, offset,
                          receiver);
        }
        RangeLimits range = getLeftRange();

        // The primary series is always scaled to the left range.
        pointRenderer.render(graphics, mode,
                             rectangle.x + offset, rectangle.y,
                             rectangle.width - offset, rectangle.height,
                             range.min, range.max,
                             first, second, antialias, receiver);

        if (chartModel2.hasOverlays()) {
            if (chartModel2.isOverlayOnTop()) {
                paintOverlays(graphics, mode, rectangle, first, second,
                              offset, receiver);
            }
            super.paintItems(graphics, mode, x, y, width, height, first,
                             second, offset, receiver);
        } else {
            // Without overlays each indicator is drawn here rather than by the superclass, so the
            // choice of range can be made per indicator.
            int size = items.size();
            double minValue = Double.NaN;
            double maxValue = Double.NaN;
            for (int i = 0; i < size; i++) {
                AbstractIndicator indicator = (AbstractIndicator)items.elementAt(i);

                // An indicator not shown on the price scale uses the secondary manual limits
                // instead of the left range.
                if (!indicator.isShowAll()) {
                    minValue = ((ManualRange)getSecondaryLimits())
                        .getMin();
                    maxValue = ((ManualRange)getSecondaryLimits())
                        .getMax();
                } else {
                    minValue = range.min;
                    maxValue = range.max;
                }

                // Only components whose names are reported visible are rendered.
                for (int j = 0; j < indicator.getComponentCount(); j++) {
                    if(indicator.isVisible(indicator.getComponentNameAt(j))) {
                        indicator.getComponentRendererAt(j).render(graphics, mode,
                                    rectangle.x + offset,
                                    rectangle.y, rectangle.width - offset,
                                    rectangle.height, minValue, maxValue, first,
                                    second, antialias, receiver);
                    }
                }
            }
        }
    }

    @Override
    protected void paintValues(Graphics graphics,
                               InteractionMode mode, int x, int y, int width,
                               int height, Object data, boolean detailed,
                               PaintFlags receiver) {
        // The shift below applies only when an indicator is visible, there are no overlays and the
        // values scale is hidden.
        boolean hasInfo = firstVisibleItem() != null
            && !chartModel2.hasOverlays();
        // The shift is a fixed 43 pixels plus the width of the first visible indicator's type name
        // in the current font.
        int limit = 0;
        if (hasInfo && getTemplate().getDrawing().isValuesScaleHidden()) {
            String typeName = firstVisibleItem().getTypeName();
            limit = 43 + graphics.getFontMetrics().stringWidth(typeName);
        }
        x += limit;
        width += limit;
        //Handles the info bar
        if (receiver != null) {
            receiver.beginSection("infobar");
        }

        // The current rendering hints are saved, desktop hints are applied for the info text, and
        // the saved hints are restored afterwards, so the rest of the pane keeps its own hints.
        RenderingHintsCache hints = RenderingHintsCache.getInstance();
        Graphics2D g2 = (Graphics2D)graphics;

        Map map = hints.getHints(g2);
        hints.setHints(g2, hints.getDesktopHints());
        paintInfoText(g2, mode, x, y, width + limit, height, data,
                      detailed, series, true, null);

        hints.setHints(g2, map);
        if (receiver != null) {
            receiver.endSection("infobar");
        }

        //Draw overlay labels
        if (getAdjustLeftText()){
            // Overlay name lines are drawn only while the right axis is visible, each with the
            // overlay's bar matching the hovered data.
            ObjectListView keys = chartModel2.getSortedNames();
            if (keys.size() != 0) {
                // The list is walked from the end, so entry i lands at row keys.size() - i: with
                // three names, the last is at y + 20 and the first at y + 60.
                for (int i = keys.size() - 1; i >= 0; i--) {
                    String key = (String)keys.get(i);
                    ChartOverlay overlay = chartModel2.findOverlay(key);
                    Object overlayValue
                        = overlay.getOverlayList().findBar(data);
                    paintInfoText(g2, mode, x, y + (keys.size() - i) * 20,
                                  width, height, overlayValue,
                                  detailed, overlay.getOverlayChart(), false,
                                  key);
                }
            }
        }

        if (receiver != null) {
            receiver.beginSection("sidevalue");
        }

        // Side labels are drawn last, inside their own "sidevalue" section when a receiver is
        // given.
        paintPriceLabels(graphics, mode, data, receiver);

        if (receiver != null) {
            receiver.endSection("sidevalue");
        }
    }

    /**
     * Draws one info line for a chart: with no bar only the bold name, otherwise name, date, time
     * and prices, or the name followed by indicator names when not detailed. withNames is true
     * only for the primary line; chartKey is null for it and names the overlay otherwise.
     */
    private void paintInfoText(Graphics2D g2, InteractionMode mode, int x,
                               int y, int width, int height, Object data,
                               boolean detailed, AbstractChart chart,
                               boolean withNames, String chartKey) {
        if (chart == null) {
            return;
        }

        if (!showInfoBar) {
            return;
        }
        // The unshifted origin sizes the entry bounds and the icon hit area.
        int originalY = y;
        //Leave a 3-pixel margin at the top
        y += 3;
        int originalX = x;               //Used for hit detection
        x += 3 + 2;                      //Leave a 5-pixel margin
        // When a left-oriented axis is shown, the text starts right of it; the right axis counts
        // only while it is visible.
        if (Side.isLeft(getRightAxis().getOrientation())
            && getAdjustLeftText()){
            x += getRightAxis().getBounds().width;
        } else if (Side.isLeft(getLeftAxis().getOrientation())){
            x += getLeftAxis().getBounds().width;
        }

        // An overlay line uses its series colour; the primary line uses the info colour.
        Color color = null;
        //Set the color for the info if overlay
        if (getAdjustLeftText() && chartKey != null){
            color = getSeriesColor(chartKey);
        } else {
            color = getInfoColor();
        }

        //If the info layer color is the same as the background
        //color, darken the info color
        Color background = getBackgroundColor();

        // Text in the background colour would vanish, so that colour is darkened.
        if (background != null && background.equals(color)) {
            color = ColorUtil.darken(color);
        }

        //Initialize the fonts
        Font bold = textPainter.getBoldFont(), plain
            = textPainter.getPlainFont();
        boolean isMissingBar;
        PriceBar bar;

        String infoText, dateInfo, timeInfo, infoText_high, infoText_low,
            infoText_O, infoOpen, infoText_change;
        double value, value_percent;
        String infoText_R, low, high;
        long barTime;
        int len;

        // No bar under the cursor: only the name is drawn, and the method returns after the quoted
        // instrument.
        if (data == null) {
            infoText = formatSeriesName(chart);
            //Remove everything before and including the '~'
            if (!showContract && detailed) {
                infoText = infoText.substring(infoText.indexOf("~") + 1);
            }
            FontMetrics metrics;

            g2.setFont(bold);
            metrics = g2.getFontMetrics();

            len = metrics.stringWidth(infoText) + 2;
            int height2 = metrics.getAscent();
            Color nc = color;
            Color bg = null;
            // The name bounds are recorded before drawing so later hit tests find this name.
            selectionState.setBounds(chartKey, x, y, len, height2);
            // While this name is hovered, text and background colours swap.
            if (selectionState.isVisible(chartKey)) {
                nc = background;
                bg = color;
            }

            // Highlighting by the selection controller takes precedence over both colours.
            if (getHighlighter().updateTextSelection(x, y, len, height2,
                                                     infoText)) {
                nc = SelectionController.HIGHLIGHT_COLOR;
            }

            int end = paintLabel(g2, mode, x, y, bg, nc, infoText);

            paintQuotedInstrument(g2, chart, mode, bg, nc, end, y);

            return;
        }

        // A bar matched as missing shows "N/A" in the value fields instead of numbers.
        bar = (PriceBar)data;
        isMissingBar = chart.getMissingBarMatcher()
            .matches(data);

        value = Double.NaN;
        value_percent = Double.NaN;
        // Change is computed only when both last and previous settlement are real and non-zero:
        // last 105 and settlement 100 give 5 and 5 percent; otherwise both stay NaN.
        if (bar != null && !Double.isNaN(bar.last) && bar.last != 0
            && !Double.isNaN(bar.prevSettlement) && bar.prevSettlement != 0) {
            value = bar.last - bar.prevSettlement;
            value_percent = (value * 100.0) / bar.prevSettlement;
        }

        //get the bar time
        barTime = chart.getPointTime(bar);
        infoText = formatSeriesName(chart);
        //Change the format of date info to show: Mon Oct 8 2001 -> localized
        dateInfo = formatDate(barTime, bar.status, chart);
        timeInfo = formatTime(barTime, chart);

        infoText_high = Messages.getMessage("Charts", "H") + ":";
        infoText_low = Messages.getMessage("Charts", "L") + ":";

        high = formatHigh(bar, isMissingBar, chart, chartKey);
        low = formatLow(bar, isMissingBar, chart, chartKey);
        infoText_O = Messages.getMessage("Charts", "O") + ":";
        infoOpen = formatOpen(bar, isMissingBar, chart, chartKey);
        // Quote-based series label the last value "Rev", others "T".
        infoText_R = isQuoteBased
            ? Messages.getMessage("Charts", "Rev") + ":"
            : Messages.getMessage("Charts", "T") + ":";

        infoText_change = formatChange(bar, isMissingBar, value,
                                       value_percent, chart, chartKey);

        // The entry list is rebuilt on every call, inside the pane bounds less 2 pixels of width
        // and 3 of height.
        textPainter.setBounds(originalX, originalY, width - 2, height - 3);
        textPainter.clearAllEntries();
        // The entries follow the same switches, in the same order, as the drawing below.
        if (detailed) {
            //Remove everything before and including the '~'
            if (!showContract) {
                infoText = infoText
                    .substring(infoText.indexOf("~") + 1);
            }

            //if Show Values is selected we display this info
            textPainter.clearAllEntries();
            textPainter.addBoldEntry(infoText);
            //Chart ought to display the calendar or trading day,
            //but only display when config option "show" is enabled
            if ((this.showTradingDay || this.showCalendarDay)
                && this.showValues) {
                textPainter.addPlainEntry(dateInfo);
            }
            if (showTime) {
                textPainter.addPlainEntry(timeInfo);
            }
            if (!this.isAuxiliary) {
                //Chart ought to display the High-Low range,
                //but only display when config option 'show' is enabled
                if (this.showHighLowPrices) {
                    textPainter.addPlainEntry(high);
                    textPainter.addPlainEntry(low);
                }
                if (this.showOpenPrice) {
                    textPainter.addPlainEntry(infoOpen);
                }
            }

            //chart ought to display the close/change information,
            //but only display when config option "show" is enabled
            if (this.showClosePrice) {
                textPainter.addPlainEntry(infoText_change);
            }
        } else {
            textPainter.clearAllEntries();
            textPainter.addBoldEntry(infoText);
            // Append the indicator names after the chart name
            if (withNames) {
                if (items.size() > 0) {
                    textPainter.addPlainEntry(" - ");
                }
                for (int i = 0; i < items.size(); i++) {
                    AbstractIndicator indicator = (AbstractIndicator)items.elementAt(i);
                    textPainter.addPlainEntry(indicator.getTypeName());
                }
            }
        }

        // Keeps the info font size in step with the chart size before the text is measured.
        syncFontSize();

        FontMetrics metrics;

        // Name width and height are measured in bold, the font the name is drawn in.
        g2.setFont(bold);
        metrics = g2.getFontMetrics();

        len = metrics.stringWidth(infoText) + 2;
        int height2 = metrics.getAscent();
        Color nc = color;
        Color bg = null;
        selectionState.setBounds(chartKey, x, y, len, height2);
        if (selectionState.isVisible(chartKey)) {
            nc = background;
            bg = color;
        }

        // Only AbstractChartController series have a quote model, so other series get no icon or
        // tooltip.
        ImageIcon icon = null;
        String tip = null;
        Contract dataRequest = null;
        if (chart instanceof AbstractChartController) {
            QuoteModel quote = ((AbstractChartController)chart).getDataSource();
            dataRequest = quote.getUnderlying();
            icon = QuoteStatus.getQuoteIcon(quote);
            tip = QuoteStatus.getQuoteText(quote);
        }

        // The icon is centred on the text ascent: with ascent 12 and icon height 16 it starts 2
        // pixels above y.
        if (icon != null) {
            g2.drawImage(icon.getImage(), x, y + ((height2
                                                   - icon.getIconHeight())
                                                  >> 1), null);
            // The hit area spans from the pane's left edge to the icon's right edge across the
            // text height, the region acceptsMouseMove checks.
            hitBounds.setBounds(bounds.x, y, x + icon.getIconWidth() - originalX,
                            height2);
            // The tooltip is filled and painted just below the text line only while the mouse is
            // over the icon.
            if (iconPainter.validateLayout()) {
                iconPainter.update(dataRequest, tip);
                iconPainter.positionWithin(x, y + height2 + 5, getBounds());
                iconPainter.paintContents(g2);
            }

            // The name starts 2 pixels after the icon.
            x += icon.getIconWidth();
            x += 2;
        }

        // The name is highlighted when the selection controller claims its bounds.
        Color pc = getHighlighter().updateTextSelection
            (x, y, len, height2, infoText) ? SelectionController.HIGHLIGHT_COLOR
             : nc;
        x = paintLabel(g2, mode, x, y, bg, pc, infoText);

        //if Show Values is selected we display this info
        if (detailed) {
            // In detailed mode each value is drawn as a filled box, the info colour behind text in
            // the background colour, with 2 pixels between items.
            x += 2;
            g2.setFont(plain);

            // Date visibility needs one of the day switches plus showValues, matching the entry
            // list above.
            if ((this.showTradingDay || this.showCalendarDay) && this.showValues) {
                x = paintLabel(g2, mode, x, y, color, getBackgroundColor(), dateInfo);
                x += 2;
            }
            if (showTime) {
                x = paintLabel(g2, mode, x, y, color, getBackgroundColor(), timeInfo);
                x += 2;
            }

            // Auxiliary series skip the high, low and open fields.
            if (!this.isAuxiliary) {
            //chart ought to display the High-Low range,
            //but only display when config option 'show high-low' is enabled
                if (this.showHighLowPrices) {
                    g2.setFont(bold);
                    x = paintLabel(g2, mode, x, y, null, color, infoText_high);
                    g2.setFont(plain);
                    x = paintLabel(g2, mode, x, y, color, getBackgroundColor(), high);

                    x += 2;
                    g2.setFont(bold);
                    x = paintLabel(g2, mode, x, y, null, color, infoText_low);
                    g2.setFont(plain);
                    x = paintLabel(g2, mode, x, y, color, getBackgroundColor(), low);

                    x += 2;
                }

                //chart ought to display the open information,
                //but only display when config option 'show open' is enabled
                if (this.showOpenPrice) {
                    // Open is coloured by its difference from the previous settlement; missing
                    // bars and quote-based series keep the info colour, and a NaN or zero
                    // difference does too.
                    Color openC = color;
                    if(!isMissingBar){
                        if(!isQuoteBased){
                            double diff = bar.first - bar.prevSettlement;
                            if(diff < 0) { openC = lowColor; }
                            else if (diff > 0) { openC = highColor; }
                            else { openC = color; }
                        }
                    }
                    g2.setFont(bold);
                    x = paintLabel(g2, mode, x, y, null, color, infoText_O);
                    g2.setFont(plain);
                    x = paintLabel(g2, mode, x, y, openC, getBackgroundColor(), infoOpen);
                    x += 2;
                }
            }

            //chart ought to display the close (bar value)/change information,
            //but only display when config option 'show close' is enabled
            if (this.showClosePrice) {
                // The change box uses lowColor below zero and highColor above; NaN or zero change
                // keeps the info colour, as do quote-based series.
                Color tempC = color;
                if (!isQuoteBased) {
                    if (value < 0) {
                        tempC = lowColor;
                    } else if (value > 0) {
                        tempC = highColor;
                    }
                }
                g2.setFont(bold);
                x = paintLabel(g2, mode, x, y, null, color, infoText_R);
                g2.setFont(plain);
                x = paintLabel(g2, mode, x, y, tempC, getBackgroundColor(), infoText_change);
            }
        } else {
            // Draw the indicator names after the chart name
            if(withNames){
                // Names are separated by 2 pixels, and each one is highlighted separately when the
                // selection controller claims its bounds.
                if (items.size() > 0) {
                    x += 2;
                    x = paintLabel(g2, mode, x, y, null, color, " - ");
                }
                height2 = g2.getFontMetrics().getAscent();
                for (int i = 0; i < items.size(); i++) {
                    AbstractIndicator indicator = (AbstractIndicator)items.elementAt(i);
                    x += 2;
                    len = g2.getFontMetrics().stringWidth
                        (indicator.getTypeName())
                        + 2;
                    x = paintLabel(g2, mode, x, y, null,
                                   getHighlighter().updateTextSelection
                                   (x, y, len, height2,
                                    indicator.getTypeName())
                                   ? SelectionController.HIGHLIGHT_COLOR
                                   : nc,
                                   indicator.getTypeName());
                }
            }
        }

        // Always tried at the end of the line; it draws only when it fits after x.
        paintQuotedInstrument(g2, chart, mode, bg, nc, x, y);
    }

    /**
     * Draws the underlying contract text right-aligned on the info line, using the name's colours;
     * errors are reported rather than thrown, so the rest of the paint continues.
     */
    private void paintQuotedInstrument(Graphics graphics, AbstractChart chart,
                                       InteractionMode mode, Color background,
                                       Color foreground, int x, int y) {
        if (!showQuotedInstrument) {
            return;
        }

        try {
            String infoText = getQuotedInstrumentName(chart);

            if (infoText != null) {
                graphics.setFont(textPainter.getBoldFont());

                int len = graphics.getFontMetrics().stringWidth(infoText);

                Rectangle rect = getInnerBounds();

                // The text ends 2 pixels inside the inner bounds: at x 0, width 500 and text width
                // 80 it starts at 418.
                int x1 = rect.x + rect.width - 2 - len;
                // It is drawn only when the info text ended more than 5 pixels before that start,
                // so the two never overlap.
                if (x < x1 - 5) {
                    paintLabel(graphics, mode, x1, y, background, foreground,
                               infoText);
                }
            }
        } catch (Throwable thr) {
            ErrorReporter.report(thr, this.getClass(),
                                 "Charts - paint the quoted instrument");
        }
    }

    /**
     * Chooses short or full naming and, for trading series, the indexed form that includes bar
     * minutes and the day-only flag.
     */
    private String formatSeriesName(AbstractChart series){
        if (series == null) {
            return "";
        }
        if (useShortNames) {
            if (series.isTrading()) {
                return series.getSymbolInfo().getIndexedShortName(series.getBarMinutes(),
                                                series.isDayOnly());
            } else {
                return series.getSymbolInfo().getShortFormattedName(series.isDayOnly());
            }
        } else {
            if (series.isTrading()) {
                return series.getSymbolInfo().getIndexedName(series.getBarMinutes(),
                                                series.isDayOnly());
            } else {
                return series.getSymbolInfo().getName(series.isDayOnly());
            }
        }
    }

    /**
     * Gives the contract text only for AbstractChartController series that have a quote model and
     * an underlying contract; otherwise, or on an error that gets reported, it gives null.
     */
    private String getQuotedInstrumentName(AbstractChart chart) {
        if (chart == null) {
            return null;
        }

        String infoText = null;

        try {
            Contract dataRequest = null;

            if ((chart instanceof AbstractChartController) && chart != null) {
                QuoteModel quote =
                    ((AbstractChartController)chart).getDataSource();
                if (quote != null) {
                   dataRequest = quote.getUnderlying();
                }
            }

            if (dataRequest != null) {
                infoText = QuoteFormatter.quoteText(dataRequest);
            }
        } catch (Throwable thr) {
            ErrorReporter.report(thr, this.getClass(), "Charts - quoted instrument");
        }
        return infoText;
    }

    /**
     * For the listed resolution types, or when none is known, the quote model's "hg" text replaces
     * the bar high while the quote's integer under "td" equals the bar's status; other types show
     * "N/A" for missing bars.
     */
    private String formatHigh(PriceBar bar, boolean isMissingBar,
                               AbstractChart series, String chartKey){
        String resolutionType = getResolutionType(series);
        String infoText_O_Format = "";

        // The "intraday" type joins this branch only while ChartOptions reports trial lock.
        if ((resolutionType == null)
            || (resolutionType.equals("tick")
                || resolutionType.equals("volume")
                || resolutionType.equals("pchange")
                || resolutionType.equals("prange")
                || (resolutionType.equals("intraday")
                    && ChartOptions.isTrialLocked()))) {
            QuoteModel q = null;
            try {
                q = ((AbstractChartController)series).getDataSource();
            } catch (Throwable thr) {
                // Do nothing
            }
            // Without a quote model, which includes series that are not controllers since the
            // failed cast is caught, the bar value is formatted.
            if (q == null
                || q.getInt("td") != bar.status) {
                infoText_O_Format
                    += formatValue(series.restart(), bar.high,
                                   chartKey);
            } else {
                infoText_O_Format += q.getText("hg");
            }
        } else {
            if (isMissingBar) {
                infoText_O_Format += "N/A";
            } else {
                infoText_O_Format
                    += formatValue(series.restart(), bar.high,
                                   chartKey);
            }
        }
        return infoText_O_Format;
    }

    /**
     * Same choice as formatHigh, with the bar low and the quote's "lw" text.
     */
    private String formatLow(PriceBar bar, boolean isMissingBar,
                              AbstractChart series, String chartKey){
        String resolutionType = getResolutionType(series);
        String infoText_low_format = "";

        if ((resolutionType == null)
            || (resolutionType.equals("tick")
                || resolutionType.equals("volume")
                || resolutionType.equals("pchange")
                || resolutionType.equals("prange")
                || (resolutionType.equals("intraday") && ChartOptions
                    .isTrialLocked()))) {
            QuoteModel q = null;
            try {
                q = ((AbstractChartController)series).getDataSource();
            } catch (Throwable thr) {
                // Do nothing
            }
            if (q == null
                || q.getInt("td") != bar.status) {
                infoText_low_format
                    += formatValue(series.restart(), bar.low,
                                   chartKey);
            } else {
                infoText_low_format += q.getText("lw");
            }
        } else {
            if (isMissingBar) {
                infoText_low_format += "N/A";
            } else {
                infoText_low_format
                    += formatValue(series.restart(), bar.low,
                                   chartKey);
            }
        }
        return infoText_low_format;
    }

    /**
     * Same choice as formatHigh, with the bar first value and the quote's "op" text.
     */
    private String formatOpen(PriceBar bar, boolean isMissingBar,
                               AbstractChart series, String chartKey){
    
        String resolutionType = getResolutionType(series);
        String infoText_open_format = "";

        if ((resolutionType == null)
            || (resolutionType.equals("tick")
                || resolutionType.equals("volume")
                || resolutionType.equals("pchange")
                || resolutionType.equals("prange")
                || (resolutionType.equals("intraday") && ChartOptions
                    .isTrialLocked()))) {
            QuoteModel q = null;
            try {
                q = ((AbstractChartController)series).getDataSource();
            } catch (Throwable thr) {
                // Do nothing
            }
            if (q == null
                || q.getInt("td") != bar.status) {
                infoText_open_format
                    += formatValue(series.restart(), bar.first,
                                   chartKey);
            } else {
                infoText_open_format += q.getText("op");
            }
        } else {
            if(isMissingBar){
                infoText_open_format += "N/A";
            } else {
                infoText_open_format
                    += formatValue(series.restart(), bar.first,
                                   chartKey);
            }
        }
        return infoText_open_format;

    }

    /**
     * Builds the close text: the last value, a possible delay marker and, for ordinary series, the
     * signed change and percent. Last 105, change 5 and 5 percent could give "105 D  +5  +5.00%";
     * a zero change gets no '+' sign.
     */
    private String formatChange(PriceBar bar, boolean isMissingBar,
                                double value, double value_percent,
                                AbstractChart series, String chartKey){
        String infoText_change_format = "";

        // Missing bars show "N/A" with no change part.
        if(isMissingBar){
            infoText_change_format += "N/A";
        } else {
            //Change the format of the change info to add a + sign
            infoText_change_format
                += formatValue(series.restart(), bar.last,
                               chartKey);
            // A failure here is reported and the text built so far is kept.
            try {
                infoText_change_format = appendDelayMarker
                    (infoText_change_format, series);
                // The change part is left out for NaN change, quote-based and auxiliary series.
                if (!Double.isNaN(value) && !isQuoteBased && !isAuxiliary) {
                    infoText_change_format += "  ";
                    if (value > 0) {
                        infoText_change_format += "+";
                    }
                    infoText_change_format
                        += formatValue(series.restart(), value,
                                       chartKey);

                    infoText_change_format += "  ";
                    if (value_percent > 0) {
                        infoText_change_format += "+";
                    }
                    infoText_change_format
                        += DoubleStrings.formatDecimal(value_percent, 2)
                        + "%";
                }
            } catch (Throwable thr) {
                ErrorReporter.report(thr, this.getClass(),
                                     "Failed to add delay info");
            }
        }
        return infoText_change_format;
    }
    /**
     * Appends " D" when the series contract is perpetual. Descriptors are checked in turn: chart,
     * point-and-figure, then spread; a chart descriptor without a data source falls through to the
     * later checks.
     */
    private String appendDelayMarker(String text, AbstractChart series) {
        // The cast to ChartLoader assumes every series with a chart descriptor is one.
        if (series.getSymbolInfo().getChartDescriptor() != null) {
            QuoteModel dataSource = ((ChartLoader)series).getDataSource();
            if (dataSource != null) {
                if (dataSource.getUnderlying().isPerpetual()) {
                    text += " D";
                }
                return text;
            }
        }
        if (series.getSymbolInfo().getPfDescriptor() != null) {
            if (((ChartDataSeries)series).getDataSource().getUnderlying().isPerpetual()) {
                text += " D";
            }
            return text;
        }
        // For a spread the first perpetual leg found adds the marker once and ends the search;
        // legs whose contract cannot be found are skipped.
        SpreadDescriptor spread = series
            .getSymbolInfo().getSpreadDescriptor();
        if (spread != null) {
            String code;
            for (int j = 0; j < spread.getLegCount(); j++) {
                code = spread.getLeg(j).getSymbolName();
                Contract ss = ContractFactory.getInstance()
                    .findContract(code);
                if (ss != null && ss.isPerpetual()) {
                    text += " D";
                    return text;
                }
            }
        }
        return text;
    }

    /**
     * Gives the instrument type string, or null when there is no instrument or the lookup fails;
     * failures are reported.
     */
    private String getResolutionType(AbstractChart series) {
        try {
            NamedItem resolutionType
                = series.getSymbolInfo().getInstrument();
            if (resolutionType == null) {
                return null;
            }
            return resolutionType.getType();
        } catch (Throwable thr) {
            ErrorReporter.report(thr, this.getClass(),
                                 "get resolution type");
        }
        return null;
    }

    /**
     * Formats a value for display into a string using a specific type
     * and precision of the information.
     *
     * @param type one of the types representative of the category of
     * information
     * @param value the numerical representation to be formatted for
     * display
     *
     * @return a String representation of the value based on its type and
     * precision of double
     */
    String formatValue(char type, double value, String chartKey){
        // NaN prints as "N/A" whatever the type.
        if(Double.isNaN(value)){
            return "N/A";
        }
        String text = null;
        CurrencyProvider service = getZoomTool();
        
        // The currency formatter is tried first, and only when the provider has a currency and a
        // usable formatter.
        if (service.hasCurrency() && service.hasUsableFormatter()) {
            AbstractChart chart;
            char symbol = type;
            // An overlay key maps the character through that overlay's data sync; the primary
            // series maps it through symbolMap.
            if (chartKey != null) {
                ChartOverlay overlay
                    = chartModel2.findOverlay(chartKey);
                chart = overlay.getOverlayChart();
                symbol = overlay.getDataSync()
                    .mapChar(symbol);
            } else {
                chart = series;
                if (series != null) {
                    symbol = symbolMap.mapChar(symbol);
                }
            }
            // A formatter that is ready also becomes the quote source of the scale listener, so
            // the scale labels match this text.
            ValueFormatter qs = service.formatterFor(chart);
            if (qs.isReady()) {
                getScaleListener().setQuoteSource(qs);
                text = qs.format(value, symbol);
            }
        }
        // Fallback when no currency text was produced.
        if (text == null) {
            // A blank type prints plain decimals, capped at 2 places for magnitudes of 1 or more
            // and 4 in all cases: 1234.5678 becomes "1234.57", and 0.123456 becomes "0.1235" if
            // six places are reported.
            if (type == ' ') {
                int decimals = MathUtil.decimalPlaces(value);
                if (Double.compare(Math.abs(value), 1) >= 0
                    && decimals > 2) {
                    decimals = 2;
                }
                if (decimals > 4) {
                    decimals = 4;
                }
                text = DoubleStrings.formatDecimal(value, decimals);
            } else {
                // The mapping is applied again here to the original type, since the mapped symbol
                // above is local to the currency branch.
                if(chartKey != null){
                    type = chartModel2.findOverlay(chartKey)
                        .getDataSync().mapChar(type);
                } else if (series != null) {
                    type = symbolMap.mapChar(type);
                }
                text = PriceConverter.formatValue(value, type);
            }
        }
        return text;
    }

    /**
     * Collects side labels into pendingLabels in ascending value order, then paints each on the
     * left or right scale; only the primary series label may carry countdown text.
     */
    private void paintPriceLabels(Graphics graphics, InteractionMode mode,
                                  Object data, PaintFlags receiver){
        // The left range bounds values for labels on the price scale and the right range bounds
        // the rest; labels outside their range are dropped.
        RangeLimits pLength = getLeftRange(), rLength = getRightRange();
        double minValue = pLength.min;
        double pMaxBarValue = pLength.max;
        double rMinBarValue = rLength.min;
        double maxValue = rLength.max;

        if (pendingLabels == null) {
            pendingLabels = new Vector(2);
        } else {
            pendingLabels.clear();
        }

        // Returns after clearing when both switches are off or there is no series, so no stale
        // labels remain.
        if (!showIndicatorSideValues && !this.showChartSideValue || series == null) {
            return;
        }
        //load the price info
        char type = series.restart();

        //Calculate all indicator side values
        if (showIndicatorSideValues) {
            PriceLabel label;
            double value;
            boolean visible;

            for (int i = 0; i < items.size(); i++) {
                AbstractIndicator indicator
                    = (AbstractIndicator)items.elementAt(i);
                // Only SideValueIndicator indicators with a bar under the cursor produce labels.
                if (indicator instanceof SideValueIndicator) {
                    if (data != null) {
                        for (int j = 0; j < indicator.getComponentCount(); j++) {
                            value
                                = indicator.getRawValueAt(j, data);

                            // Components for which isComponentHiddenAt reports false are skipped;
                            // the rest must also be selectable and show values.
                            if (!indicator.isComponentHiddenAt(j)){
                                continue;
                            }

                            if(indicator.isSelectableAt(j)
                               && indicator.isValuesVisibleAt(j)){
                                visible = false;
                                // Components on the price scale, or any when overlays exist, are
                                // checked against the left range; others against the right one.
                                // The same flag is passed on to the label.
                                boolean qPrice = indicator.isShowAll()
                                    || chartModel2.hasOverlays();
                                if (!Double.isNaN(value)) {
                                    if (qPrice) {
                                        visible = value >= minValue
                                            && value <= pMaxBarValue;
                                    } else {
                                        visible = value >= rMinBarValue
                                            && value <= maxValue;
                                    }
                                }

                                if (visible) {
                                    label = labelCache.find(indicator,
                                                                      j);
                                    if (label == null) {
                                        // The key joins the indicator label and the component name
                                        // with underscores in place of spaces: "MA" and "Fast
                                        // Line" give "MA_Fast_Line".
                                        label = new PriceLabel
                                            (this, indicator.getLabel()
                                             + "_"
                                             + indicator.getComponentNameAt(j)
                                             .replace(' ', '_'));
                                        labelCache.store(indicator, j,
                                                         label);
                                    }

                                    // Cached labels are updated in place each paint with the
                                    // current value and colour.
                                    label.update(indicator.getSymbol(),
                                                 value,
                                                 indicator.getComponentColor(j),
                                                 qPrice, null);
                                    addSorted(label, pendingLabels);
                                }
                            }
                        }
                    }
                }
            }
        }

        //Paint/Print the primary series value on the y-axis
        if(this.showChartSideValue && series != null){
            // The primary label shows the last value of the bar under the cursor in the info
            // colour.
            PriceBar bar = (PriceBar)data;
            if(bar != null){
                PriceLabel label = labelCache
                    .getDefaultCache();
                label.update(type, bar.last, getInfoColor(),
                             true, null);
                addSorted(label, pendingLabels);
            }
        }

        //Add the primary high/low and bid/ask labels
        addLastPriceLabels(type);

        //Add the overlay labels
        addOverlayPriceLabels(type);

        // With no labels the countdown is not consulted and nothing is painted.
        if (pendingLabels.isEmpty()) {
            return;
        }

        // Update the change display with the current bar
        displayListener.setBarType((PriceBar)data);

        // Countdown text is used only when the listener supports the bar type, has text, the bar
        // is the last one and the type matches.
        String text = null;
        if (displayListener.isSupportedBarType() && displayListener.hasCountdownText()
            && displayListener.isLastBar()
            && displayListener.matchesBarType()) {
            text = displayListener.getCountdownText();
        }

        PriceScale pScale = getLeftAxis();
        PriceScale rScale = getRightAxis();
        // Reference identity with the default cached label picks out the primary series label.
        PriceLabel primaryLabel
            = showChartSideValue ? labelCache.getDefaultCache() : null;

        for (int i = 0; i < pendingLabels.size(); i++) {
            PriceLabel placeholder
                = (PriceLabel)pendingLabels.elementAt(i);
            if (receiver != null) {
                receiver.addLabelKey(placeholder.getKey());
            }
            String labelText = placeholder == primaryLabel ? text : null;

            // Left-side labels go to the left scale, where only the primary label receives the
            // countdown; right-side labels never get it.
            if(placeholder.isLeftSide()){
                pScale.paintValue(graphics, mode,
                                  placeholder.getValue(),
                                  placeholder.getText(),
                                  placeholder.getColor(),
                                  labelText);
            } else {
                rScale.paintValue(graphics, mode,
                          placeholder.getValue(),
                          placeholder.getText(),
                          placeholder.getColor(),
                          null);
            }
        }
    }

    /**
     * Inserts before the first label whose value is not smaller, keeping the vector ascending.
     * Inserting 3 into [1, 3, 5] lands at index 1, ahead of the existing 3; a NaN value sorts
     * after every number under Double.compare.
     */
    private void addSorted(PriceLabel holder, Vector labels) {
        int index = 0;

        for (int i = 0; i < labels.size()
                 && Double.compare
                 (((PriceLabel)labels.elementAt(i)).value, holder.value) < 0; i++) {
            index++;
        }

        labels.insertElementAt(holder, index);
    }

    /**
     * Adds the primary high/low and bid/ask lines from the scale listener as new labels each
     * paint; none are added without a listener that has an overlay.
     */
    private void addLastPriceLabels(char type) {
        PriceLineController controller = getScaleListener();

        if (controller != null && controller.hasOverlay()) {
            double value;
            String text;
            PriceLabel label;

            if (controller.isShowingHighLow()) {
                value = controller.getValue(PriceKey.PRIMARY_HIGH);
                text = controller.getLabel(PriceKey.PRIMARY_HIGH);

                // These labels are created fresh rather than cached and are marked for the primary
                // side.
                label = new PriceLabel(this);
                label.update(type, value, text, getInfoColor(), true, null);
                addSorted(label, pendingLabels);

                value = controller.getValue(PriceKey.PRIMARY_LOW);
                text = controller.getLabel(PriceKey.PRIMARY_LOW);

                label = new PriceLabel(this);
                label.update(type, value, text, getInfoColor(), true, null);
                addSorted(label, pendingLabels);
            }

            if (controller.isShowingBidAsk()) {
                value = controller.getValue(PriceKey.PRIMARY_BID);
                text = controller.getLabel(PriceKey.PRIMARY_BID);

                label = new PriceLabel(this);
                label.update(type, value, text, getInfoColor(), true, null);
                addSorted(label, pendingLabels);

                value = controller.getValue(PriceKey.PRIMARY_ASK);
                text = controller.getLabel(PriceKey.PRIMARY_ASK);

                label = new PriceLabel(this);
                label.update(type, value, text, getInfoColor(), true, null);
                addSorted(label, pendingLabels);
            }
        }
    }

    /**
     * Adds the overlay's value at the primary series' last bar and the overlay high/low and
     * bid/ask lines, all marked for the secondary side.
     */
    private void addOverlayPriceLabels(char type) {
        if (getAdjustLeftText() && chartModel2.getCurrentContractSource()
            != null) {
            // The primary last bar is looked up in the overlay data; no matching overlay bar means
            // no label.
            PriceBar bar = series.getBars().last();
            OverlayDataSource overlay = chartModel2.getCurrentPlotSettings();
            bar = (PriceBar)overlay.findBar(bar);
            PriceLabel label;

            if(bar != null){
                // One cached secondary label is reused for the overlay last value.
                label = labelCache.getSecondaryCache();
                label.update(type, bar.last, getInfoColor(), false, null);
                addSorted(label, pendingLabels);
            }
        }

        PriceLineController controller = getScaleListener();

        // Overlay quote lines follow the same switches as the primary ones.
        if (controller != null && controller.hasOverlayQuote()) {
            double value;
            String text;
            PriceLabel label;

            if (controller.isShowingHighLow()) {
                value = controller.getValue(PriceKey.OVERLAY_HIGH);
                text = controller.getLabel(PriceKey.OVERLAY_HIGH);

                label = new PriceLabel(this);
                label.update(type, value, text, getInfoColor(), false, null);
                addSorted(label, pendingLabels);

                value = controller.getValue(PriceKey.OVERLAY_LOW);
                text = controller.getLabel(PriceKey.OVERLAY_LOW);

                label = new PriceLabel(this);
                label.update(type, value, text, getInfoColor(), false, null);
                addSorted(label, pendingLabels);
            }

            if (controller.isShowingBidAsk()) {
                value = controller.getValue(PriceKey.OVERLAY_BID);
                text = controller.getLabel(PriceKey.OVERLAY_BID);

                label = new PriceLabel(this);
                label.update(type, value, text, getInfoColor(), false, null);
                addSorted(label, pendingLabels);

                value = controller.getValue(PriceKey.OVERLAY_ASK);
                text = controller.getLabel(PriceKey.OVERLAY_ASK);

                label = new PriceLabel(this);
                label.update(type, value, text, getInfoColor(), false, null);
                addSorted(label, pendingLabels);
            }
        }
    }

    /**
     * Requires a scale listener; onChanged2 calls this on each change.
     */
    public void refreshIcons() {
        PriceLineController controller = getScaleListener();
        controller.refreshValues();
    }

    /**
     * Builds the date text, optionally moved to the trading day the resolver gives for the bar,
     * then shifted by the time zone provider. English gets a hand-built short form; other
     * languages use the locale's full date format.
     */
    private String formatDate(long barTime, int trading,
                              AbstractChart series) {
        String text;
        CalendarClock date = CalendarClock.getServerCalendar();
        date.setTimeInMillis(barTime);
        // The trading-day correction applies only when showTradingDay is set and the resolver
        // returns a positive day.
        if (showTradingDay) {
            int resolvedDay = CalendarDayResolver.getInstance()
                .resolveDay(barTime, trading);

            if (resolvedDay > 0) {
                try {
                    int calDay = date.getField(Calendar.DAY_OF_MONTH);
                    if (calDay != resolvedDay) {
                        // A later calendar day means the trading day falls in the next month: the
                        // 31st with resolved day 1 becomes the 1st of the next month; the 14th
                        // with resolved day 15 stays in the same month.
                        if  (calDay > resolvedDay) {
                            date.addToField(Calendar.MONTH, 1);
                        }
                        date.setField
                            (Calendar.DAY_OF_MONTH, resolvedDay);
                        barTime = date.getTimeInMillis();
                    }
                } catch (Throwable thr) {
                    ErrorReporter.report(thr, this.getClass(),
                                         "Get Date Representation");
                }
            }
        }

        // The zone shift is applied after the day correction, and the calendar is reset only when
        // the time actually moves.
        long newTime = adjustTime(barTime, series);
        if (barTime != newTime){
            barTime = newTime;
            date.setTimeInMillis(barTime);
        }

        text = "" + date.getShortDayName
            (date.getField(Calendar.DAY_OF_WEEK));
        text = text + " ";
        text = text + date.getShortMonthName
            (date.getField(Calendar.MONTH));
        text = text + " ";
        text
            = text + String.valueOf(date
                                    .getField(Calendar.DAY_OF_MONTH));
        text = text + " ";
        text = text + String.valueOf  (date.getField(Calendar.YEAR));

        // The calendar is handed back through setServerCalendar once the fields have been read.
        CalendarClock.setServerCalendar(date);

        DateFormat dfm = DateFormat.getDateInstance
            (DateFormat.FULL, ProductConfig.getLanguage().getLocale());
        Date barDate = new Date(barTime);
        // The hand-built text is kept for English only.
        text = ProductConfig.getLanguage() == Language.LANGUAGE_EN
            ? text : dfm.format(barDate);

        return text;
    }

    /**
     * Formats the zone-adjusted bar time: Japanese uses the locale's full time format, others a
     * 12-hour h:mm:ss AM/PM form.
     */
    private String formatTime(long barTime, AbstractChart series) {
        long newTime = adjustTime(barTime, series);

        if (ProductConfig.getLanguage() == Language.LANGUAGE_JP) {
            DateFormat dfm = DateFormat.getTimeInstance(DateFormat.FULL,
                                                        ProductConfig
                                                        .getLanguage()
                                                        .getLocale());
            Date barDate = new Date(newTime);
            String rawTime = dfm.format(barDate);
            // Only the part before the first space is kept; text without a space is kept whole.
            int space = rawTime.indexOf(" ");

            return space >= 0 ? rawTime.substring(0, space)
                : rawTime;
        }

        String text;

        CalendarClock date = CalendarClock.getServerCalendar();
        date.setTimeInMillis(newTime);

        text = "";
        // HOUR runs 0 to 11, so 0 is shown as 12: 13:05:09 gives "1:05:09 PM" and 00:30:00 gives
        // "12:30:00 AM".
        int hour = date.getField(Calendar.HOUR);
        if (hour == 0) {
            hour = 12;
        }
        text = text + String.valueOf(hour);
        text = text + ":";

        int minutes = date.getField(Calendar.MINUTE);
        if (minutes < 10) {
            text = text + "0";
        }
        text = text + String.valueOf(minutes);
        text = text + ":";

        int seconds = date.getField(Calendar.SECOND);
        if (seconds < 10) {
            text = text + "0";
        }
        text = text + String.valueOf(seconds);
        text = text + " ";

        if (date.getField(Calendar.AM_PM) == Calendar.AM) {
            text = text + "AM";
        } else {
            text = text + "PM";
        }

        CalendarClock.setServerCalendar(date);

        return text;
    }

    /**
     * Sets the primary data series used by the chart to plot data.
     *
     * @param series provides access to the data which describes
     * the primary data series shown on a chart, or null
     */
    public void setSeries(AbstractChart series) {
        // The series and axis setup change together under the lock so a paint sees either the old
        // setup or the new one.
        synchronized (lock) {
            this.series = series;
            if (series != null) {
                displayListener.setModel(series);

                // The tick size starts from the unit of the series type character and is replaced
                // by the contract's tick size when the quote model provides a contract.
                double tickSize = PriceCodec
                    .getUnit(series.restart());
                Contract dataRequest = null;

                try {
                    if (series instanceof AbstractChartController) {
                        dataRequest = ((AbstractChartController)series)
                            .getDataSource().getUnderlying();
                    }
                } catch (Throwable thr) {
                    // Depend on calculated tick size
                }

                // A missing data source is caught above, so the unit-based size stands.
                if (dataRequest != null) {
                    tickSize = dataRequest.getTickSize();
                }

                getLeftAxis()
                    .setUnitAndStep(series.restart(), tickSize);
            } else {
                getLeftAxis().setUnitAndStep(' ', Double.NaN);
            }
            // Both flags are recomputed on every call, so switching series type resets them.
            if (series instanceof StaticChart) {
                isAuxiliary = true;
            } else {
                isAuxiliary = false;
            }

            if (series instanceof ChartDataSeries) {
                isQuoteBased = true;
            } else {
                isQuoteBased = false;
            }
            getLeftAxis().setLabelFormatter(getSymbolMap());

            // The right axis takes the series unit only while it is visible, there are no overlays
            // and some indicator is not visible.
            if (getAdjustLeftText() && !chartModel2.hasOverlays()
                && hasInvisibleItem()) {
                getRightAxis().setUnitAndStep(this.series.restart(),
                                                   this.series.getTickSize());
                getRightAxis().setLabelFormatter(symbolMap);
            }

            // Cached labels belong to the previous series, so they are dropped.
            this.labelCache.clearAll();
            ((QuoteInfoPanel)getScroller()).setChart(series);
        }
        // outside the lock: updateRanges takes the group's own and then this one (computeItemRange),
        // so taking them crosswise here deadlocked a chart loading while the chart painted
        updateRanges();
        onChanged2();
    }

    /**
     * Returns whether or not the right side price scale is visible.
     *
     * @return True if the right price scale is visible
     */
    public boolean getAdjustLeftText() {
        // Reports the right axis visibility; callers use it to decide whether overlay text and
        // right-side scaling apply.
        return getRightAxis().isVisible();
    }

    public OverlayDataSource getMainSeries() {
        return chartModel2.getCurrentPlotSettings();
    }

    /**
     * Shows or hides the right axis and sets its range, unit and formatter from the model's
     * current contract source and overlay; without a current source the axis is hidden and its
     * range set to NaN whatever display says.
     */
    public void refreshAxis(boolean display) {
        synchronized (lock) {
            AbstractChart series = chartModel2
                .getCurrentContractSource();
            if (series == null) {
                PriceScale rAxis = getRightAxis();
                rAxis.setVisible(false);
                rAxis.setRange(Double.NaN, Double.NaN);
                return;
            }

            PriceScale axis = getRightAxis();
            // Visibility follows the argument only when a current source exists.
            axis.setVisible(display);

            if (chartModel2 != null
                && chartModel2.getCurrentPlotSettings() != null) {
                axis.setRange(chartModel2
                                .getCurrentPlotSettings().getHighestValue(),
                              chartModel2
                                .getCurrentPlotSettings().getLowestValue());
            }

            if (series != null) {
                // Same tick size derivation as setSeries: the unit first, replaced by the contract
                // tick size when available, with a failed lookup ignored.
                double tickSize = PriceCodec.getUnit(series.restart());
                Contract dataRequest = null;

                try {
                    dataRequest
                        = ((AbstractChartController)series).getDataSource()
                        .getUnderlying();
                } catch (Throwable thr) {
                }

                if (dataRequest != null) {
                    tickSize = dataRequest.getTickSize();
                }
                axis
                    .setUnitAndStep(series.restart(), tickSize);
                // The right axis formats labels through the current overlay's data sync.
                if (chartModel2 != null
                    && chartModel2.getCurrent() != null) {
                    axis.setLabelFormatter(chartModel2
                                            .getCurrent().getDataSync());
                }
                onChanged2();
            }
        }
    }

    @Override
    protected PriceScale createLeftAxis(FontSizeController fontSizer) {
        PriceScale axis = super.createLeftAxis(fontSizer);
        axis.setDensity(2);

        return axis;
    }

    @Override
    protected PriceScale createRightAxis(FontSizeController fontSizer) {
        // The right axis is an overlay renderer that starts hidden, without ticks and with no
        // unit, until setSeries or refreshAxis configures it.
        PriceScale axis = new ChartOverlayRenderer(getComponent(),
                                                     fontSizer,
                                                     getTemplate());
        axis.setOffsets(getTopMargin(), getBottomMargin());
        axis.setDensity(2);

        axis.setUnitAndStep(' ', Double.NaN);
        axis.setVisible(false);
        axis.setShowTicks(false);
        return axis;
    }

    @Override
    public void updateFonts() {
        // The info fonts follow the chart size only when "Info Use scales font size" is set;
        // otherwise they keep their current fonts.
        super.updateFonts();

        ChartSettings3 settings = getTemplate().getDrawing();
        if(textPainter != null){
            if (settings.getBoolean("Info Use scales font size")) {
                Font base
                    = FontUtils.getEffectiveFont(getTemplate()
                                                 .getDrawing()
                                                 .getInfoFontSettings());
                Font font = FontFactory.deriveFontBySize(base,
                                                         chartModel
                                                         .getSize());
                this.textPainter.setFonts(font);
            }
        }
    }

    @Override
    protected void setFontSize(float size) {
        super.setFontSize(size);
        // textPainter is assigned only after the superclass constructor returns, so a call
        // reaching here earlier finds it null.
        if(this.textPainter != null){
            this.textPainter.setSize(size);
        }
    }

    @Override
    public void setBaseFont(Font font) {
        super.setBaseFont(font);

        if(this.textPainter != null){
            Font base
                = FontUtils.getEffectiveFont(getTemplate()
                                             .getDrawing()
                                             .getInfoFontSettings());
            // The info font keeps its own face but takes the base font's size.
            Font font2 = FontFactory.deriveFontBySize(base,
                                                      font.getSize());
            this.textPainter.setFonts(font2);
        }
    }

    /**
     * Called on every bar paint: when scaled fonts are in use and the chart size changed, the info
     * font follows and the model is told the new size.
     */
    private void syncFontSize() {
        if(isReleased2()){
            return;
        }
        if (!usesScaledFonts()) return;
        float oldSize = this.textPainter.getSize();
        float newSize = this.chartModel.getSize();
        if (Float.compare(oldSize, newSize) != 0) {
            this.textPainter.setSize(newSize);
            this.chartModel.limitSize(this, newSize);
        }
    }

    private boolean usesScaledFonts() {
        return getTemplate().getDrawing()
            .getBoolean("Info Use scales font size");
    }

    @Override
    protected void loadStyle() {
        super.loadStyle();

        ChartSettings3 settings = getTemplate().getDrawing();
        this.highColor = settings.getColor("HighValue");
        this.lowColor = settings.getColor("LowValue");

        this.showInfoBar = settings.getBoolean("Show Info Bar");
        this.showContract = settings.getBoolean("Show Contract");
        this.showOpenPrice = settings.getBoolean("Show Open Price");
        this.showHighLowPrices = settings.getBoolean("Show High and Low Prices");
        this.showClosePrice = settings.getBoolean("Show Close Price");

        this.showValues = settings.getBoolean("Show");
        this.showTradingDay = settings.getBoolean("Show Trading Day");
        this.showCalendarDay = settings.getBoolean("Show Calendar Day");
        this.showTime = settings.getBoolean("Show Time");

        this.showIndicatorSideValues = settings
            .getBoolean("showIndicatorsSideValues");
        this.showChartSideValue = settings
            .getBoolean("showChartSideValue");

        this.showQuotedInstrument = settings
            .getBoolean("showQuotedInstrument");

        // useShortNames takes its value from isCompleteInstrumentName.
        this.useShortNames = settings.isCompleteInstrumentName();
    }

    /**
     * Markers are held until removed; removal matches by identity, not equality.
     */
    public void addMarker(Toggleable item) {
        markers.add(item);
    }

    public void removeMarker(Toggleable item) {
        markers.removeIdentity(item);
    }

    private void notifyMarkers() {
        for (int i = 0; i < markers.size(); i++) {
            Toggleable marker = (Toggleable)markers.get(i);
            if (marker.isEnabled()) {
                marker.update();
            }
        }
    }

    /**
     * Gives the smallest minimum among enabled markers that have one, or NaN when none do: enabled
     * minimums 5 and 3 give 3, even if a disabled marker has 1.
     */
    private double minMarkerValue() {
        double min = Double.NaN;
        for (int i = 0; i < markers.size(); i++) {
            Toggleable marker = (Toggleable)markers.get(i);
            if (marker.isEnabled()
                && !Double.isNaN(marker.getMinValue())) {
                min = Double.isNaN(min)
                    ? marker.getMinValue() : Math.min(min, marker.getMinValue());
            }
        }
        return min;
    }

    private double maxMarkerValue() {
        double max = Double.NaN;
        for (int i = 0; i < markers.size(); i++) {
            Toggleable marker = (Toggleable)markers.get(i);
            if (marker.isEnabled()
                && !Double.isNaN(marker.getMaxValue())) {
                max = Double.isNaN(max)
                    ? marker.getMaxValue() : Math.max(max, marker.getMaxValue());
            }
        }
        return max;
    }

    @Override
    protected IndicatorTreeModel createScroller() {
        return new QuoteInfoPanel();
    }

    /**
     * The right unit and tick size follow the primary series; the left ones follow the model's
     * current contract source; each falls back to the superclass when its source is null.
     */
    @Override
    protected char getRightUnit() {
        if (series != null) {
            return series.restart();
        } else {
            return super.getRightUnit();
        }
    }

    @Override
    protected char getLeftUnit() {
        AbstractChart chart
            = chartModel2.getCurrentContractSource();
        if(chart != null)
            return chart.restart();
        else
            return super.getLeftUnit();
    }

    @Override
    protected double getRightUnitSize() {
        if (series != null) {
            return series.getTickSize();
        } else {
            return super.getRightUnitSize();
        }
    }

    @Override
    protected double getLeftUnitSize() {
        AbstractChart chart
            = chartModel2.getCurrentContractSource();
        if(chart != null)
            return chart.getTickSize();
        else
            return super.getLeftUnitSize();
    }

    /**
     * With overlays the left axis exists only under enabled manual limits; with the right axis
     * visible and no visible indicator it always exists.
     */
    @Override
    boolean hasLeftAxis() {
        ManualRange limits = getAdjustRightText();

        if (chartModel2.hasOverlays()) {
            return limits.isEnabled();
        } else if (getAdjustLeftText()
                   && (items.size() == 0 || firstVisibleItem() == null)) {
            return true;
        } else {
            return limits.isEnabled();
        }
    }

    private ManualRange getAdjustRightText() {
        return (ManualRange)getSecondaryLimits();
    }

    /**
     * The current overlay settings receive the new template so they stay in step with the pane.
     */
    @Override
    public void setTemplate(ChartSettings2 settings) {
        super.setTemplate(settings);
        OverlayDataSource series = chartModel2.getCurrentPlotSettings();
        if (series != null) {
            series.setInstrument(settings);
        }
    }

    /**
     * Manual limits get the overlay editor, flagged true with overlays and false when the right
     * axis is visible with a visible indicator; other cases use the superclass editor.
     */
    @Override
    ScaleLimitsEditor createLimitsEditor(char symbol, double location, ScalingSettings limits) {
        if (limits instanceof ManualRange) {
            if (chartModel2.hasOverlays()) {
                return new OverlayScaleEditor
                    (symbol, location, limits, true);
            }

            if (getAdjustLeftText() && firstVisibleItem() != null) {
                return new OverlayScaleEditor
                    (symbol, location, limits, false);
            }
        }

        return super.createLimitsEditor(symbol, location, limits);
    }

    /**
     * Gives the info colour for an overlay from its active view settings: the high colour on a
     * dark background and the low colour on a light one for bars and candles, the line or area
     * colour for those views, and null for any other view.
     */
    private Color getSeriesColor(String key) {
        if (key == null) {
            return null;
        }
        Color background
            = getTemplate().getDrawing().getColor("Background");
        ChartStyleSettings style
            = getTemplate().lookupChartItem(key);
        String name
            = getTemplate().lookupChartItem
            (key).getActiveDataView();
        PropertyContainer properties
            = style.getViewSettings(name);
        Color color;

        //extract the appropriate color depending on the source plot type
        if (name.equals("Bars")){
            if (ColorUtil.isDark(background)) {
                color = (Color)properties.getProperty
                    ("High Bar Color").getValue();
            } else {
                color = (Color)properties.getProperty
                    ("Low Bar Color").getValue();
            }
        } else if (name.equals("Lines")){
            color = (Color)properties.getProperty
                ("Line Color").getValue();
        } else if (name.equals("Candles")){
            if (ColorUtil.isDark(background)) {
                color = (Color)properties.getProperty
                    ("High Candle Color").getValue();
            } else {
                color = (Color)properties.getProperty
                    ("Low Candle Color").getValue();
            }
        } else if (name.equals("Area")){
            color = (Color)properties.getProperty
                ("Area Color").getValue();
        } else {
            color = null;
        }

        return color;
    }

    /**
     * Marks the current overlay data as dirty, updates the ranges and
     * repaints the chart.
     *
     * @param info the property that changed
     */
    @Override
    public void propertyChanged(Property info) {
        // The current overlay settings must exist; they are marked dirty before the ranges are
        // recomputed and the pane repainted.
        chartModel2.getCurrentPlotSettings().setDirty(true);
        updateRanges();
        getComponent().repaint();
    }

    /**
     * After release the range is left as it was; otherwise it is reset and then widened by the
     * qualifying indicators.
     */
    private void computeDataRange(RangeLimits range) {
        if(isReleased2()){
            return;
        }
        range.min = Double.POSITIVE_INFINITY;
        range.max = Double.NEGATIVE_INFINITY;

        if (items.size() == 0) {
            return;
        }
        AbstractIndicator item;
        boolean hasOverlays = chartModel2.hasOverlays();
        boolean indicatorTiedToChart = getAdjustRightText().isEnabled();

        for (int i = 0; i <  items.size(); i++) {
            item = (AbstractIndicator)items.elementAt(i);
            // An indicator counts when overlays exist, it is shown on the price scale, or the
            // secondary manual limits are enabled.
            if (hasOverlays || item.isShowAll() || indicatorTiedToChart)
            {
                range.min = Math.min(range.min, item.getMinValue());
                range.max = Math.max(range.max, item.getMaxValue());
            }
        }
    }

    public CharMapper getSymbolMap() {
        return symbolMap;
    }

    /**
     * Converts through the provider's display for the given chart; without a provider the time is
     * returned unchanged.
     */
    private long adjustTime(long time, AbstractChart ref) {
        if (timeAdjuster != null) {
            time = timeAdjuster.createDisplay(ref).convertTime(time);
        }
        return time;
    }

    //Mouse specific selection of overlays
    @Override
    public boolean acceptsMouseMove(int x, int y) {
        // The hover state is refreshed first so the result reflects this position.
        selectionState.refreshHover(x, y);

        // Returns true when the icon tooltip switches on or off, or when any name is hovered.
        boolean base = iconPainter.validateLayout();
        iconPainter.setLayoutValid(hitBounds.contains(x, y));
        return base != iconPainter.validateLayout()
            || selectionState.hasVisible();
    }

    @Override
    public boolean isDragEnabled() {
        // Starting a drag clears hover and the tooltip; the result reports whether the tooltip was
        // on.
        selectionState.setAllVisible(false);
        boolean base = iconPainter.validateLayout();
        iconPainter.setLayoutValid(false);
        return base != iconPainter.validateLayout();
    }

    @Override
    public boolean canDragAt(int x, int y) {
        // While a name is hovered, the overlay under the point becomes current and the drag is
        // taken; no name under the point refuses the drag without asking the superclass.
        if (selectionState.hasVisible()) {
            String id = (String)selectionState.overlayAt(x, y);

            if (id == null) {
                return false;
            } else {
                ChartOverlay overlay
                    = chartModel2.findOverlay(id);
                chartModel2.setCurrent(overlay);
                return true;
            }
        }
        return super.canDragAt(x, y);
    }

    @Override
    public boolean showPopupMenu(int x, int y) {
        // While a name is hovered the popup request is accepted here without the superclass.
        if (selectionState.hasVisible()) {
            return true;
        } else {
            return super.showPopupMenu(x, y);
        }
    }

    @Override
    public boolean handleLimitClick(int x, int y) {
        // While a name is hovered a modal dialog asks to swap that overlay with the primary
        // series, and the result is the user's answer.
        if (selectionState.hasVisible()) {
            ConfirmationDialog dialog = new ConfirmationDialog
                (Messages.getMessage("Charts",
                                     "swap_overlay_with_primary_msg"),
                 true, "Yes", "No", null, null,
                 IconLoader.loadIcon("Close Modern Large"));
            dialog.showDialog(CVSApplication.getInstance()
                                       .getActiveWindow2(),
                              Messages.getMessage("General",
                                                  "dialog_confirmation"),
                              true);
            return dialog.wasConfirmed();
        }
        return super.handleLimitClick(x, y);
    }

    /**
     * Returns the same mapper as getScaleMapper.
     */
    public ChartScaleMapper getViewport() {
        return viewport;
    }

    public ChartScaleMapper getScaleMapper() {
        return viewport;
    }

    public ChartOverlay getOverlayAt(int x, int y) {
        // A match also makes the overlay current; any failure is reported and null returned.
        try {
            String name = (String)selectionState.overlayAt(x, y);
            if (name == null) {
                return null;
            }
            ChartOverlay overlay = chartModel2
                .findOverlay(name);
            if (overlay == null) {
                return null;
            }
            chartModel2.setCurrent(overlay);
            return overlay;
        } catch (Throwable thr) {
            ErrorReporter.report(thr, this.getClass(),
                                 "Overlays - set as main overlays on right "
                                 + "click");
        }
        return null;
    }

    public void setMainOverlay(String name) {
        ChartOverlay overlay = chartModel2
            .findOverlay(name);
        if (overlay != null) {
            chartModel2.setCurrent(overlay);
        }
    }

    public boolean isHovering() {
        return selectionState.hasVisible();
    }

    /**
     * Returns the model's current overlay index, or -1 without a model or on a reported failure.
     */
    public int getOverlayCount(){
        try {
            if(chartModel2 == null){
                return -1;
            }
            return chartModel2.getCurrentIndex();
        } catch (Throwable thr){
            ErrorReporter.report(thr, this.getClass(),
                                 "Overlays - set as main overlays on right "
                                 + "click");
        }
        return -1;
    }

    public String getOverlayName(){
        try {
            if(chartModel2 == null){
                return null;
            }
            return chartModel2.getCurrentName();
        } catch(Exception thr){
            ErrorReporter.report(thr, this.getClass());
        }
        return null;
    }

    @Override
    public void setScaleListener(PriceLineController listener) {
        super.setScaleListener(listener);
    }

    @Override
    public void onChanged2(){
        // Without a currency provider nothing is updated, not even the icons.
        CurrencyProvider service = getZoomTool();
        if (service == null){
            return;
        }
        // The left axis ticks use the primary series formatter; the right axis uses the current
        // overlay's formatter when one is named.
        ValueFormatter primarySeriesFormatter
            = service.formatterFor(series);
        getLeftAxis().setTickFormatter(primarySeriesFormatter);

        String overlayName = getOverlayName();

        if(overlayName != null){
            ValueFormatter qs
                = service.formatterFor(chartModel2.findOverlay(overlayName)
                                     .getOverlayChart());
            getRightAxis().setTickFormatter(qs);
        }

        // Refreshing last lets the price lines read values under the new formatters.
        refreshIcons();
    }

    @Override
    public void onStateChanged(ZoneProvider zoneProvider) {
        // Only the first provider is kept; later calls are ignored.
        if (timeAdjuster == null) {
            timeAdjuster = zoneProvider;
        }
    }
}
