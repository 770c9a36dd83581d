/*
 * Presents a chart panel as a ChartScaleArea. Each call reads the panel's series, left price range
 * and inner bounds afresh, so the results follow the panel's current state rather than a snapshot.
 */
package CVS.chart;

import java.awt.Rectangle;
import java.util.Objects;

//==============================================================================
class ChartContextAdapter implements ChartScaleArea
{
    final ChartPanel panel;

    ChartContextAdapter(ChartPanel panel)
    {
        Objects.requireNonNull(panel);

        this.panel = panel;
    }

    @Override
    public AbstractChart getModel()
    {
        return this.panel.series;
    }

    @Override
    public RangeLimits getPriceRange()
    {
        return this.panel.getLeftRange();
    }

    @Override
    public Rectangle getBounds()
    {
        return this.panel.getInnerBounds();
    }
}
// EOF
