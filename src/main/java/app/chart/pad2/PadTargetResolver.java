/*
 * Two overloads that accept or reject a chart box or a layer.
 */
package app.chart.pad2;

import CVS.chart.BaseChartBox;
import CVS.q.c.layout.Layer;

public interface PadTargetResolver
{
   boolean accepts(BaseChartBox chartBox);

   boolean accepts(Layer layer);
}
