package CVS.ladder.view2;

import java.util.Objects;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import CVS.util.ErrorReporter;
import CVS.workspace.MaximizedState;
import CVS.workspace.WorkspaceFrame;

/**
 * Tracks the vertical scroll model and tells the updater whether the range, the extent or the
 * position changed.
 */
class ScrollBarListener implements ChangeListener 
{
	private int prevMaximum;
	private int prevExtent;
	private int prevValue;
	/**
	 * Package-visible so that ScrollMouseHandler can copy the last seen state.
	 */
	int maximum;
	int extent;
	int value;
	private MaximizedState maximizedState;

	final PriceLadderPane ladder;

	/**
	 * Constructor.
	 */
	ScrollBarListener(PriceLadderPane ladder) {
		super();

		Objects.requireNonNull(ladder);
		this.ladder = ladder;
	}

	@Override
	public void stateChanged(ChangeEvent e) 
	{
		try {
			// some updates need to be suppressed
			if (this.ladder.suppressUpdates)
			{
				return;
			}

			// flag that position was manually adjusted by internal movement
			this.ladder.markScrolled();

			// do not perform the price level adjustments unless it actually needs to
			if (this.ladder.isAdjustmentSuppressed())
			{
				// The scroll mark set above is kept even when adjustments are suppressed.
				return;
			}

			// The event source must be a DefaultBoundedRangeModel; any other type is caught and
			// reported below.
			DefaultBoundedRangeModel source = (DefaultBoundedRangeModel) e.getSource();
			int max = source.getMaximum();
			int extent = source.getExtent();
			int val = source.getValue();

			// get the current state of the ladder
			MaximizedState maximizedState = MaximizedState.MAXIMIZED_NONE;
			// Set on the first event only.
			if (this.maximizedState == null)
			{
				this.maximizedState = maximizedState;
			}

			WorkspaceFrame frame = this.ladder.owner.getFrameReference();
			if (frame != null)
			{
				maximizedState = frame.getMaximizedState();
			}

			// the maximum has changed
			if (max != this.maximum)
			{
				// A range change is checked first, and extent and position are not handled in the
				// same event. For example, 1000/200/300 to 1200/200/300 calls updateRange() and
				// leaves the prev values unchanged.
				ScrollRangeChange size = new ScrollRangeChange(this.maximum, this.extent, this.value, max, extent, val);

				this.ladder.updater.onLadderResized(size);

				// remember maximized state
				this.maximizedState = maximizedState;

				// Stored after the updater call so that it receives both the old and the new
				// values.
				this.extent = extent;
				this.maximum = max;
				this.value = val;

				return;
			}

			// the extent has changed
			if (extent != this.extent)
			{
				ScrollRangeChange size = new ScrollRangeChange(this.maximum, this.extent, this.value, max, extent, val);

				this.ladder.updater.onViewportResized(size);

				// remember maximized state
				this.maximizedState = maximizedState;

				this.extent = extent;
				this.maximum = max;
				this.value = val;

				return;
			}

			// the position had changed
			prevMaximum = maximum;
			// The prev values change only on a pure position change; range and extent changes
			// never touch them.
			prevValue = value;
			prevExtent = extent;

			// the position has changed - check if allowed to update
			boolean move = false;
			// move is false only when none of scrolling, scroll mode or animation is active and
			// the mouse is on a scroll button.
			if (this.ladder.isScrolling() || this.ladder.isScrollModeActive() || this.ladder.isAnimating())
			{
				move = true;
			} else if (!this.ladder.isMouseOnScrollButton()) 
			{
				move = true;
			}

			ViewportChange position = new ViewportChange(this.maximum, this.extent, this.value, max, extent, val, move);
			this.ladder.updater.onViewportChanged(position);
			// remember maximized state
			this.maximizedState = maximizedState;

			this.extent = extent; 
			this.maximum = max;
			this.value = val;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "PL - vertical scroll bar changed");
		}
	}

	/**
	 * @return the prev Maximum.
	 */
	public int getPrevMaximum() 
	{
		return this.prevMaximum;
	}

	/**
	 * @return the prev Extent.
	 */
	public int getPrevExtent() 
	{
		return this.prevExtent;
	}

	/**
	 * @return the prev Value.
	 */
	public int getPrevValue() 
	{
		return this.prevValue;
	}

	/**
	 * @return the Maximum.
	 */
	public int getMaximum() 
	{
		return this.maximum;
	}

	/**
	 * @return the Extent.
	 */
	public int getExtent() 
	{
		return this.extent;
	}

	/**
	 * @return the Value.
	 */
	public int getValue() 
	{
		return this.value;
	}

	/**
	 * @param state The state to set.
	 */
	public void setPosition(ScrollState2 state) 
	{
		// A null state resets all three values to 0.
		this.maximum = state == null ? 0 : state.getMax();
		this.extent = state == null ? 0 : state.getExtent();
		this.value = state == null ? 0 : state.getPosition();
	}

}
