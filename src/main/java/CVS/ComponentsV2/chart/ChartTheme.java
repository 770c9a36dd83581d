/*
 * Lets a chart's colours be reset or given an accent colour.
 */
package CVS.ComponentsV2.chart;

import java.awt.Color;

public interface ChartTheme {

	public void resetColors();

	public void setAccentColor(Color accent);

}
