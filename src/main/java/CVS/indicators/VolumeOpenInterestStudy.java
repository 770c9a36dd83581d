/*
 * Shows traded volume as coloured bars and open interest as a line, on an alternate axis. The VOL
 * component is drawn by a ColorBarDataView2, which supplies the up and down bar colours, and
 * computeBarColor picks one for each bar from its first and last prices. setDataSet decides,
 * before passing the data on, whether every bar uses the up colour.
 */
package CVS.indicators;

import CVS.util.ErrorReporter;
import CVS.properties.PropertyContainer;
import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.ColorBarStudy;
import CVS.chart.DataSetProvider;
import CVS.chart.IndicatorGroup;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.candle.pattern.OpenInterestValue;
import CVS.candle.pattern.VolumeValue;

import java.awt.Color;

public class VolumeOpenInterestStudy
        extends ColorBarStudy {
    private VolumeValue volumeSource;
    private OpenInterestValue oiSource;
    /**
     * True for single-tick charts and spread instruments, where one colour is used for every
     * volume bar.
     */
    private boolean singleColor;

    public VolumeOpenInterestStudy() {
        setCategory(IndicatorGroup.VOLUME);
        setType("VOL");
        setDescription("Volume & Open Interest");
        setAlternateAxis(true);
        addComponent("VOL", "color bar dataview");
        addComponent("OI", "Lines");
        setComponentProperty("VOL", "Stick Color", Color.CYAN);
        setComponentProperty("VOL", "Stick Level", Double.valueOf(0.0));
        setComponentProperty("OI", "Line Color", Color.WHITE);
        setComponentProperty("OI", "Line Width", Integer.valueOf(1));
        setComponentProperty("OI", "Line Style", "Continuous");
    }

    @Override
    protected void recalculate() {
        // Readers are recreated on each recalculate; values come straight from each item, with NaN
        // for unknown components.
        this.volumeSource = new VolumeValue();
        this.oiSource = new OpenInterestValue();
    }

    @Override
    protected double computeComponentValue(String component, Object itemKey) {
        if (component.equals("VOL")) return this.volumeSource.value(itemKey);
        if (component.equals("OI")) return this.oiSource.value(itemKey);
        return 0.0D / 0.0D;
    }

    @Override
    protected Color computeBarColor(String component, Object itemKey) {
        if (!(isColorBarEnabled())) return null;
        PriceBar bar = (PriceBar) itemKey;
        // Bars lacking a first or last price get no colour, and no bar gets one when colour bars
        // are off.
        if ((bar == null) || (Double.isNaN(bar.last)) || (Double.isNaN(bar.first))) {
            return null;
        }
        // The colours are looked up by the names ColorBarDataView2 declares, on the properties of
        // component 0.
        PropertyContainer container = getComponentProperties(0);
        if (this.singleColor) {
            return ((Color) container.getProperty("Up Bars Color").getValue());
        }
        // E.g. first 50 and last 48 gives the down colour; an unchanged or rising bar gets the up
        // colour.
        if (bar.first > bar.last) {
            return ((Color) container.getProperty("Down Bars Color").getValue());
        }

        return ((Color) container.getProperty("Up Bars Color").getValue());
    }

    @Override
    protected boolean isColoredComponent(String component) {
        return component.equals("VOL");
    }

    @Override
    public void setDataSet(AbstractChart dataSet) {
        // Reset first so a previous data set's setting does not carry over; if the checks throw,
        // the error is reported and the data set still goes to the superclass.
        this.singleColor = false;
        try {
            if (dataSet != null) {
                ChartDescriptor chartDescriptor = dataSet.getSymbolInfo().getChartDescriptor();
                if ((chartDescriptor != null)
                        && (chartDescriptor.getCode().equals("tick"))
                        && (chartDescriptor.resolve() == 1)) {
                    this.singleColor = true;
                }
                if (dataSet.getSymbolInfo().getSpreadDescriptor() != null) {
                    this.singleColor = true;
                }
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "determine if we should only one color to display the VOL");
        }
        super.setDataSet(dataSet);
    }

    @Override
    protected PlotItem createComponentRenderer(String component, String rendererName, DataSetProvider provider) {
        // Only the VOL component names this renderer; every other component gets the default one.
        if (rendererName.equals("color bar dataview")) {
            return new ColorBarDataView2(this, "color bar dataview", provider);
        }
        return super.createComponentRenderer(component, rendererName, provider);
    }
}
