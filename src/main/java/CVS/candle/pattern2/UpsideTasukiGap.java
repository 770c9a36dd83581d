/*
 * Registers the Upside Tasuki Gap panel and, whenever it recalculates with a chart attached, sets
 * a new TroughReversalPattern over the chart's start-time series as its listener.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.TroughReversalPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class UpsideTasukiGap extends ChartPanelBase 
  {

    public UpsideTasukiGap()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLUTG");
        setDescription("Upside Tasuki Gap");
        addComponent("CDLUTG", "Candle Pattern");
        // The type code "CDLUTG" is reused as the component key for this color.
        setComponentProperty("CDLUTG", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Returns without doing anything when there is no chart.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       TroughReversalPattern bb = new TroughReversalPattern (sa);
       setListener(bb);
      }

  }
