package CVS.workspace;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Rectangle;
import java.util.Objects;

// group of frames with common bounds
class FrameGroup extends LifecycleObject {
	private ObjectList frames; // frames contained by group
	private Rectangle bounds; // group bounds
	private Rectangle savedBounds; // previous group bounds
	private FrameStatus owner;

	// constructor
	public FrameGroup(FrameResizeManager frm, FrameStatus owner) {
		super();
		Objects.requireNonNull(frm);
		this.owner = owner;
		frames = new ObjectList(1);
		bounds = new Rectangle();
		savedBounds = new Rectangle();
	}

	// closes this object
	public void release() {
		// Repeated release calls do nothing; the owner reference is dropped.
		if (isReleased2())
			return;
		frames.release();
		owner = null;
		super.release();
	}

	// removes all frames from group
	public void clear() {
		frames.clear();
	}

	// adds frame to group
	public void add(ContentFrame frame) {
		frames.add(frame);
	}

	// returns true if frame belongs to group
	public boolean contains(ContentFrame frame) {
		return frames.indexOf(frame) >= 0;
	}

	public ObjectListView iterator() {
		return frames.getView();
	}

	// returns group's bounds
	public Rectangle getBounds() {
		// Returns the live rectangle, so changes by the caller alter the group bounds.
		return bounds;
	}

	// sets group's bounds
	public void setBounds(Rectangle bounds) {
		// Copies the values, so the caller's rectangle is not retained.
		this.bounds.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	public Rectangle getSavedBounds() {
		return savedBounds;
	}

	public void setSavedBounds(int x, int y, int w, int h) {
		savedBounds.setBounds(x, y, w, h);
	}
}
