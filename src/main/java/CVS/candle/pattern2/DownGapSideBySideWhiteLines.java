/*
 * Declares the Down Gap Side By Side White Lines panel and, on recalculation, installs a
 * TolerancePlateauPattern over the chart's start-time series with a one-tick tolerance.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.TolerancePlateauPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class DownGapSideBySideWhiteLines extends ChartPanelBase
  {

    public DownGapSideBySideWhiteLines()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLDGW");
        setDescription("Down Gap Side By Side White Lines");
        // The key "CDLDGW" is reused on the next line, so renaming it here means renaming it there
        // as well.
        addComponent("CDLDGW", "Candle Pattern");
        setComponentProperty("CDLDGW", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Leaves the listener untouched when there is no chart.
       if ((c = getChart()) == null)
           return;
       SeriesAccessor sa = c.getStartTime();
       
       TolerancePlateauPattern bb = new TolerancePlateauPattern (sa);
       // For a tick of 0.25 the tolerance is 0.25.
       bb.setTolerance (c.getTickSize()*1.0);
       setListener(bb);
      }

  }
