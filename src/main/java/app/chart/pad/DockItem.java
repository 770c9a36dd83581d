/*
 * Pairs an expandable title node with a body panel and treats them as one stacked item inside a
 * dock panel. Layout, painting and every input event go to the title first; the body takes part
 * only while the title reports EXPANDED, so a contracted item is just its title row. The item
 * registers itself as the title's expansion listener and as the body's host, and answers the host
 * callbacks through a DockContext that is null until setContext is called.
 */
package app.chart.pad;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;

import java.awt.Component;
import java.awt.Graphics;

class DockItem extends LifecycleObject implements ExpansionListener,
		ItemHost {

	private ExpandableNode titlePanel;
	private ItemPanel bodyPanel;
	private DockContext context;

	/**
	 * Wires both directions at construction, so the item hears expansion changes and the body can
	 * reach its host before any context is attached.
	 */
	public DockItem(ExpandableNode titlePanel, ItemPanel bodyPanel) {
		this.titlePanel = titlePanel;
		this.bodyPanel = bodyPanel;
		this.titlePanel.addListener(this);
		this.bodyPanel.setHost(this);
	}

	@Override
	public synchronized void release() {
		if (!isReleased2()) {
			bodyPanel.clearHost(this);
			titlePanel.removeListener(this);
			titlePanel = null;
			bodyPanel = null;
			super.release();
		}
	}

	public void setContext(DockContext context) {
		this.context = context;
	}

	/**
	 * Called by the panel's layout pass before sizes are read, so the title can measure itself
	 * against the live Graphics.
	 */
	public void paintContents(Graphics g) {
		titlePanel.measure(g);
		bodyPanel.paintItems(g);
	}

	public int getPreferredWidth() {
		return Math.max(titlePanel.getTotalWidth(), bodyPanel.getPreferredHeight());
	}

	/**
	 * Example: row height 20 and body height 80 give 100 when expanded and 20 when contracted.
	 */
	public int getPreferredHeight() {
		int h = titlePanel.getRowHeight();
		if (titlePanel.getState() == ExpansionState.EXPANDED)
			h += bodyPanel.getTotalHeight();
		return h;
	}

	/**
	 * The body starts at the title's current height, so setSize must run before this for the
	 * offset to be right, which is the order the panel's layout uses.
	 */
	public void setPosition(int x, int y) {
		titlePanel.setLocation(x, y);
		bodyPanel.setLocation(x, y + titlePanel.getHeight());
	}

	/**
	 * The title row is capped at the given height; with row height 20 and height 15 the title gets
	 * 15. The body is resized only while expanded, so a contracted body keeps its last size.
	 */
	public void setSize(int width, int height) {
		int titleHeight = titlePanel.getRowHeight();
		titleHeight = Math.min(titleHeight, height);
		titlePanel.setSize(width, titleHeight);
		if (titlePanel.getState() == ExpansionState.EXPANDED)
			bodyPanel.setSize(width, height - titleHeight);
	}

	public void translate(int x, int y) {
		titlePanel.translate(x, y);
		bodyPanel.translate(x, y);
	}

	/**
	 * The title paints first and the body only when expanded, so a contracted item draws just its
	 * title row.
	 */
	public void paintItem(Graphics g, InteractionMode mode) {
		titlePanel.paint(g, mode);
		if (titlePanel.getState() == ExpansionState.EXPANDED)
			bodyPanel.paint(g, mode);
	}

	/**
	 * This and the other hitTest methods below, along with isAnyDirty, share one shape: the title
	 * handler may claim the event, a contracted title stops there with false, and otherwise the
	 * body's dispatcher decides.
	 */
	public boolean hitTestTitle(int x, int y) {
		if (titlePanel.handleHover(x, y))
			return true;
		if (titlePanel.getState() == ExpansionState.CONTRACTED)
			return false;
		if (bodyPanel.dispatchPress(x, y))
			return true;
		return false;
	}

	public boolean hitTestBody(int x, int y) {
		if (titlePanel.handleDrag(x, y))
			return true;
		if (titlePanel.getState() == ExpansionState.CONTRACTED)
			return false;
		if (bodyPanel.dispatchRelease(x, y))
			return true;
		return false;
	}

	public boolean hitTestIcon(int x, int y) {
		if (titlePanel.handleMove(x, y))
			return true;
		if (titlePanel.getState() == ExpansionState.CONTRACTED)
			return false;
		if (bodyPanel.dispatchClick(x, y))
			return true;
		return false;
	}

	public boolean hitTestToolbar(int x, int y) {
		if (titlePanel.handlePress(x, y))
			return true;
		if (titlePanel.getState() == ExpansionState.CONTRACTED)
			return false;
		if (bodyPanel.dispatchDrag(x, y))
			return true;
		return false;
	}

	public boolean isAnyDirty() {
		if (titlePanel.cancelPress())
			return true;
		if (titlePanel.getState() == ExpansionState.CONTRACTED)
			return false;
		if (bodyPanel.isDirty())
			return true;
		return false;
	}

	public boolean hitTestResize(int x, int y) {
		if (titlePanel.handleRelease(x, y))
			return true;
		if (titlePanel.getState() == ExpansionState.CONTRACTED)
			return false;
		if (bodyPanel.dispatchHover(x, y))
			return true;
		return false;
	}

	public boolean hitTestDrag(int x, int y) {
		if (titlePanel.handleClick(x, y))
			return true;
		if (titlePanel.getState() == ExpansionState.CONTRACTED)
			return false;
		if (bodyPanel.dispatchDoubleClick(x, y))
			return true;
		return false;
	}

	public boolean hitTestMenu(int x, int y) {
		if (titlePanel.handleDoubleClick(x, y))
			return true;
		if (titlePanel.getState() == ExpansionState.CONTRACTED)
			return false;
		if (bodyPanel.dispatchMove(x, y))
			return true;
		return false;
	}

	/**
	 * Same routing as the other hit tests, with the wheel rotation passed unchanged to both title
	 * and body.
	 */
	public boolean hitTestAll(int x, int y, int wheelRotation) {
		if (titlePanel.handleWheel(x, y, wheelRotation))
			return true;
		if (titlePanel.getState() == ExpansionState.CONTRACTED)
			return false;
		if (bodyPanel.dispatchWheel(x, y, wheelRotation))
			return true;
		return false;
	}

	@Override
	public void onStateChanged(ExpansionState state) {
		repaint();
	}

	@Override
	public void repaint() {
		if (context != null)
			context.requestRepaint();
	}

	@Override
	public Component getComponent() {
		return context != null ? context.getComponent() : null;
	}

	@Override
	public OrderEventListener getSelectionModel() {
		return context != null ? context.getHeaderPanel()
				: null;
	}

	@Override
	public void addListener(PopupPositioner p) {
		if (context != null)
			context.addOverlay(p);
	}

	@Override
	public void removeListener(PopupPositioner p) {
		if (context != null)
			context.removeOverlay(p);
	}

	/**
	 * Reads the fields into locals and returns early when either is null, which is the case after
	 * release.
	 */
	public void saveState(OapSettings state) {
		ExpandableNode title = this.titlePanel;
		ItemPanel body = this.bodyPanel;
		if (title == null || body == null)
			return;
		title.saveState(state);
		body.clearStyle(state);
	}

	/**
	 * No null check here, so this must only run on an item that has not been released.
	 */
	public void loadState(OapSettings state) {
		titlePanel.applyStyle(state);
		bodyPanel.applyStyle(state);
	}

}
