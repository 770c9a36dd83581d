/*
 * Lays out a row of SlotPanel items, one per slot of a ChartSlots strategy, and routes painting,
 * measuring and mouse hit handling to them. bounds grows to the summed panel widths and the
 * tallest panel height, and setLocation moves every panel by the same delta. Painting, measuring
 * and most hit methods return early while the group is hidden or its layout is invalid. hasHit,
 * set by updateHits, gates dragItems and the hover, press and active queries.
 */
package CVS.chart;

import CVS.xml.XmlNode;
import CVS.collections.ObjectList;
import CVS.LifecycleObject;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 *
 * Group of items in a pane.
 *
 */

class PrimitiveGroup extends LifecycleObject {

	private ObjectList items;
	private Rectangle bounds;

	private SlotHost owner;

	private boolean visible;
	private boolean layoutValid;
	private boolean forceLayout;

	private boolean hasHit;

	private float scale;
	private ChartSlots strategy;

	private Orientation direction;

	@SuppressWarnings("unused")
	public PrimitiveGroup(SlotHost owner) {
		direction = Orientation.LEFT_TO_RIGHT;
		this.owner = owner;

		strategy = new ChartSlots(this);
		items = new ObjectList(strategy.getSlotCount());

		bounds = new Rectangle();
		layoutItems();

		visible = true;
		layoutValid = true;
		// forceLayout starts true, so setLayoutValid(false) keeps layoutValid true until
		// setForceLayout(false) is called.
		forceLayout = true;
	}

	@Override
	public void release() {
		// Repeat calls return early; each panel is released before the list itself, and the owner
		// link is dropped last.
		if (isReleased2())
			return;

		for (int i = 0; i < items.size(); i++) {
			((SlotPanel) items.get(i)).release();
		}

		items.release();
		owner = null;

		super.release();
	}

