package CVS.forwardcurve;

import java.awt.Graphics;
import java.awt.Rectangle;

/** Composite layer supporting bounds.
 */
class BoundedCompositeLayer extends CompositeLayer {
	/**
	 * This list is separate from the inherited private one. It drives bounds, paint, apply, revert
	 * and processEvent, while the inherited list drives mouse events and the modified and selected
	 * queries.
	 */
	private CVS.collections.ObjectList children = new CVS.collections.ObjectList(1);
	
	/** The bounds of this component. */
	private Rectangle bounds = new Rectangle();

	public BoundedCompositeLayer() {
      // collectAll is true, so mouse moves reach every visible child.
      super(true);
	}
   @Override
   public void release() {
		if (isReleased2()) return;
      children.release();
      super.release();
    }

   public void addChild(BoundedLayer child) {
      children.add(child);
		// A new child takes the current bounds at once, so it matches children added before the
		// last setBounds.
		child.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		// The cast selects the inherited addChild(Layer). Without it the call would resolve to
		// this method and recurse.
		addChild((Layer) child);
	}
   public void removeChild(BoundedLayer child) {
		// The cast selects the inherited removeChild(Layer) rather than recursing into this
		// method.
		removeChild((Layer) child);
      children.removeIdentity(child);
	}

	/** Sets the bounds of this layer and of all bounded children. */
	public void setBounds(int x, int y, int width, int height) {
		bounds.setBounds(x, y, width, height);
		for (int i=0; i<children.size(); i++) {
         final BoundedLayer child = (BoundedLayer)children.get(i);
         child.setBounds(x, y, width, height);
		}
	}
	/** Paints the visible bounded children. */
	public void paint(Graphics g) {
      // Paints from last to first, so the earliest-added visible child is drawn last, on top.
      for (int i=children.size()-1; i>=0; i--) {
         final BoundedLayer child = (BoundedLayer)children.get(i);
         if (child.isVisible()) {
            child.paint(g);
         }
		}
	}

	/** Applies the settings to all bounded children. */
	public void apply(ForwardCurveSettings view) {
		// Hidden children are included, in the order they were added.
		for (int i=0; i<children.size(); i++) {
			final BoundedLayer child = (BoundedLayer)children.get(i);
			child.apply(view);
		}
	}

	/** Reverts the settings of all bounded children. */
	public void revert(ForwardCurveSettings view) {
		for (int i=0; i<children.size(); i++) {
			final BoundedLayer child = (BoundedLayer)children.get(i);
			child.revert(view);
		}
	}

	/** Passes the event to all bounded children. */
	public void processEvent(ForwardCurveSession session) {
		for (int i=0; i<children.size(); i++) {
			final BoundedLayer child = (BoundedLayer)children.get(i);
			child.processEvent(session);
		}
	}
}
