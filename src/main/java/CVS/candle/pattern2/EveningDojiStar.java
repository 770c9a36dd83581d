/*
 * Defines the Evening Doji Star panel, which on recalculation attaches a FlatTopPattern over the
 * chart's start-time series with a tolerance of one tick.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.FlatTopPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class EveningDojiStar extends ChartPanelBase
  {

    public EveningDojiStar()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLEDS");
        setDescription("Evening Doji Star");
        // Adds the single component under the type code, which the color setting below looks up.
        addComponent("CDLEDS", "Candle Pattern");
        setComponentProperty("CDLEDS", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // No chart means no tick size, so the method stops here.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       FlatTopPattern bb = new FlatTopPattern (sa);
       // With a tick size of 0.1 the tolerance is 0.1.
       bb.setTolerance(c.getTickSize()*1.0);
       setListener(bb);
      }

  }
