/*
 * Maps any key object to a Color.
 */
package CVS.chart;

import java.awt.Color;

public interface ColorProvider
{
    public Color colorFor(Object key);
}
