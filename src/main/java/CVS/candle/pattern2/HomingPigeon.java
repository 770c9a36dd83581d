/*
 * Registers the Homing Pigeon panel and, on recalculation, attaches a ThreeBarSwingLowPattern that
 * reads the chart's start-time series with a tolerance of one tick.
 */
package CVS.candle.pattern2;

import CVS.candle.pattern.ThreeBarSwingLowPattern;
import CVS.chart.AbstractChart;
import CVS.chart.ChartPanelBase;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

public class HomingPigeon extends ChartPanelBase
  {

    public HomingPigeon()
      {
        setShowAll(true);
        setCategory(IndicatorGroup.PATTERNS);
        setType("CDLHP");
        setDescription("Homing Pigeon");
        addComponent("CDLHP", "Candle Pattern");
        // Shares the "CDLHP" key with the component added above; a mismatch would leave that
        // component without this color.
        setComponentProperty("CDLHP", "Color", new Color(204,204,0));
      }

    @Override
    protected void recalculate() 
      {
       AbstractChart c;
       // Returns early without a chart.
       if ((c = getChart()) == null)
           return; 
       SeriesAccessor sa = c.getStartTime();
       
       ThreeBarSwingLowPattern bb = new ThreeBarSwingLowPattern (sa);
       // A tick of 0.05 means a tolerance of 0.05.
       bb.setTolerance (c.getTickSize()*1.0);
       setListener(bb);
      }

  }
