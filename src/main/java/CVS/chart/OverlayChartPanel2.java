/*
 * Draws a chart pane that holds a primary series plus optional overlay series, each scaled by its
 * own value range. Item 0 is the primary series and uses the left range; every later item uses the
 * secondary limits, which this class creates as a ManualRange, and firstVisibleItem returns item 1
 * whenever at least two items exist. addItem recomputes the ranges and calls onLayoutChanged,
 * which sets each axis's unit and label formatter. copyItemRange and hasLeftAxis change behaviour
 * depending on whether the secondary range is automatic, and the info bar can be shifted for the
 * contract name or hidden by style.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Panel that renders overlay chart data. see {@link ChartHost2}
 */
public class OverlayChartPanel2 extends DrawGroup {
    /**
     * Data source asked by paintValues whether overlays exist; both constructors assign it.
     */
    private ChartHost2 dataSet;
    /**
     * Optional formatter applied to an axis whose series shows all values; when null, the axis
     * formatter is left as it is in that case.
     */
    private CharMapper labelFormat = null;
    /**
     * Read by paintValues; the constructors start it as true and loadStyle overwrites it from the
     * "Show Info Bar" style setting.
     */
    private boolean showInfoBar;

    /**
     * Creates the chart panel.
     *
     * @param component         chart surface
     * @param controller        font size controller
     * @param template          chart settings
     * @param overlayDataSource parent data source
     * @param labels            axis labeller, or null if no custom format required.
     */
    public OverlayChartPanel2(ChartSurface component,
                              FontSizeController controller,
                              ChartSettings2 template,
                              ChartHost2 overlayDataSource,
                              CharMapper labels) {
        super(component, controller, template, overlayDataSource);
        this.labelFormat = labels;
        updateMargins();
        dataSet = overlayDataSource;
        showInfoBar = true;
    }

    /**
     * Creates the chart panel for the given indicator.
     *
     * @param component  chart surface
     * @param controller font size controller
     * @param template   chart settings
     * @param axis       indicator passed to the parent panel
     * @param dataSource parent data source
     * @param labels     axis labeller, or null if no custom format required.
     */
    public OverlayChartPanel2(ChartSurface component,
                              FontSizeController controller,
                              ChartSettings2 template,
                              AbstractIndicator axis,
                              ChartHost2 dataSource,
                              CharMapper labels) {
        super(component, controller, template, axis, dataSource);
        this.labelFormat = labels;
        updateMargins();
        dataSet = dataSource;
        showInfoBar = true;
    }

    /**
     * @return top margin
     */
    @Override
    protected int computeTopMargin() {
        // Reserves 20 extra pixels at the top while values are visible, on top of the configured
        // margin width.
        return (isValuesVisible() ? 20 : 0) + ChartOptions.getMarginWidth();
    }

    /**
     * @return bottom margin
     */
    @Override
    protected int computeBottomMargin() {
        return ChartOptions.getMarginHeight();
    }

    /**
     * @see ChartPanel#paintItems(Graphics, InteractionMode, int, int, int, int, int, int, int, PaintFlags)
     */
    @Override
    protected void paintItems(Graphics g, InteractionMode mode, int ownerX, int ownerY, int width, int height, int lineStartX, int lineEndX, int seriesHeight, PaintFlags tooltip) {
        // Released and empty panels draw nothing; a single series is drawn by the base class with
        // its normal scaling.
        if (isReleased2() || items.size() == 0)
            return;
        if (items.size() == 1) {
            super.paintItems(g, mode, ownerX, ownerY, width, height, lineStartX, lineEndX, seriesHeight, tooltip);
            return;
        }
        // With two or more series each component is rendered inside the inner bounds, shifted
        // right by seriesHeight and narrowed by the same amount.
        Rectangle box = getInnerBounds();

        //Find the axis ranges
        RangeLimits range = getLeftRange();
        double primaryMin = range.min;
        double primaryMax = range.max;

        boolean antialias = isAntialiasing();

        int seriesSize = items.size();
        for (int i = 0; i <= seriesSize - 1; i++) {
            AbstractIndicator series = (AbstractIndicator) items.elementAt(i);
            //set the right ranges depending on series being rendered
            if (i != 0) {
                primaryMin = ((ManualRange) getSecondaryLimits()).getMin();
                primaryMax = ((ManualRange) getSecondaryLimits()).getMax();
            }

            // Only components marked visible are rendered, each given the current min and max and
            // the antialias setting.
            for (int j = 0; j < series.getComponentCount(); j++) {
                if (series.isVisible(series.getComponentNameAt(j))) {
                    series.getComponentRendererAt(j).render(g,
                            mode,
                            ownerX + seriesHeight,
                            box.y,
                            box.width - seriesHeight,
                            box.height,
                            primaryMin,
                            primaryMax,
                            lineStartX,
                            lineEndX,
                            antialias,
                            null);
                }
            }
        }
    }

