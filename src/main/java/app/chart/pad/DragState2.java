/*
 * Plain holder for where a thumb drag began, in pixels.
 */
package app.chart.pad;

import java.util.Objects;

class DragState2
{
	public int startY;
	public int thumbStartY;

	DragState2(ScrollBar scrollBar)
	{
		Objects.requireNonNull(scrollBar);
	}
}
