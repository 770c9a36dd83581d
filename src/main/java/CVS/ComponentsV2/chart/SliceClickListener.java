/*
 * Callback told which slice was clicked, with the mouse event that completed the click.
 */
package CVS.ComponentsV2.chart;

import java.awt.event.MouseEvent;

public interface SliceClickListener {

	public void onSliceClicked(ColorRule slice, MouseEvent evt);

}
