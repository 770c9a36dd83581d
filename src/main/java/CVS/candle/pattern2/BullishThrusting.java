/*
 * Declares the Bullish Thrusting pattern panel with one colored component, and on recalculation
 * attaches a new ThreeBarReversal built over the chart's start-time series.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.ThreeBarReversal;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class BullishThrusting extends ChartPanelBase
{

    
    public BullishThrusting()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLBLTH");
        setDescription("Bullish Thrusting");
        // "CDLBLTH" is both the type and the component key, and the color lookup below depends on
        // that match.
        addComponent("CDLBLTH", "Candle Pattern");
        setComponentProperty("CDLBLTH", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Returns before touching the series when no chart is attached.
       if ((c = getChart()) == null)
           return;
       SeriesAccessor sa = c.getStartTime();
       
       ThreeBarReversal bb = new ThreeBarReversal (sa);
       setListener(bb);
      }

  }
