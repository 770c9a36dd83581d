/*
 * Base class for the chart's info box overlays. It registers itself with its host in the
 * constructor and passes each indicator add, remove and change event to the matching abstract
 * hook. A group change triggers updateContent. setChart derives the box label from the chart. The
 * first time the box is shown, it asks the component host for a position, unless loaded settings
 * already supplied one. Hit testing and containment both use the box's own bounds, and release
 * drops every reference and unregisters from the host.
 */
package CVS.chart;

import CVS.chart.currency.CurrencyListener;
import CVS.chart.currency.CurrencyProvider;
import CVS.q.c.timezone.TimeZoneListener;
import CVS.properties.PropertyContainer;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class AbstractChartRenderer extends OverlayBox implements CurrencyListener,
                                                                   GroupListener,
                                                                   HitTester,
                                                                   TimeZoneListener
{
    private PriceBar bar;

    private IndicatorsContainer indicators;
    private AbstractChart chartInfo;
    
    ChartHost2 host;
    private CharMapper charMapper;
    /**
     * Starts true and is cleared by the first placement in setVisible, or by loadFrom when the
     * saved settings carry a position.
     */
    private boolean initialPlacement;
    private ComponentHost componentHost;
    /**
     * Last provider passed to onProviderChanged; getLabelFont hands it back, and it is null until
     * the first call or after release.
     */
    private CurrencyProvider painter;

    //-----------------------------------------------------
    public AbstractChartRenderer(ComponentBounds bounds,
                                 ChartHost2 host,
                                 FontSizeController controller)
    {
        super(bounds, controller);

        // The host must be assigned before addListener, because that call goes through this.host;
        // release later removes the same registration.
        this.host = host;

        this.bar = null;
        this.indicators = null;
        this.chartInfo = null;

        this.host.addListener(this);

        this.initialPlacement = true;
    }
    
    //----------------------------------------------------
    @Override
    public void release()
    {
        // Makes release idempotent, so a second call cannot reach removeListener or super.release
        // again.
        if (this.isReleased2() == true)
            return;

        this.bar = null;

        this.indicators = null;
        this.chartInfo = null;
        if (this.host != null)
            this.host.removeListener(this);
        this.host = null;
        this.painter = null;

        // The superclass is released last, after this class has dropped its own references and
        // listener.
        super.release();
    }

    //-----------------------------------------------------
    abstract void onOverlayAdded(ChartOverlay indicator);
    abstract void onOverlayRemoved(ChartOverlay indicator);
    abstract void onOverlayChanged(ChartOverlay indicator);

    abstract void updateOverlayChart(AbstractChart chartData, String namespace);
    abstract void updateContent();
    abstract void updateLayout();

    //-----------------------------------------------------
    public void setBar(PriceBar bar)
    {
        this.bar = bar;
    }

    //-----------------------------------------------------
    public void setCharMapper(CharMapper mapper)
    {
        this.charMapper = mapper;
    }

    //-----------------------------------------------------
    public void setChart(AbstractChart chartInformation)
    {
        this.chartInfo = chartInformation;

        // A trading chart is labelled with its indexed name, built from bar minutes and the
        // day-only flag. Any other chart uses the plain name with the day-only flag, and a null
        // chart clears the label to the empty string.
        if (chartInformation != null)
        {
            this.setLabel(
                chartInformation.isTrading() ?
                    chartInformation.getSymbolInfo().getIndexedName(
                        chartInformation.getBarMinutes(),
                        chartInformation.isDayOnly()) :
                    chartInformation.getSymbolInfo().getName(
                        chartInformation.isDayOnly()));
        }
        else
            this.setLabel("");
    }

    //-----------------------------------------------------
    public AbstractChart getChart()
    {
        return this.chartInfo;
    }

    //-----------------------------------------------------
    public void setIndicators(IndicatorsContainer indicators)
    {
        this.indicators = indicators;
    }

    //-----------------------------------------------------
    /**
     * return the active color to use for this plot for annotation
     */
    Color resolveColor(PlotItem item, Color chartBackground)
    {
        // handle only the built in ones for now
        if (item == null)
            return null;

        // Only the built-in names Bars, Lines, Candles and Area are matched. Any other name
        // returns null, as does a null item.
        String base = item.getName();
        PropertyContainer attr = item.getAttributes();

        if (base.equals("Bars") == true)
        {
            // For Bars and Candles, the background picks the property: when ColorUtil says white
            // text is not needed, the High colour is used, otherwise the Low colour. Lines and
            // Area ignore the background; for example, "Lines" always returns its "Line Color"
            // value.
            if (!ColorUtil.shouldUseWhiteText(chartBackground))
            {
                return (Color) attr.getProperty(
                    "High Bar Color").getValue();
            }
            else
            {
                return (Color) attr.getProperty(
                    "Low Bar Color").getValue();
            }
        }
        else if (base.equals("Lines") == true)
        {
            return (Color)attr.getProperty(
                "Line Color").getValue();
        }
        else if (base.equals("Candles") == true)
        {
            if (!ColorUtil.shouldUseWhiteText(chartBackground))
            {
                return (Color)attr.getProperty(
                    "High Candle Color").getValue();
            }
            else
            {
                return (Color)attr.getProperty(
                    "Low Candle Color").getValue();
            }
        }
        else if (base.equals("Area") == true)
        {
            return (Color)attr.getProperty(
                "Area Color").getValue();
        }

        // not handled, ignored
        return null;
    }


    @Override
    public void onIndicatorAdded(ChartOverlay result)
    {
        // The three indicator callbacks forward unchanged to the abstract overlay hooks that
        // subclasses implement.
        this.onOverlayAdded(result);
    }

    @Override
    public void onIndicatorRemoved(ChartOverlay result)
    {
        this.onOverlayRemoved(result);
    }

    @Override
    public void onIndicatorChanged(ChartOverlay result)
    {
        this.onOverlayChanged(result);
    }

    @Override
    public void onChanged()
    {
        this.updateContent();
    }

    @Override
    public void setVisible(boolean flag)
    {
        // Visibility is applied before any placement, so the box is shown or hidden even when no
        // placement happens.
        super.setVisible(flag);

        if (flag == true && this.initialPlacement == true)
        {
            // With no component host yet, the flag stays true, so a later show after
            // setComponentHost can still place the box.
            if (this.componentHost == null)
                return;

            Point p = this.componentHost.getPositionFor(this);
            // A null position keeps the current bounds, but the flag is still cleared, so the host
            // is asked only once; width and height are never changed here.
            if (p != null)
                this.setBounds(p.x, p.y, this.getWidth(), this.getHeight());

            this.initialPlacement = false;
        }
    }

    //---------------------------------------------------------
    @Override
    public void loadFrom(ChartSettings2 props)
    {
        super.loadFrom(props);

        // Superclass settings are loaded first; a null settings object changes nothing here.
        if (props == null)
            return;

        InfoBox settings = props.getInfoBoxSettings();

        // The saved position counts only when both coordinates are nonzero. For example, (0, 40)
        // still lets the component host place the box when it is first shown.
        if (settings.getPositionX() != 0 && settings.getPositionY() != 0)
            this.initialPlacement = false;
    }

    //---------------------------------------------------------
    public void setComponentHost(ComponentHost host)
    {
        this.componentHost = host;
    }

    /**
     * The info box has no menu of its own: a right click is left to the chart.
     */
    public boolean handleRightClick(int x, int y)
    {
        return false;
    }

    @Override
    public Rectangle getHitArea()
    {
        // The hit area and contains both use the current bounds, so they always agree; the box
        // reacts to input only while it is visible.
        return this.getBounds();
    }

    @Override
    public boolean contains(int x, int y)
    {
        return this.getBounds().contains(x, y);
    }

    @Override
    public boolean isInteractive()
    {
        return this.isVisible();
    }

    @Override
    public Rectangle getHostBounds()
    {
        return super.getHostBounds();
    }

    //-----------------------------------------------------
    @Override
    public void onProviderChanged(CurrencyProvider painter)
    {
        this.painter = painter;
    }

    //-----------------------------------------------------
    CurrencyProvider getLabelFont()
    {
        return this.painter;
    }
}
// EOF
