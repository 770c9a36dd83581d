/*
 * Base for a scrollable panel of floating toolbar buttons drawn inside an owner component. The
 * constructor has a subclass build the items, which also sizes bounds, and then build the arrow
 * buttons from those bounds. So bounds must exist before createItems runs and must be sized before
 * createButtons runs. A click goes through handleClick into a direction change, then into
 * setPosition, which subclasses override to move the arrows and lay out the items again around an
 * origin chosen from the direction.
 */
package CVS.q.c.d.b.pager;

import CVS.LifecycleObject;
import CVS.charts.toolbar.model.ToolbarButtonSize;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

public abstract class AbstractPager extends LifecycleObject {
	public static final Point ORIGIN =new Point(0, 0);
	protected Direction direction;
	protected final Rectangle viewport, bounds;
	private final List items;
	private final Component owner;
	protected final ToolbarButtonSize model;
	protected final PagerButtons buttons;

	public AbstractPager(Component owner, ToolbarButtonSize model, int x, int y) {
		this.owner = owner;
		this.model = model;
		this.direction =Direction.DEFAULT;
		bounds = new Rectangle(x, y, 0, 0);
		items =createItems(model);
		buttons =createButtons();
		viewport = new Rectangle(x, y, 0, 0);
		// Subclass overrides run here, after viewport exists, to clip it to the owner's current
		// size.
		updateViewport(owner.getBounds());
	}

	public void release() {
		// Repeated calls do nothing after the first.
		if(isReleased())return;
		items.clear();
		buttons.release();
		super.release();
	}

	protected abstract List createItems(ToolbarButtonSize model);
	protected abstract PagerButtons createButtons();
	public List getItems() {
		return items;
	}
	public void setPosition(int x, int y) {
		bounds.x = x;
		bounds.y = y;
		updateViewport(owner.getBounds());
	}


	public Rectangle getBounds() {
		return bounds;
	}
	public Component getOwner() {
		return owner;
	}
	public ToolbarButtonSize getModel() {
		return model;
	}

	/**
	 * @return always one of:
	 * <ul>
	 * <li>Direction.PREVIOUS;
	 * <li>Direction.NEXT;
	 * <li>Direction.DEFAULT
	 */
	public Direction getDirection() {
		return direction;
	}
	public Rectangle getViewport() {
		return viewport;
	}
	public PagerButtons getButtons() {
		return buttons;
	}

	public abstract void updateViewport(Rectangle viewport);
	public abstract void setDirection(Direction direction);
	public abstract void updateDirection();
	public abstract boolean isOverflowing();
	protected abstract Point getOrigin();

	// Click-handling:
	public boolean isHit(int x, int y) {
		return getBounds().contains(x, y)|| getButtons().getHitArea().contains(x, y);
	}
	public boolean handleClick(int x, int y) {
		// findButton hands back the very rectangle objects held by the buttons, so the identity
		// checks below tell which arrow was hit. A miss gives null, which matches neither and
		// yields false.
		Rectangle b = getButtons().findButton(x, y);
		if(b==getButtons().getPrevBounds()){
			scrollPrevious();
			return true;
		}
		if(b==getButtons().getNextBounds()){
			scrollNext();
			return true;
		}
		return false;
	}
	private void scrollNext() {
		setDirection(Direction.NEXT);
		setPosition(getBounds().x, getBounds().y);// re-applies the current position so the items are laid out again
	}
	private void scrollPrevious() {
		setDirection(Direction.PREVIOUS);
		setPosition(getBounds().x, getBounds().y);// re-applies the current position so the items are laid out again
	}


}
