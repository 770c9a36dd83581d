/*
 * Draws a movable box of stacked dock items over a chart area and routes mouse input to it. Items
 * are added through addItem, which also makes the panel their DockContext; requestRepaint,
 * setBounds and loadState only set layoutDirty, and the next paint re-measures and stacks the
 * items, then recomputes the clip. Dragging the empty panel area moves it inside the chart bounds
 * and stores the resulting snapped location in props, which saveState copies out together with
 * each item's state. At most one overlay popup is held and painted after the panel.
 */
package app.chart.pad;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractChartBox;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.chart.orderentry.VisibilityChecker;
import app.chart.popup.ChartColors;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

class DockPanel extends AbstractChartBox implements DockContext {
	
	private PanelHost host;
	private VisibilityChecker settings;
	private ObjectList items;
	private OapSettings props;
	private DragState drag;
	/**
	 * Recomputed by computeClip whenever clipDirty is set; paint reads it, so paint must lay out
	 * at least once before this is non-null.
	 */
	private Rectangle visibleArea; // known visible area (intersect with chart box)
	/**
	 * Starts at 200 by 100 until the first layout replaces the size with the measured content
	 * size.
	 */
	private Rectangle panelBounds; // occupied draw area
	private OrderMarkerLayer header;
	private PopupPositioner overlay;
	/**
	 * Set by bounds, state and item changes; consumed at the start of the next paint.
	 */
	private boolean layoutDirty;
	private boolean clipDirty;
	/**
	 * Null until loadState runs; when null the background is painted opaque.
	 */
	private AlphaComposite composite;
	
	
	public DockPanel(ChartSettings2 chartSettings, PanelHost host, VisibilityChecker visibility) {
		super(chartSettings);
		this.host = host;
		this.settings = visibility;
		props = new OapSettings(chartSettings.getOapSettings());
		panelBounds = new Rectangle(200, 100);
		layoutDirty = true;
		items = new ObjectList(2);
		header = new OrderMarkerLayer(host.getSettings());
	}
	
	
	@Override
	public void release() {
		if(!isReleased2()) {
			header.release();
			items.release();
			props.release();
			host = null;
			super.release();
		}
	}
	
	
	public void saveState(OapSettings state) {
		state.copyFrom(props);
		for(int i = 0; i < items.size(); i++){
			DockItem item = ((DockItem)items.get(i));
			item.saveState(state);
		}
		header.prepareStyle(state);
	}
	
	
	public void loadState(OapSettings state) {
		props.copyFrom(state);
		setReleased(host.isEnabled() && settings.isVisible());
		layoutDirty = true;
		// Transparency is a percentage turned into an alpha; for example transparency 25 gives
		// (100 - 25) / 100 = 0.75.
		composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (100 - state.getTransparency()) / 100.f);
		for(int i = 0; i < items.size(); i++){
			DockItem item = ((DockItem)items.get(i));
			item.loadState(props);
		}
		header.setStyle(props);
	}

	
	@Override
	public void setChart(AbstractChart e) {
		
	}
	
	
	/**
	 * The Graphics argument is not used; the clip depends only on the box bounds and panelBounds.
	 */
	private void computeClip(Graphics g) {
		// limit the panel area to the chart box
		visibleArea = getBounds().intersection(panelBounds);
	}
	
	
	/**
	 * Runs in three passes: measure every item, take the widest preferred width and the summed
	 * preferred heights as the panel size, then snap the panel to the stored location and stack
	 * the items top to bottom at full panel width.
	 */
	private void layoutItems(Graphics g) {
		
		// measure content
		for(int i = 0; i < items.size(); i++) {
			((DockItem)items.get(i)).paintContents(g);
		}
		
		// layout item chain
		int maxWidth = 0;
		int totalHeight = 0;
		for(int i = 0; i < items.size(); i++){
			DockItem item = ((DockItem)items.get(i));
			maxWidth = Math.max(maxWidth, item.getPreferredWidth());
			totalHeight += item.getPreferredHeight();
		}
		
		// compute preferred position
		panelBounds.setSize(maxWidth, totalHeight);
		// The stored x and y are the starting point; each placement overrides only the coordinates
		// it pins, so TOP keeps the stored x, and CUSTOM keeps both.
		panelBounds.setLocation(props.getX(), props.getY());
		Rectangle area = getBounds();
		PanelLocation placement = props.getLocation();
		switch(placement) {
			case TOP:
				panelBounds.setLocation(panelBounds.x, area.y);
				break;
			case BOTTOM:
				panelBounds.setLocation(panelBounds.x, 
						area.y + area.height - panelBounds.height);
				break;
			case LEFT:
				panelBounds.setLocation(area.x, panelBounds.y);
				break;
			case RIGHT:
				panelBounds.setLocation(
						area.x + area.width - panelBounds.width, panelBounds.y);
				break;
			case TOP_LEFT:
				panelBounds.setLocation(area.x, area.y);
				break;
			case TOP_RIGHT:
				panelBounds.setLocation(area.x + area.width - panelBounds.width, area.y);
				break;
			case BOTTOM_LEFT:
				panelBounds.setLocation(area.x, area.y + area.height - panelBounds.height);
				break;
			// Example: area (0, 0, 800, 600) and a 200 by 100 panel place the panel at (600, 500).
			case BOTTOM_RIGHT:
				panelBounds.setLocation(area.x + area.width - panelBounds.width,
						area.y + area.height - panelBounds.height);
				break;
			case CUSTOM:
				break;
		}
		
		// stack items vertically at the panel position
		int x = panelBounds.x;
		int y = panelBounds.y;
		for(int i = 0; i < items.size(); i++){
			DockItem item = ((DockItem)items.get(i));
			int h = item.getPreferredHeight();
			// Size before position, because DockItem places its body under the title using the
			// title height set here.
			item.setSize(maxWidth, h);
			item.setPosition(x, y);
			y += h;
		}
		
		// The panel may have moved or resized, so the visible area is recomputed on the next
		// paint.
		clipDirty = true;
	}
	
	
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// A new chart box can change snapped positions, so the next paint re-lays out.
		layoutDirty = true;
	}
	
	
	public void addItem(DockItem item) {
		items.add(item);
		// The item gets this panel as its context only after it joins the list.
		layoutDirty = true;
		item.setContext(this);
	}
	
	
	public ObjectListView getItemList() {
		return items.getView();
	}
	
	
	@Override
	public void paint(Graphics g, InteractionMode mode) {
		
		// The header layer is painted before layout and without the panel clip.
		header.paint(g, mode);
		
		if(layoutDirty){
			layoutDirty = false;
			layoutItems(g);
		}
		
		if(clipDirty){
			clipDirty = false;
			computeClip(g);
		}
		
		// The clip is narrowed to the overlap of the existing clip and the visible area; if they
		// do not overlap the visible area alone is used. The old clip is restored after the try
		// block even when painting throws, since the catch only reports.
		Rectangle b = g.getClipBounds();
		Rectangle c = visibleArea;
		if(b != null && b.intersects(c))
			c = b.intersection(c);
		g.setClip(c.x, c.y, c.width, c.height);
		
		try {
			
			Composite oldComposite = null;
			// The composite is applied only around the background fill, so the border and items
			// are drawn opaque.
			if(composite != null){
				Graphics2D g2 = (Graphics2D)g;
				oldComposite = g2.getComposite();
				g2.setComposite(composite);
			}
			
			// paint background
			if(mode == InteractionMode.SELECTION)
				g.setColor(ChartColors.BACKGROUND);
			else
				g.setColor(props.getBackground());
			g.fillRect(panelBounds.x, panelBounds.y, panelBounds.width, panelBounds.height);
			
			if(composite != null)
				((Graphics2D)g).setComposite(oldComposite);
			
			// paint border
			paintBorder(g, mode);
			
			// paint items
			for(int i = 0; i < items.size(); i++) {
				DockItem item = ((DockItem)items.get(i));
				item.paintItem(g, mode);
			}
			
		}
		catch(Throwable e) {
			ErrorReporter.report(e, getClass(), "OAP paint");
		}
		
		g.setClip(b);
		
		// Painted after the clip is restored, so the overlay may extend outside the panel area.
		if(overlay != null)
			overlay.paint(g);
	}
	
	
	/**
	 * Draws two nested one-pixel frames with the colors swapped, giving a bevel: the outer frame
	 * has the border color on the top-left and shadow on the bottom-right, the inner frame the
	 * reverse.
	 */
	private void paintBorder(Graphics g, InteractionMode mode) {
		Color c_line = props.getBorderColor();
		Color c_shadow = props.getShadowColor();
		drawBorder(g, mode, panelBounds.x, panelBounds.y, panelBounds.width, panelBounds.height, c_line, c_shadow);
		drawBorder(g, mode, panelBounds.x + 1, panelBounds.y + 1, panelBounds.width - 2, panelBounds.height - 2, c_shadow, c_line);
	}
	
	
	/**
	 * In SELECTION mode both color arguments are ignored and every edge uses the foreground color.
	 */
	private void drawBorder(Graphics g, InteractionMode mode, int x, int y, int w, int h, Color c1, Color c2) {
		
		// draw bottom - right border
		if(mode == InteractionMode.SELECTION)
			g.setColor(ChartColors.FOREGROUND);
		else
			g.setColor(c2);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		g.drawLine(x + w - 1, y + h - 1, x + w - 1, y);
		
		// draw top - left border
		if(mode == InteractionMode.SELECTION)
			g.setColor(ChartColors.FOREGROUND);
		else
			g.setColor(c1);
		g.drawLine(x, y + h - 1, x, y);
		g.drawLine(x, y, x + w - 1, y);
		
	}
	
	
	/**
	 * Moves the panel and every item by the same offset without a full re-layout; only the clip is
	 * marked stale.
	 */
	private void moveBy(int x, int y) {
		panelBounds.translate(x, y);
		clipDirty = true;
		for(int i = 0; i < items.size(); i++) {
			DockItem item = ((DockItem)items.get(i));
			item.translate(x, y);
		}
	}
	
	
	/**
	 * Outside the panel returns false; items get the press first, and a press no item claims
	 * starts a drag that records the pointer and the panel origin.
	 */
	@Override
	public boolean handlePress(int x, int y) {
		
		if(!panelBounds.contains(x, y))
			return false;
		
		for(int i = 0; i < items.size(); i++) {
			DockItem item = ((DockItem)items.get(i));
			if(item.hitTestTitle(x, y))
				return true;
		}
		
		// move
		drag = new DragState(this);
		drag.pointerX = x;
		drag.pointerY = y;
		drag.boundsX = panelBounds.x;
		drag.boundsY = panelBounds.y;
		return true;
	}
	
	
	/**
	 * With no drag in progress the event is offered to the items. During a drag the new origin is
	 * the recorded origin plus the pointer delta, clamped to the chart box.
	 */
	@Override
	public boolean handleDrag(int x, int y) {
		
		if(drag == null){
			for(int i = 0; i < items.size(); i++) {
				DockItem item = ((DockItem)items.get(i));
				if(item.hitTestBody(x, y))
					return true;
			}
			return false;
		}
		
		int dx = x - drag.pointerX;
		int dy = y - drag.pointerY;
		
		int newX = drag.boundsX + dx;
		int newY = drag.boundsY + dy;
		
		// Example: area x 0 width 800, panel width 200, start x 500 and delta +200 give 700, which
		// the right check clamps to 600. The left check runs last, so a panel wider than the area
		// ends up at the left edge.
		Rectangle area = getBounds();
		if(newX + panelBounds.width > area.x + area.width)
			newX = area.x + area.width - panelBounds.width;
		if(newX < area.x)
			newX = area.x;
		
		if(newY + panelBounds.height > area.y + area.height)
			newY = area.y + area.height - panelBounds.height;
		if(newY < area.y)
			newY = area.y;
		
		// The edges the panel now touches pick the stored location; top wins over bottom and left
		// over right, and no edge gives CUSTOM with the exact coordinates kept.
		if(newX != panelBounds.x || newY != panelBounds.y){
			moveBy(newX - panelBounds.x, newY - panelBounds.y);
			// determine position
			boolean edgeTop = panelBounds.y == area.y;
			boolean edgeBottom = panelBounds.y + panelBounds.height == area.y + area.height;
			boolean edgeLeft = panelBounds.x == area.x;
			boolean edgeRight = panelBounds.x + panelBounds.width == area.x + area.width;
			PanelLocation loc = PanelLocation.CUSTOM;
			if(edgeTop)
				if(edgeLeft)
					loc = PanelLocation.TOP_LEFT;
				else
					if(edgeRight)
						loc = PanelLocation.TOP_RIGHT;
					else {
						loc = PanelLocation.TOP;
					}
			else {
				if(edgeBottom)
					if(edgeLeft)
						loc = PanelLocation.BOTTOM_LEFT;
					else
						if(edgeRight)
							loc = PanelLocation.BOTTOM_RIGHT;
						else
							loc = PanelLocation.BOTTOM;
				else {
					if(edgeLeft)
						loc = PanelLocation.LEFT;
					else
						if(edgeRight)
							loc = PanelLocation.RIGHT;
				}
			}
			
			props.setPosition(loc, panelBounds.x, panelBounds.y);
		}
		return true;
	}
	
	
	@Override
	public boolean handleRelease(int x, int y) {
		if(drag == null){
			for(int i = 0; i < items.size(); i++) {
				DockItem item = ((DockItem)items.get(i));
				if(item.hitTestIcon(x, y))
					return true;
			}
			return false;
		}
		// Ends the drag; the position was already stored during the moves.
		drag = null;
		return true;
	}
	
	
	/**
	 * Set while some item reported a hover hit, so the next hover is still forwarded when the
	 * pointer has left the panel and items can clear their hover state.
	 */
	private boolean hovering = false;
	
	
	@Override
	public boolean handleHover(int x, int y) {
		
		if(!hovering && !panelBounds.contains(x, y))
			return false;
		
		boolean any = false;
		// Every item is called even after one hits, because the hit is evaluated before being
		// combined.
		for(int i = 0; i < items.size(); i++) {
			boolean hit = ((DockItem)items.get(i)).hitTestToolbar(x, y);
			any = any || hit;
		}
		hovering = any;
		return any;
	}
	
	
	@Override
	public boolean resetSelection() {
		boolean any = false;
		for(int i = 0; i < items.size(); i++){
			DockItem item = ((DockItem)items.get(i));
			// The item is queried before combining, so every item is asked even once one returned
			// true.
			boolean d = item.isAnyDirty();
			any = any || d;
		}
		return any;
	}
	
	
	@Override
	public boolean handleClick(int x, int y) {
		if(!panelBounds.contains(x, y))
			return false;
		
		for(int i = 0; i < items.size(); i++){
			DockItem item = ((DockItem)items.get(i));
			if(item.hitTestResize(x, y)) {
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	public boolean handleDoubleClick(int x, int y) {
		if(!panelBounds.contains(x, y))
			return false;
		
		for(int i = 0; i < items.size(); i++){
			DockItem item = ((DockItem)items.get(i));
			if(item.hitTestDrag(x, y)) {
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	public boolean showContextMenu(int x, int y) {
		if(!panelBounds.contains(x, y))
			return false;
		
		for(int i = 0; i < items.size(); i++){
			DockItem item = ((DockItem)items.get(i));
			if(item.hitTestMenu(x, y)) {
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	public boolean handleScroll(int x, int y, int wheelRotation) {
		if(!panelBounds.contains(x, y))
			return false;
		
		for(int i = 0; i < items.size(); i++){
			DockItem item = ((DockItem)items.get(i));
			if(item.hitTestAll(x, y, wheelRotation)) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Does not repaint directly; it only forces layout and clip to be recomputed on the next
	 * paint.
	 */
	@Override
	public void requestRepaint() {
		layoutDirty = true;
	}
	
	
	@Override
	public Component getComponent() {
		return host != null ? host.getComponent() : null;
	}
	
	
	@Override
	public OrderEventListener getHeaderPanel() {
		return header;
	}
	
	
	@Override
	public void addOverlay(PopupPositioner p) {
		// Only one overlay is kept: a new one replaces the previous one, and it is clipped to the
		// chart box rather than the panel.
		p.setClipBounds(getBounds());
		overlay = p;
	}
	
	
	@Override
	public void removeOverlay(PopupPositioner p) {
		// Only the current overlay is cleared, so removing an overlay that was already replaced
		// has no effect.
		if(overlay == p)
			overlay = null;
	}
	
	
	@Override
	public Rectangle getHitArea() {
		return panelBounds;
	}
	
	@Override
	public boolean contains(int x, int y) {
		Rectangle bounds = getHitArea();
		return bounds != null ? bounds.contains(x, y) : false;
	}

}
