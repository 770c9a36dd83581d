/*
 * Defines the Two Crows panel, which on recalculation hands a new DojiReversal built over the
 * chart's start-time series to setListener whenever a chart is attached.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.DojiReversal;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class TwoCrows extends ChartPanelBase
  {
 
    public TwoCrows()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDL2C");
        setDescription("Two Crows");
        addComponent("CDL2C", "Candle Pattern");
        // This key must equal the one given to addComponent above.
        setComponentProperty("CDL2C", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Returns immediately when there is no chart.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       DojiReversal bb = new DojiReversal (sa);
       setListener(bb);
      }

  }
