/*
 * Splits one outer rectangle among a grid painter, a price axis down the right side, a time axis
 * along the bottom and the curve canvas. The axes keep their own width and height, and the grid
 * and canvas share what is left. The axis mapping is then given the canvas rectangle. getBounds
 * stays an empty rectangle until layout is first called.
 */
package CVS.forwardcurve;

import java.awt.Rectangle;

import CVS.LifecycleObject;

class DockLayout extends LifecycleObject {
	private Rectangle bounds;

	private AxisMapping frame;
	private GridPainter mainPanel;

	private PriceAxis rightBar;
	private TimeAxis bottomBar;
	private ForwardCurveCanvas viewport;

    //===========================================================================

	/**
		Constructor.
	*/
	public DockLayout(AxisMapping frame, 
			GridPainter mainPanel, 
			PriceAxis rightBar, 
			TimeAxis bottomBar,
			ForwardCurveCanvas viewport) {

		this.frame = frame;
		this.mainPanel = mainPanel;
		this.rightBar = rightBar;
		this.bottomBar = bottomBar;
		this.viewport = viewport;

		this.bounds = new Rectangle();
	}

	@Override
	public void release() {
		// After release the collaborators are null, so layout must not be called again.
		if (isReleased2())
			return;

		this.bottomBar = null;
		this.rightBar = null;
		this.mainPanel = null;
		this.viewport = null;
		this.frame = null;
		
		super.release();
	}

    //===========================================================================

	/**
		Lays out grid panel, axis bars and viewport to fit parent.
	*/
	public void layout(int x, int y, int width, int height) {
		this.bounds.setBounds(x, y, width, height);

		// Example: an 800x600 area with a 60-wide price axis and a 30-tall time axis gives the
		// grid and canvas 740x570 at (x, y), the price axis 60x570 at x+740, and the time axis
		// 800x30 at y+570.
		this.mainPanel.setBounds(x, y,
			width - this.rightBar.getWidth(),
			height - this.bottomBar.getHeight());

		this.rightBar.setBounds(x + width - this.rightBar.getWidth(), y,
			this.rightBar.getWidth(), height - this.bottomBar.getHeight());

		// Unlike the grid, the time axis spans the full width, under the price axis too.
		this.bottomBar.setBounds(x, y + height - this.bottomBar.getHeight(),
			width, this.bottomBar.getHeight(), 0, this.rightBar.getWidth());

		this.viewport.setBounds(x, y, 
			width - this.rightBar.getWidth(), 
			height - this.bottomBar.getHeight());
			
		// Runs last so that it reads back the canvas bounds set just above; placed earlier, the
		// mapping would keep the previous layout.
		this.frame.setBounds(this.viewport.getX(), 
			this.viewport.getY(),
			this.viewport.getWidth(), 
			this.viewport.getHeight());
	}

	//===========================================================================

	public Rectangle getBounds() {
		return this.bounds;
	}

	public int getX() {
		return this.bounds.x;
	}

	public int getY() {
		return this.bounds.y;
	}

	public int getWidth() {
		return this.bounds.width;
	}

	public int getHeight() {
		return this.bounds.height;
	}

	//===========================================================================

	public Rectangle getViewportBounds() {
		return this.viewport.getBounds();
	}

	public Rectangle getBottomBarBounds() {
		return this.bottomBar.getBounds();
	}

	public Rectangle getRightBarBounds() {
		return this.rightBar.getBounds();
	}
	
	
}
