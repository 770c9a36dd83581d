/*
 * Holds the pointer position and panel origin recorded at the press that begins a drag.
 */
package app.chart.pad;

import java.util.Objects;

class DragState {
	public int pointerX;
	public int pointerY;
	public int boundsX;
	public int boundsY;

	DragState(DockPanel dockPanel) {
		Objects.requireNonNull(dockPanel);
	}
}