    /**
     * @see ChartPanel#paintValues(Graphics, InteractionMode, int, int, int, int, Object, boolean, PaintFlags)
     */
    @Override
    protected void paintValues(Graphics g, InteractionMode mode, int ownerX, int ownerY, int height, int lineStartX, Object selectedRecord, boolean chartX, PaintFlags tooltip) {
        if (!showInfoBar)
            return;
        // Extra space applies only when a second series exists and the host reports no overlays.
        boolean needsExtraSpace = (firstVisibleItem() != null && !dataSet.hasOverlays());
        int extraX = 0;
        // With "Show Contract" set, the values move right by the second series' type name width
        // plus 43 pixels; a name 57 pixels wide gives extraX 100.
        if (needsExtraSpace && getTemplate().getDrawing().getBoolean("Show Contract")) {
            String name = firstVisibleItem().getTypeName();
            extraX += 43 + g.getFontMetrics().stringWidth(name);
        }
        super.paintValues(g, mode, ownerX + extraX, ownerY, height + extraX, lineStartX, selectedRecord, chartX, tooltip);
    }

    /**
     * Adds an indicator to the items collection
     *
     * @param indicator to include
     */
    @Override
    public void addItem(AbstractIndicator indicator) {
        // Released panels ignore new items; otherwise the indicator is appended before the ranges
        // are recalculated.
        if (isReleased2())
            return;
        items.addElement(indicator);
        if (hasSecondSeries()) {
            RangeLimits range = getDataRange();
            RangeLimits itemRange = getItemRange();
            // With an automatic secondary range, the data range and item range both span all
            // items: items spanning 1 to 5 and 3 to 9 give 1 to 9 for both.
            if (((ManualRange) getSecondaryLimits()).isAutoRange()) {
                // Starting from the infinities guarantees the first item's min and max replace
                // them.
                double minimum = Double.POSITIVE_INFINITY;
                double maximum = Double.NEGATIVE_INFINITY;

                final int size = items.size();
                for (int i = 0; i < size; i++) {
                    AbstractIndicator item = (AbstractIndicator) items.elementAt(i);

                    double min = item.getMinValue();
                    if (min < minimum)
                        minimum = min;

                    double max = item.getMaxValue();
                    if (max > maximum)
                        maximum = max;
                }
                itemRange.min = minimum;
                range.min = minimum;
                itemRange.max = maximum;
                range.max = maximum;
            } else {
                // With a manual secondary range, the item range follows the primary series and the
                // data range follows the second series.
                AbstractIndicator primarySeries = getFirstSeries();
                if (primarySeries == null) {
                    return;
                }
                AbstractIndicator overlaySeries = firstVisibleItem();
                if (overlaySeries == null) {
                    return;
                }
                itemRange.min = primarySeries.getMinValue();
                itemRange.max = primarySeries.getMaxValue();
                range.min = overlaySeries.getMinValue();
                range.max = overlaySeries.getMaxValue();
            }

            // Axis units and formatters are refreshed after each range recalculation with two or
            // more series.
            onLayoutChanged();
        } else
            super.copyItemRange(getItemRange());

        getScroller().addIndicator(indicator);
    }

    /**
     * @see CVS.chart.ChartPanel#onLayoutChanged()
     */
    @Override
    protected void onLayoutChanged() {
        // The right axis takes its unit from the second series only when that series shows all
        // values; otherwise it gets the blank unit ' ' and no label formatter.
        AbstractIndicator rightSeries = firstVisibleItem();
        if (rightSeries != null && rightSeries.isShowAll()) {
            getRightAxis().setUnitAndStep(rightSeries.getSymbol(), Double.NaN);
            if (labelFormat != null)
                getRightAxis().setLabelFormatter(labelFormat);
        } else {
            getRightAxis().setUnitAndStep(' ', Double.NaN);
            getRightAxis().setLabelFormatter(null);
        }

        // The left axis follows the same rule for the first series.
        AbstractIndicator leftSeries = getFirstSeries();
        if (leftSeries != null && leftSeries.isShowAll()) {
            getLeftAxis().setUnitAndStep(leftSeries.getSymbol(), Double.NaN);
            if (labelFormat != null)
                getLeftAxis().setLabelFormatter(labelFormat);
        } else {
            getLeftAxis().setUnitAndStep(' ', Double.NaN);
            getLeftAxis().setLabelFormatter(null);
        }

        // With a single series the right axis repeats the left axis unit, so both sides are
        // labelled alike.
        if (rightSeries == null && leftSeries != null && leftSeries.isShowAll()) {
            getRightAxis().setUnitAndStep(leftSeries.getSymbol(), Double.NaN);
            if (labelFormat != null)
                getRightAxis().setLabelFormatter(labelFormat);
        }
    }

