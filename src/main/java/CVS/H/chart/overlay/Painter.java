/*
 * Drawing callback that DelegatingLayer calls with the chart's graphics.
 */
package CVS.H.chart.overlay;

import java.awt.Graphics;

public interface Painter
{
    void paint(Graphics g);
}
