package CVS.forwardcurve;

import java.awt.Graphics;
import java.awt.Rectangle;

/** Layer with an owner and bounds. */
class BoundedLayer extends Layer {
	
	// State: -------------------------------------------------------------------------------------
	/** The owner of this layer. */
	private LayerHost owner;
	/** The bounds of this component. */
	private Rectangle bounds;
	
	// Constructor: -------------------------------------------------------------------------------
	/** Creates new BoundedLayer. */
	public BoundedLayer(final LayerHost owner) {
		this.owner = owner;
		// Bounds start as an empty rectangle at 0,0 until setBounds is called.
		this.bounds = new Rectangle();
	}
	// Super: -------------------------------------------------------------------------------------
	@Override
	public void release() {
		if (isReleased2()) return;
		// After release getOwner returns null.
		this.owner = null;
		super.release();
	}
	
	// Accessing: ---------------------------------------------------------------------------------
	protected LayerHost getOwner() {
		return owner;
	}
	/** Sets the bounds of this layer. */
	public void setBounds(int x, int y, int width, int height) {
		// Updates the existing rectangle in place, so a Rectangle already obtained from getBounds
		// sees the change.
		bounds.setBounds(x, y, width, height);
	}
	/** @return the bounds of this layer. */
	public Rectangle getBounds() {
		// Returns the live rectangle. Changing it changes this layer's bounds.
		return bounds;
	}
	/** Applies the specified settings; does nothing by default. */
	public void apply(ForwardCurveSettings view) {
	}
	/** Reverts the specified settings; does nothing by default. */
	public void revert(ForwardCurveSettings view) {
	}
	/** Paints this component. */
	public void paint(Graphics g) {
	}
	/** Called when an event is received. @param session the event session. */
	public void processEvent(ForwardCurveSession session) {
	}
	
}