    /**
     * @return series or null if not present
     */
    private AbstractIndicator getFirstSeries() {
        if (items.size() >= 1)
            return (AbstractIndicator) items.elementAt(0);
        else
            return null;
    }

    /**
     * @return series or null if not present
     */
    @Override
    AbstractIndicator firstVisibleItem() {
        // Returns the item at index 1 whenever two or more items exist, otherwise null; visibility
        // is not consulted.
        if (hasSecondSeries())
            return (AbstractIndicator) items.elementAt(1);
        else
            return null;
    }

    /**
     * Checks whether right series exists
     *
     * @return true if there are two series
     */
    private boolean hasSecondSeries() {
        return getItems().size() >= 2;
    }

    /**
     * @see ChartPanel#copyItemRange(RangeLimits)
     */
    @Override
    public void copyItemRange(RangeLimits range) {
        // Only with two series and a manual secondary range is the given range widened to cover
        // the second series; otherwise the base class handles it.
        boolean hasLeftAxis = hasLeftAxis();
        if (hasSecondSeries() && !hasLeftAxis) {
            AbstractIndicator series = firstVisibleItem();
            if (series == null)
                super.copyItemRange(range);
            else {
                // Infinite or NaN bounds are replaced by the second series' bounds; finite bounds
                // are widened, so a range of 2 to 8 with a series of 1 to 5 becomes 1 to 8.
                if (Double.isInfinite(range.min) || Double.isNaN(range.min) || Double.isInfinite(range.max) || Double.isNaN(range.max)) {
                    range.min = series.minValue;
                    range.max = series.maxValue;
                } else {
                    range.min = Math.min(range.min, series.minValue);
                    range.max = Math.max(range.max, series.maxValue);
                }
            }
        } else
            super.copyItemRange(range);
    }

    /**
     * @see ChartPanel#hasLeftAxis()
     */
    @Override
    boolean hasLeftAxis() {
        // One series always has a left axis; with two, the left axis exists only while the
        // secondary range is automatic.
        if (hasSecondSeries()) {
            return ((ManualRange) getSecondaryLimits()).isAutoRange();
        } else {
            return true;
        }
    }

    /**
     * @see DrawGroup#createLimitsEditor(char, double, ScalingSettings)
     */
    @Override
    ScaleLimitsEditor createLimitsEditor(char unit, double interval, ScalingSettings range) {
        // A ManualRange with more than one item gets an OverlayScaleEditor; every other case uses
        // the base editor.
        if (range instanceof ManualRange && getItems().size() > 1)
            return new OverlayScaleEditor(unit, interval, range, false);
        else
            return super.createLimitsEditor(unit, interval, range);
    }

    /**
     * @see CVS.chart.ChartPanel#createSecondaryLimits()
     */
    @Override
    ScalingSettings createSecondaryLimits() {
        // The casts to ManualRange elsewhere in this class expect the secondary limits to be of
        // this type.
        return new ManualRange();
    }

    /**
     * @see CVS.chart.ChartPanel#createRightAxis(FontSizeController)
     */
    @Override
    protected PriceScale createRightAxis(FontSizeController controller) {
        PriceScale scale = new ChartOverlayRenderer(
                getComponent(),
                controller,
                getTemplate());
        // Offsets are taken from the margins at creation time; the axis starts hidden, without
        // tick marks or a unit.
        scale.setOffsets(getTopMargin(),
                getBottomMargin());
        scale.setDensity(2);
        scale.setUnitAndStep(' ', Double.NaN);
        scale.setVisible(false);
        scale.setShowTicks(false);
        return scale;
    }

    @Override
    protected void loadStyle() {
        super.loadStyle();
        // The info bar flag is refreshed on each style reload, after the base style is applied.
        showInfoBar = getTemplate().getDrawing().getBoolean("Show Info Bar");
    }
} // class OverlayChartPanel2
