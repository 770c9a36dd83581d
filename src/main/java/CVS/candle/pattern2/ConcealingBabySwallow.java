/*
 * Describes the Concealing Baby Swallow panel and, whenever it recalculates with a chart attached,
 * hands a freshly built FiveBarPattern over the start-time series to the base class as its
 * listener.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.FiveBarPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class ConcealingBabySwallow extends ChartPanelBase 
  {

    public ConcealingBabySwallow()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLCBS");
        setDescription("Concealing Baby Swallow");
        // The component label is fixed text, while its key repeats the type code.
        addComponent("CDLCBS", "Candle Pattern");
        setComponentProperty("CDLCBS", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Exits early when the panel is not yet on a chart.
       if ((c = getChart()) == null)
           return;
       SeriesAccessor sa = c.getStartTime();
       
       FiveBarPattern bb = new FiveBarPattern (sa);
       setListener(bb);
      }

  }
