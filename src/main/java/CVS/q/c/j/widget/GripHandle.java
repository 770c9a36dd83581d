/*
 * Dotted drag handle that reports pointer drags to a GripListener. A press on an active handle
 * records the pointer position and starts a drag. Each move then reports the offset from the
 * previous position and updates the anchor. A release ends the drag and notifies the listener.
 */
package CVS.q.c.j.widget;

import CVS.chart.InteractionMode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Button rendered as a dotted handle that supports drag-to-move interactions;
 * drag state is kept in `GripState` and movements are reported to a
 * `GripListener`.
 */
class GripHandle extends ToolButton
{
	/** Reusable mutable holder for drag state. */
	private GripState dragState;

	/** Callback used to react to drag movements. */
	private GripListener listener;

	public GripHandle( GripListener listener )
	{
		super( "" );
		// The fixed 12 by 21 size matches setDefaultSize.
		setBounds( 0, 0, 12, 21 );
		this.listener = listener;
	}

	@Override
	public void setDefaultSize()
	{
		setSize( 12, 21 );
	}

	@Override
	public void paint( Graphics p_graphics, InteractionMode p_mode )
	{
		super.paint( p_graphics, p_mode );
		if (! isVisible()) {
			return;
		}
		Rectangle bounds = getBounds();
		if (bounds == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) p_graphics;
		// Two passes offset by 2 pixels stagger the dots into a diagonal pattern.
		drawDots( g2, getTextColor(), 0, bounds );
		drawDots( g2, getTextColor(), 2, bounds );
	}

	private void drawDots( Graphics2D g2, Color color, int offset, Rectangle bounds )
	{
		if (g2 == null) {
			return;
		}
		g2.setColor( color );
		// Dots sit on a 4-pixel grid inside a 3-pixel margin; at width 12 and height 21 that gives
		// columns 3 and 7 and rows 3, 7, 11 and 15. Each drawLine with equal endpoints paints one
		// pixel, and the extra dot 2 pixels down-right is drawn only if it stays inside the
		// margin.
		for (int i = 3; i < bounds.width - 3; i += 4) {
			int x = offset + i;
			for (int j = 3; j < bounds.height - 3; j += 4) {
				int y = offset + j;
				g2.drawLine( bounds.x + x, bounds.y + y, bounds.x + x, bounds.y + y );
				if (x + 2 < bounds.width - 3 && y + 2 < bounds.height - 3) {
					g2.drawLine( bounds.x + x + 2, bounds.y + y + 2, bounds.x + x + 2, bounds.y + y + 2 );
				}
			}
		}
	}

	@Override
	public boolean handlePress( int p_x, int p_y )
	{

		boolean retVal = super.handlePress( p_x, p_y );
		// A drag starts only if the base button claims the press and the handle is active;
		// otherwise false is returned even if the base claimed it.
		if (retVal && isActive()) {
			dragState = new GripState( this );
			dragState.anchorX = p_x;
			dragState.anchorY = p_y;
			notifyStart();
		}
		return( retVal && isActive() );
	}

	@Override
	public boolean handleRelease( int p_x, int p_y )
	{

		boolean retVal = super.handleRelease( p_x, p_y );
		// Any release ends a running drag, wherever the pointer is.
		if (dragState != null) {
			dragState = null;
			notifyEnd();
		}
		return( retVal );
	}

	@Override
	public boolean handleMove( int p_x, int p_y )
	{

		if (dragState != null) {
			// The delta is anchor minus current position, so moving left from 50 to 45 gives
			// deltaX 5; the anchor is reset afterwards so each delta covers one event.
			dragState.deltaX = dragState.anchorX - p_x;
			dragState.deltaY = dragState.anchorY - p_y;
			notifyMoved();

			dragState.anchorX = p_x;
			dragState.anchorY = p_y;
			return( true );
		}
		return( false );
	}

	private void notifyMoved()
	{

		if (listener != null && dragState != null) {
			listener.moveBy( dragState.deltaX, dragState.deltaY );
		}
	}

	private void notifyStart()
	{

		if (listener != null) {
			listener.onDragStart();
		}
	}

	private void notifyEnd()
	{

		if (listener != null) {
			listener.onDragEnd();
		}
	}

}
