package CVS.forwardcurve;

/** Describes a user interface layer. 
 **/
class Layer extends CVS.LifecycleObject {

	// State: -------------------------------------------------------------------------------------

	/** Whether this layer is visible. */
	private boolean visible;

	// Constructor: -------------------------------------------------------------------------------
	/** Creates new Layer. */
	public Layer() {
	}
	// Super: -------------------------------------------------------------------------------------
	@Override
	public void release() {
		// Guard keeps release idempotent when subclasses chain to it.
		if (isReleased2()) return;
		super.release();
	}

	// Public: ------------------------------------------------------------------------------------
	/** Sets the visibility of this layer. 
	 * @param visible <code>true</code> if visible. */
	public void setVisible(boolean visible) {
		// The flag starts false, so a new plain layer is skipped by CompositeLayer's loops until
		// it is made visible.
		this.visible = visible;
	}
	/** @see setVisible()
	 * @return whether visible. */
	public boolean isVisible() {
		return visible;
	}

	/** @return whether the content is modified. */
	public boolean isModified() {
		// The base reports false so a composite's OR over its children is decided only by children
		// that override this.
		return false;
	}
	/** @return whether content is currently selected. */
	public boolean isSelected() {
		return false;
	}

	// Events:
	/** @return whether this pane used the event after a mouse pressed. @param x the x coordinate. @param y the y coordinate. */
	public boolean onMousePressed(int x, int y) {
		// All base handlers return false, meaning the event was not used, so a composite goes on
		// to the next child.
		return false;
	}
	/** @return whether this pane used the event after a mouse move. @param x the x coordinate. @param y the y coordinate. */
	public boolean onMouseMoved(int x, int y) {
		return false;
	}
	/** @return whether this pane used the event after a mouse release. @param x the x coordinate. @param y the y coordinate. */
	public boolean onMouseReleased(int x, int y) {
		return false;
	}
	/** @return whether this pane used the event after a mouse drag. @param x the x coordinate. @param y the y coordinate. */
	public boolean onMouseDragged(int x, int y) {
		return false;
	}
	/** @return whether this pane used the event after a mouse enter. @param x the x coordinate. @param y the y coordinate. */
	public boolean onMouseEntered(int x, int y) {
		return false;
	}
	/** @return whether this pane used the event after a mouse exit. @param x the x coordinate. @param y the y coordinate. */
	public boolean onMouseExited(int x, int y) {
		return false;
	}
	/** @return whether this pane used the event after a mouse click. @param x the x coordinate. @param y the y coordinate. */
	public boolean onMouseClicked(int x, int y) {
		return false;
	}
	/** @return whether this pane used the event after a mouse wheel move. */
	public boolean onMouseWheel(int x, int y, int clicks) {
		return false;
	}
}
