/*
 * Sets up the Unique Three River panel and, on recalculation, installs a GapPattern over the
 * chart's start-time series with a tolerance of one tick of the current chart.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.GapPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class UniqueThreeRiver extends ChartPanelBase 
  {

    public UniqueThreeRiver()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLU3R");
        setDescription("Unique Three River");
        addComponent("CDLU3R", "Candle Pattern");
        // Colors the component registered under "CDLU3R"; both strings must match.
        setComponentProperty("CDLU3R", "Color", new Color(204,204,0));
        
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // No chart means no tick size to read, so the method returns.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       GapPattern bb = new GapPattern (sa);
       // With a tick of 0.25 the tolerance is 0.25.
       bb.setTolerance (c.getTickSize()*1.0);
       setListener(bb);
      }

  }
