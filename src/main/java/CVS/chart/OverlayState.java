/*
 * Two flags for an overlay, read and written directly by ChartOverlay and OverlayListener; both
 * start false, and reset clears both.
 */
package CVS.chart;

import java.util.Objects;

/**
 * overlay flags wrapper
 */
class OverlayState
{
	boolean pendingCreate;
	boolean refreshing;

	OverlayState(final ChartOverlay overlay)
	{
		// The overlay is only checked for null, not stored.
		Objects.requireNonNull(overlay);
		this.pendingCreate = false;
		this.refreshing = false;
	}
	
	final void setPendingCreate(boolean ready)
	{
		this.pendingCreate = ready;
	}
	
	final void setRefreshing(boolean running)
	{
		this.refreshing = running;
	}

	final void reset()
	{
		this.pendingCreate = false;
		this.refreshing = false;
	}
	
}
