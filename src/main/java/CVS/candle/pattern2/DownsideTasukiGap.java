/*
 * Registers the Downside Tasuki Gap panel and, on each recalculation with a chart present, hands a
 * newly constructed HigherLowPattern over the chart's start-time series to setListener.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.HigherLowPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class DownsideTasukiGap extends ChartPanelBase 
  {

    public DownsideTasukiGap()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLDTG");
        setDescription("Downside Tasuki Gap");
        // Type code and component key are the same string, so both must change together.
        addComponent("CDLDTG", "Candle Pattern");
        setComponentProperty("CDLDTG", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Recalculation is a no-op without an attached chart.
       if ((c = getChart()) == null)
           return;
       SeriesAccessor sa = c.getStartTime();
       
       HigherLowPattern bb = new HigherLowPattern (sa);
       setListener(bb);
      }

  }
