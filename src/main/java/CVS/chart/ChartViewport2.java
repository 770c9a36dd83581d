/*
 * Exposes a ChartArea's geometry and data to pad code through ChartLayoutHost. Repaint, layout and
 * bounds calls forward to the area or its chartPanel, and value queries read the panel's left
 * price range or the chart's bar data. The layout pass sizes the left axis from the primary chart,
 * then recomputes bounds and repaints.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import app.chart.pad2.PadTargetResolver;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;

class ChartViewport2
        extends PadBase
        implements ChartLayoutHost {

    /**
     * Chart type fixed at construction; only values 0 and 1 allow the left axis to take the
     * primary chart's width.
     */
    private byte mode;
    private Insets margins = new Insets(0, 0, 0, 0);
    final ChartArea owner;

    public ChartViewport2(ChartArea area, byte chartType, PadTargetResolver crosshair) {
        super(crosshair);
        this.owner = area;
        this.mode = chartType;
    } // ()

    @Override
    public void requestRepaint() {owner.repaint();} // requestRepaint()

    @Override
    public void revalidate() {owner.revalidateLayout();} // revalidate()

    @Override
    public void updateLayout() {
        int leftWidth = 0;
        // Both the null check and hasPrimaryChart must pass; otherwise the width stays 0.
        if (owner.primaryChart != null)
            if (owner.hasPrimaryChart())
                leftWidth = owner.primaryChart.getComponent().getSize().width;
        owner.updateAxisMetrics();
        // The same width goes to the left axis and to the layout's right margin, and both are
        // zeroed when the feature or mode does not allow it.
        if (ChartOptions.isProFeatureAvailable() && (mode == 0 || mode == 1)) {
            owner.chartPanel.setLeftAxisWidth(leftWidth);
            owner.layoutRects.setRightMargin(leftWidth);
        } else {
            owner.chartPanel.setLeftAxisWidth(0);
            owner.layoutRects.setRightMargin(0);
        }
        // Bounds are recomputed only after the axis widths are set, so they include the new
        // widths.
        owner.updateBounds();
        owner.repaintLayers();
    } // updateLayout()

    @Override
    public Component getComponent() {return owner;} // getComponent()

    @Override
    public Rectangle getBounds() {return owner.chartPanel.getBounds();} // getBounds()

    @Override
    public Insets getInsets() {
        margins.top = owner.chartPanel.getTopMargin();
        margins.left = 0;
        margins.right = owner.chartPanel.getRightAxis().getBounds().width;
        if (owner.chartPanel.getLeftAxis().isVisible()) {
            margins.left = owner.chartPanel.getLeftAxis().getBounds().width;
            // When the left axis is shown its width moves from the right inset to the left one;
            // with a right axis of 60 and a left axis of 40, left becomes 40 and right becomes 20.
            margins.right -= owner.chartPanel.getLeftAxis().getBounds().width;
        }
        margins.bottom = owner.chartPanel.getBottomMargin();
        return margins;
    } // getInsets()

    @Override
    public int getX() {return owner.x;} // getX()

    @Override
    public int getWidth() {return owner.width;} // getWidth()

    @Override
    public int getY() {return owner.y;} // getY()

    @Override
    public double getLastValue() {
        try {
            // Reads the first element of the chart's start-time list. A null bar, or any Throwable
            // on the way such as a failed cast, gives NaN instead of an exception.
            PriceBar lastBar = (PriceBar)owner.chart.getStartTime().getFirst();
            return lastBar == null ? Double.NaN : lastBar.last;
        } catch (Throwable error) {
            return Double.NaN;
        }
    } // getLastValue()

    @Override
    public double getMin() {return owner.chartPanel.getLeftRange().min;} // getMin()

    @Override
    public double getMax() {return owner.chartPanel.getLeftRange().max;} // getMax()

    @Override
    public Refreshable getRefreshable() {return owner;} // getRefreshable()

    @Override
    public LayoutRects getLayoutRects() {return owner.layoutRects;} // getLayoutRects()

    @Override
    public SizeProvider getSizeProvider() {return owner.getSizeProvider();} // getSizeProvider()

    @Override
    public FontSizeController getFontSizeController() {return owner.fontSizeController;} // getFontSizeController()

} // class
