/*
 * Returns FontMetrics for a Font; node constructors here take one for measuring.
 */
package CVS.autocomplete;

import java.awt.Font;
import java.awt.FontMetrics;

interface FontMetricsProvider
{
	public FontMetrics measure(Font f);
}
