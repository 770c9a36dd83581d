/*
 * Passes mouse wheel movement on a scroll pane to a PriceLadderRecenterer. The constructor
 * registers this handler with the pane and release removes it. On each wheel event it builds two
 * ScrollState2 values from the ScrollBarListener and hands them to onMouseWheelScroll.
 */
package CVS.ladder.view2;

import java.awt.event.MouseWheelEvent;
import java.util.Objects;

import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.util.ErrorReporter;

class MouseWheelHandler extends MouseListenerAdapter 
{
	private StyledScrollPane wheelSource;
	private ScrollBarListener scrollListener;
	private PriceLadderRecenterer zoomHandler;

	/**
	 * Constructor.
	 */
	public MouseWheelHandler(PriceLadderPane ladder, StyledScrollPane wheelSource, ScrollBarListener scrollListener, PriceLadderRecenterer zoomHandler) {
		super();

		Objects.requireNonNull(ladder);
		this.wheelSource = wheelSource;
		this.scrollListener = scrollListener;
		this.zoomHandler = zoomHandler;
		this.wheelSource.addMouseWheelListener(this);
	}

	/**
	 * Detaches the listener and drops the references.
	 */
	@Override
	public void release() 
	{
		this.wheelSource.removeMouseWheelListener(this);
		this.wheelSource = null;
		this.scrollListener = null;
		this.zoomHandler = null;
	}

	@Override
	public void handleWheel(MouseWheelEvent e) 
	{
		try 
		{
			// The old state holds the values ScrollBarListener saved before its last position-only
			// change, and the current state the values it recorded last, not a fresh read of the
			// scroll bar.
			ScrollState2 old = new ScrollState2(this.scrollListener.getPrevMaximum(), this.scrollListener.getPrevExtent(), this.scrollListener.getPrevValue());
			ScrollState2 current = new ScrollState2(this.scrollListener.getMaximum(), this.scrollListener.getExtent(), this.scrollListener.getValue());

			this.zoomHandler.onMouseWheelScroll(old, current);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "PL - mouse wheel moved");
		}
	}
}
