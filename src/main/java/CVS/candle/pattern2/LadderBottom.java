/*
 * Registers the Ladder Bottom panel and, on recalculation with a chart present, installs a
 * FiveBarReversalPattern over the chart's start-time series, with a tolerance of one tick.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.FiveBarReversalPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class LadderBottom extends ChartPanelBase
  {

    public LadderBottom()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLLB");
        setDescription("Ladder Bottom");
        addComponent("CDLLB", "Candle Pattern");
        // "CDLLB" must match the key given to addComponent above.
        setComponentProperty("CDLLB", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // With no chart attached, the method returns without building anything.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       FiveBarReversalPattern bb = new FiveBarReversalPattern(sa);
       // A tick of 0.01 gives a tolerance of 0.01.
       bb.setTolerance(c.getTickSize()*1.0);
       setListener(bb);
      }

  }
