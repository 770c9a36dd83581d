/*
 * Holds an ordered list of child layers and passes state queries and mouse events to them, walking
 * from the last added child back to the first and skipping any child that is not visible. The
 * modified and selected queries OR together the answers of every visible child. Each mouse handler
 * stops at the first visible child that reports it used the event and returns true, except mouse
 * moves when collectAll is set, where every visible child sees the move and the results are ORed.
 * An empty or all-hidden list makes every method return false.
 */
package CVS.forwardcurve;

/** Container layer supporting multiple children. 
 **/
class CompositeLayer extends Layer {
	
	// State: -------------------------------------------------------------------------------------
	/** The container. */
	private CVS.collections.ObjectList children;
	
	/** Whether mouse moves go to all visible children instead of stopping at the first one that uses them. */
	private boolean collectAll;
	
	// Constructor: -------------------------------------------------------------------------------
	/** Creates new CompositeLayer. */
	public CompositeLayer(boolean collectAll) {
		// Fixed for the life of the layer; onMouseMoved reads it to choose between collecting from
		// all children and stopping at the first taker.
		this.collectAll=collectAll;
		children = new CVS.collections.ObjectList(1);
		// A composite starts visible, while a plain Layer's flag starts false, so a parent
		// composite forwards events to this one without a separate setVisible call.
		setVisible(true);
	}
	// Super: -------------------------------------------------------------------------------------
	@Override
	public void release() {
		// The released check makes a repeated release a no-op; the child list is released before
		// the base class.
		if (isReleased2()) return;
		children.release();
		super.release();
	}
	
	// Public: ------------------------------------------------------------------------------------
	/** Adds specified child. @param child the child. */
	public void addChild(Layer child) {
		// Later children are visited first by every loop below, so the child added last gets the
		// first chance at each event.
		children.add(child);
	}
	/** Removes specified child. @param child the child. */
	public void removeChild(Layer child) {
		// Removal is by identity, so a different but equal layer in the list stays where it is.
		children.removeIdentity(child);
	}
	/** @see Layer. */
	@Override
	public boolean isModified() {
		boolean result = false;
		// The child's answer is computed before the OR, so every visible child is asked even after
		// one has answered true.
		for (int i=children.size()-1; i>=0; i--) {
			Layer child = (Layer)children.get(i);
			if (child.isVisible()) {
				boolean modified = child.isModified();
				result = result || modified;
			}
		}
		return result;
	}
	/** @see Layer. */
	@Override
	public boolean isSelected() {
		boolean result = false;
		for (int i=children.size()-1; i>=0; i--) {
			Layer child = (Layer)children.get(i);
			if (child.isVisible()) {
				boolean selected = child.isSelected();
				result = result || selected;
			}
		}
		return result;
	}
	
	// Events:
	/** @see Layer. */
	@Override
	public boolean onMousePressed(int x, int y) {
		boolean result=false;
		// With children [A, B, C] and C hidden, B is asked first; if B returns true, A never sees
		// the press.
		for (int i=children.size()-1; i>=0; i--) {
			Layer child = (Layer)children.get(i);
			if (child.isVisible()) {
				result = child.onMousePressed(x, y);
				if (result) return result;
			}
		}
		return result;
	}
	/** @see Layer. */
	@Override
	public boolean onMouseMoved(int x, int y) {
		boolean result=false;
		// Every visible child gets the move, so several layers can react to one position; for
		// example, A returning false and B true gives true, and both were called.
		if (collectAll) {
			for (int i=children.size()-1; i>=0; i--) {
				Layer child = (Layer)children.get(i);
				if (child.isVisible()) {
					boolean moved = child.onMouseMoved(x, y);
					result = result || moved;
				}
			}
		}
		else {
			// Without collectAll, moves behave like the other handlers and stop at the first
			// visible child that used them.
			for (int i=children.size()-1; i>=0; i--) {
				Layer child = (Layer)children.get(i);
				if (child.isVisible()) {
					result = child.onMouseMoved(x, y);
					if (result) return result;
				}
			}
		}
		return result;
	}
	/** @see Layer. */
	@Override
	public boolean onMouseReleased(int x, int y) {
		boolean result=false;
		for (int i=children.size()-1; i>=0; i--) {
			Layer child = (Layer)children.get(i);
			if (child.isVisible()) {
				result = child.onMouseReleased(x, y);
				if (result) return result;
			}
		}
		return result;
	}
	/** @see Layer. */
	@Override
	public boolean onMouseDragged(int x, int y) {
		boolean result=false;
		for (int i=children.size()-1; i>=0; i--) {
			Layer child = (Layer)children.get(i);
			if (child.isVisible()) {
				result = child.onMouseDragged(x, y);
				if (result) return result;
			}
		}
		return result;
	}
	/** @see Layer. */
	@Override
	public boolean onMouseEntered(int x, int y) {
		boolean result=false;
		for (int i=children.size()-1; i>=0; i--) {
			Layer child = (Layer)children.get(i);
			if (child.isVisible()) {
				result = child.onMouseEntered(x, y);
				if (result) return result;
			}
		}
		return result;
	}
	/** @see Layer. */
	@Override
	public boolean onMouseExited(int x, int y) {
		boolean result=false;
		for (int i=children.size()-1; i>=0; i--) {
			Layer child = (Layer)children.get(i);
			if (child.isVisible()) {
				result = child.onMouseExited(x, y);
				if (result) return result;
			}
		}
		return result;
	}
	/** @see Layer. */
	@Override
	public boolean onMouseClicked(int x, int y) {
		boolean result=false;
		for (int i=children.size()-1; i>=0; i--) {
			Layer child = (Layer)children.get(i);
			if (child.isVisible()) {
				result = child.onMouseClicked(x, y);
				if (result) return result;
			}
		}
		return result;
  }
	/** @see Layer. */
	@Override
	public boolean onMouseWheel(int clicks, int x, int y) {
		boolean result=false;
		for (int i=children.size()-1; i>=0; i--) {
			Layer child = (Layer)children.get(i);
			if (child.isVisible()) {
				// The wheel count goes first, followed by the two coordinates, matching this
				// method's own parameter order.
				result = child.onMouseWheel(clicks, x, y);
				if (result) return result;
			}
		}
		return result;
	}
}