	public void setVisible(boolean value) {
		this.visible = value;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setLayoutValid(boolean value) {
		// While forceLayout is set, layoutValid can't become false.
		layoutValid = value || forceLayout;
	}

	public void setForceLayout(boolean value) {
		forceLayout = value;
		// Turning force on also validates the layout; turning it off leaves layoutValid as it was.
		layoutValid = layoutValid || forceLayout;
	}

	public int getX() {
		return bounds.x;
	}

	public int getY() {
		return bounds.y;
	}

	public int getWidth() {
		return bounds.width;
	}

	public int getHeight() {
		return bounds.height;
	}

	public int getContentWidth() {
		return bounds.width;
	}

	public int getMaxItemHeight() {
		int maxHeight = 0;

		for (int i = 0; i < items.size(); i++) {
			maxHeight = Math.max(maxHeight, (((SlotPanel) items.get(i)).getHeight()));
		}

		return maxHeight;
	}

	public void setLocation(int x, int y) {
		// Moving from (10,5) to (30,5) gives dx 20 and dy 0, so each panel keeps its offset inside
		// the group.
		int dx = x - bounds.x;
		int dy = y - bounds.y;

		bounds.setLocation(x, y);

		for (int i = 0; i < items.size(); i++) {
			SlotPanel t = (SlotPanel) items.get(i);
			t.setLocation(t.getX() + dx, t.getY() + dy);
		}
	}

	public int getExtentAlong(Orientation d) {
		// Horizontal orientations measure along the width; any other value, null included, uses
		// the height.
		return (d == Orientation.LEFT_TO_RIGHT || d == Orientation.RIGHT_TO_LEFT ? bounds.width : bounds.height);
	}

	public int getExtentAcross(Orientation d) {
		return (d == Orientation.LEFT_TO_RIGHT || d == Orientation.RIGHT_TO_LEFT ? bounds.height : bounds.width);
	}

	public void setDirection(Orientation value) {
		direction = value;
	}

	public void paint(Graphics g2d, InteractionMode mode) {
		if (!visible || !layoutValid)
			return;

		for (int i = 0; i < items.size(); i++) {
			SlotPanel t = (SlotPanel) items.get(i);
			t.paintScaled(g2d, scale);
			t.paintState(g2d, mode);
		}
	}

	public void setScale(float value) {
		scale = value;
	}

	public float measure(Graphics g2d) {
		// NaN means nothing was measured: hidden, invalid layout or no panels. Otherwise the
		// smallest panel height wins, e.g. 12, 9 and 15 give 9.
		float itemHeight = Float.NaN;

		if (!visible || !layoutValid)
			return itemHeight;

		for (int i = 0; i < items.size(); i++) {
			SlotPanel t = (SlotPanel) items.get(i);
			if (i == 0)
				itemHeight = t.measureHeight(g2d);
			else
				itemHeight = Math.min(itemHeight, t.measureHeight(g2d));
		}

		return itemHeight;
	}

	public boolean hasHit() {
		return hasHit;
	}

	public boolean updateHits(int x, int y) {
		boolean selected = false;

		if (!visible || !layoutValid)
			return false;

		for (int i = 0; i < items.size(); i++) {
			SlotPanel t = (SlotPanel) items.get(i);
			t.updateSelection(x, y);
			// The call runs before the OR, so every panel gets updateSelection even after one is
			// selected.
			selected = selected || t.isSelected();
		}

		hasHit = selected;
		return selected;
	}

	public boolean clearHits() {
		if (!visible)
			return false;

		if (hasHit) {
			hasHit = false;
			for (int i = 0; i < items.size(); i++) {
				SlotPanel t = (SlotPanel) items.get(i);
				t.isDirty();
			}

			return true;
		}

		return false;
	}

	public boolean dragItems(int x, int y) {
		if (!visible || !layoutValid || !hasHit)
			return false;

		for (int i = 0; i < items.size(); i++) {
			SlotPanel t = (SlotPanel) items.get(i);
			t.hitTestAction(x, y);
		}

		return true;
	}

	public boolean releaseItems(int x, int y) {
		if (!visible || !layoutValid)
			return false;

		for (int i = 0; i < items.size(); i++) {
			SlotPanel t = (SlotPanel) items.get(i);
			t.hitTestSlot(x, y);
		}

		return true;
	}

	public boolean containsPoint(int x, int y) {
		if (!visible || !layoutValid)
			return false;

		for (int i = 0; i < items.size(); i++) {
			SlotPanel t = (SlotPanel) items.get(i);
			if (t.hitTestDetail(x, y))
				return true;
		}

		return false;
	}

	public boolean isHovered(int x, int y) {
		if (!visible || !layoutValid)
			return false;

		// The coordinates are ignored; the answer is the hit state left by the last updateHits.
		return hasHit;
	}

	public boolean isPressed(int x, int y) {
		if (!visible || !layoutValid)
			return false;

		return hasHit;
	}

	public boolean isActive(int x, int y, int extent) {
		if (!visible || !layoutValid)
			return false;

		return hasHit;
	}

	public void layoutItems() {
		// Old panels are released before the list is cleared; new ones come from the strategy's
		// current slots.
		for (int i = 0; i < items.size(); i++) {
			((SlotPanel) items.get(i)).release();
		}
		items.clear();

		for (int i = 0; i < strategy.getSlotCount(); i++) {
			SlotPanel t = new SlotPanel(this, strategy.getSlot(i));
			items.add(t);
		}

		// Width restarts at zero and each panel is placed right after the previous one, e.g.
		// widths 40 and 60 sit at x and x+40 for a width of 100. Height only grows, keeping any
		// earlier larger value.
		bounds.width = 0;
		for (int i = 0; i < items.size(); i++) {
			SlotPanel t = (SlotPanel) items.get(i);
			t.setLocation(bounds.x + bounds.width, bounds.y);
			bounds.width += t.getWidth();
			bounds.height = Math.max(bounds.height, t.getHeight());
		}
	}

	final SlotHost getOwner() {
		return owner;
	}

	public void addEventHandler(XmlNode info) {
		strategy.saveSettings(info);
	}

	public void removeEventHandler(XmlNode info) {
		strategy.loadSettings(info);
		layoutItems();
	}

	public boolean isPointInside(int x, int y) {
		boolean result = false;
		// Unlike containsPoint, this ignores visibility and layout validity and tests raw panel
		// bounds, skipping null panels or bounds.
		for (int i = 0; i < items.size(); i++) {
			SlotPanel t = (SlotPanel) items.get(i);
			if (t != null && t.bounds != null) {
				boolean check1 = t.bounds.contains(x, y);
				if (check1) {
					result = check1;
					break;
				}
			}
		}

		return result;
	}
}
