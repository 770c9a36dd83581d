package chart.toolbar;

import CVS.i18n.Messages;
import CVS.chart.ChartSettings2;
import CVS.chart.ComponentHost;
import CVS.chart.HitTester;
import CVS.chart.LayoutRects;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.DragBox;
import CVS.charts.primitives.MessageSink;
import app.chart.toolpad.model.PropertyListener;
import CVS.chart.arrow.CategoryListener;
import CVS.chart.arrow.ChartToolListener;
import CVS.chart.arrow.ChartToolPad;
import CVS.chart.arrow.ChartToolsListModel;
import CVS.chart.arrow.ExpandableSection;
import CVS.chart.arrow.HorizontalToolPad;
import chart.tools.favorites.ChartToolSearchDialog;
import CVS.chart.toolbar.pad.Orientation;
import CVS.chart.toolbar.pad.PadAppearance;
import CVS.chart.toolbar.pad.PadListener;
import CVS.chart.toolbar.pad.PadModel;
import CVS.chart.toolbar.pad.PadSettings;
import CVS.chart.toolbar.pad.PadSettingsDialog;
import chart.toolbar.tools.ToolbarPanel;
import CVS.q.c.d.c.tooltip.TooltipController;
import CVS.charts.tools.ChartToolsManager;
import CVS.charts.tools.FavoritesListener;
import CVS.util.ErrorReporter;

import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Chart tools toolbar implemented as a DragBox.
 * Combines the category pad (horizontal or vertical), the tools panel and tooltips.
 */
public class ChartToolsToolbar extends DragBox implements FavoritesListener, CategoryListener, ChartToolListener, PadListener, HitTester, MessageSink 
{
	// Section: Instance fields
	private ChartToolsModel model;
	private ToolbarPanel tools;
	private PadAppearance chartHolder;
	private TooltipController decorations;
	private PropertyListener listener;
	private ChartToolPad arrangement;
	private boolean filtering;
	private ComponentHost parentFrame;

	/**
	 * Link a model, tooltip context and the tool support/gesture handling modules to a new panel.
	 *
	 * @param host        The parent window frame
	 * @param model       Model
	 */
	public ChartToolsToolbar(ComponentHost host, PadModel model) {
		parentFrame = host;
		this.model = new ChartToolsModel();
		chartHolder = new PadAppearance(model);
		model.addListener(this);
		this.model.addListener(this);
		decorations = new TooltipController();
		ChartToolsManager.getInstance().addFavoritesListener(this);
		// The pad starts as the vertical section at 0,0; rebuildLayout below swaps it for a
		// horizontal pad when that orientation is set.
		arrangement = new ExpandableSection(chartHolder, this.model, 0, 0, decorations);
		ChartToolsListModel favorites = this.model.getFavorites();
		favorites.addListener(this);
		tools = new ToolbarPanel(favorites, decorations, chartHolder);
		// The tools panel starts disabled.
		tools.setEnabled(false);
		rebuildLayout();
	}

	@Override
	public void setHost(ChartHost host) 
	{
		super.setHost(host);
		decorations.setListener(host);
		arrangement.setTooltip(host);
		tools.setHost(host);
	}

	@Override
	public void release() 
	{
		if (isReleased2()) 
		{
			return;
		}
		super.release();
		if (arrangement != null) 
		{
			arrangement.release();
		}
		if (tools != null) 
		{
			tools.release();
		}
		// Each listener registered in the constructor is removed here before its owner is
		// released.
		ChartToolsManager.getInstance().removeFavoritesListener(this);
		decorations.release();
		chartHolder.getModel().removeListener(this);
		chartHolder.release();
		model.removeListener(this);
		model.getFavorites().removeListener(this);
		model.release();
	}

	/**
	 * Proxy function to the {@link PadModel#isActive()}
	 *
	 * @return  true if the pad is enabled else false
	 */
	public boolean isActive() 
	{
		if (chartHolder == null) 
		{
			return false;
		}

		PadModel model = chartHolder.getModel();
		return model == null ? false : model.isActive();
	}

	/**
	 * Get the orientation from the pad appearance
	 *
	 * @return  Orientation
	 */
	private Orientation getOrientation() 
	{
		return chartHolder == null ? Orientation.HORIZONTAL : chartHolder.getOrientation();
	}

	/**
	 * Draw the pad's content
	 *
	 * @param parent buffer to draw to
	 */
	@Override
	public void paint(Graphics parent) 
	{
		if (!isActive()) 
		{
			return;
		}

		Graphics2D g2d = (Graphics2D) parent;
		Composite current = null;

		// Set translucent only when not in drag
		if (!needsOverlay()) 
		{
			current = g2d.getComposite();
			g2d.setComposite(chartHolder.getComposite());
		}

		// Draw main background
		arrangement.paint(g2d);

		// Draw the tools of the selected category
		if (model.hasSelection()) 
		{
			tools.paint(g2d);
		}

		// Draw tooltips
		decorations.paint(g2d);
		if (current != null) 
		{
			g2d.setComposite(current);
		}
	}

	/**
	 * Receive and apply the chart context settings
	 *
	 * @param context Chart context settings
	 */
	public void applyContext(ChartSettings2 context) {

		if (chartHolder == null) {
			return;
		}

		chartHolder.applyStyle(context);

		// Recompute sizes and reapply the stored position
		rebuildLayout();
		PadModel model = chartHolder.getModel();
		clampLocation(model.getX(), model.getY());
	}

	/**
	 * Store the pad position and settings into the chart context settings
	 *
	 * @param context Chart context settings
	 */
	public void saveBounds(ChartSettings2 context) {

		if (chartHolder == null) {
			return;
		}

		PadModel modal = chartHolder.getModel();
		if (modal == null) {
			return;
		}

		// Save position
		Rectangle bounds = getBounds();
		modal.setPosition(bounds.x, bounds.y);

		// Save settings
		PadSettings settings = modal.getSettings();
		context.getChartToolsPadSettings().getPrimitivesSettings().applyFrom(settings);
	}

	/**
	 * Whether the pad is drawn opaque: while dragging or while the tools panel is active
	 */
	private boolean needsOverlay() {
		// While filtering the pad stays translucent even during a drag.
		if (isSuspended()) {
			return false;
		}
		return isDragging() | (tools != null ? tools.isActive() : false);
	}

	/**
	 * True while the filter is applied
	 */
	private boolean isSuspended() {
		return filtering;
	}

	@Override
	protected void clampLocation(int x, int y) {
		super.clampLocation(x, y);
		// Keeps the pad and tools panel aligned with the clamped bounds.
		updatePosition();
	}

	@Override
	public boolean hitA(int x, int y) 
	{
		if (!isActive() || isSuspended()) 
		{
			return false;
		}

		// Non-short-circuit OR, so all three hover states update even when an earlier one already
		// changed; the host is refreshed only on a change.
		boolean repaint = tools.updateHover(x, y) | super.hitA(x, y) | arrangement.updateHover(x, y);
		decorations.mouseMoved(x, y);
		if (repaint) 
		{
			getHost().refresh();
		}
		return repaint;
	}

	@Override
	public boolean hitB(int x, int y) 
	{
		if (!isActive() || isSuspended()) 
		{
			return false;
		}

		// The tools panel gets the press first; a pad drag starts only inside the pad area.
		boolean consumed = false | tools.updatePressed(x, y);
		if (!consumed) 
		{
			if (arrangement.isInPadArea(x, y)) 
			{
				consumed |= super.hitB(x, y);
			}
			if (consumed) 
			{
				// A started drag returns here, skipping the tooltip exit below.
				return true;
			}
			// A press anywhere in the toolbar bounds is still consumed, so it does not reach the
			// chart underneath.
			consumed = getBounds().contains(x, y);
		}

		decorations.mouseExited(x, y);
		return consumed;
	}

	@Override
	public boolean hitC(int x, int y) 
	{
		if (!isActive() || isSuspended()) 
		{
			return false;
		}

		boolean consumed = false | tools.handleClick(x, y);
		if (!consumed) 
		{
			// Search and settings open dialogs and return before the tooltip sees the press.
			consumed |= arrangement.isOverSearch(x, y);
			if (consumed) 
			{
				showFindChartDialog();
				return consumed;
			}
			consumed |= arrangement.isOverSettings(x, y);
			if (consumed) 
			{
				showSettingsDialog();
				return consumed;
			}
			consumed |= arrangement.handleClick(x, y);
		}

		decorations.mousePressed(x, y);
		return consumed;
	}

	@Override
	public boolean hitRadius(int x, int y, int radius) 
	{
		if (!isActive() || isSuspended()) 
		{
			return false;
		}

		boolean consumed = tools.isHitAt(x, y, radius);
		if (!consumed) 
		{
			consumed |= super.hitRadius(x, y, radius);
		}

		return consumed;
	}

	@Override
	public boolean hitD(int x, int y) 
	{
		if (!isActive() || isSuspended()) 
		{
			return false;
		}

		boolean consumed = tools.handleMove(x, y);
		if (!consumed) 
		{
			consumed |= super.hitD(x, y);
		}
		return consumed;
	}

	/**
	 * Applies a selected/unselected item to the tool's list.
	 *
	 * @param name     Name
	 * @param selected Selected
	 */
	@Override
	public void onCategorySelected(String name, boolean selected) {
		applyTool(name, selected);
	}

	/**
	 * Filtering status
	 *
	 * @param text search text
	 */
	@Override
	public void onGroupStarted(String text) {
		// Any non-null text, even empty, suspends all hit handling until onPrimitiveStarted.
		filtering = text != null;
	}

	// Not needed by the toolbar
	@Override
	public void onPrimitiveBuildingComplete(String group, String id, String value) {}

	/**
	 * Refresh UI when search is performed
	 *
	 * @param search Search text
	 * @param id     trigger
	 */
	@Override
	public void onPrimitiveStarted(String search, String id) {
		model.clearFavorites();
		filtering = false;
	}

	// Not needed by the toolbar
	@Override
	public void onPrimitiveBuildingCompleteWithGroup(String group, String id, String value) {}

	@Override
	public void onChartToolSelected(String name, boolean selected) {
		listener.propertyChanged(name, selected);
	}

	@Override
	public void onChange() {
		chartHolder.refreshStyle();
		rebuildLayout();
	}

	/**
	 * Refresh the favorites list and reapply the favorites category when it is selected
	 */
	@Override
	public void refresh() {
		if (model == null) {
			return;
		}

		// Reapplying the favorites category shows the refreshed list; if it is now empty the
		// selection is dropped so no empty panel stays open.
		if (model.hasSelection()) {

			// hasSelection is taken to mean the selected id is non-null.
			String id = model.getSelectedTool();
			if (id.equals("id_favorites")) {
				applyTool(id, true);

				// Empty, clear selection
				if (model.getFavorites().getCurrentItemCount() <= 0) {
					model.setSelection((String) null);
				}
			}
		}

		notifyHost();
	}

	public void setListener(PropertyListener listener) {
		this.listener = listener;
	}

	/**
	 * Lays out the toolbar and fits the tools panel into the chart height
	 */
	@Override
	public void layout() {
		super.layout();

		ChartHost c = getHost();
		if (c == null) {
			return;
		}
		LayoutRects b = c.getChart();
		if (b == null) {
			return;
		}

		Rectangle container = b.getBounds();
		// In horizontal orientation the pad height is subtracted: a 400-pixel chart with a
		// 30-pixel pad leaves 370 for the tools.
		int pad = (getOrientation() == Orientation.HORIZONTAL) ? arrangement.getHeight() : 0;
		int height = container.height - pad;
		tools.setHeight(height);

		updateSize();
	}

	/**
	 * Update the main layout according to the settings
	 */
	private void rebuildLayout() 
	{
		if (chartHolder == null) 
		{
			return;
		}

		try 
		{
			boolean isHorizontal = arrangement instanceof HorizontalToolPad;
			boolean readyState = getOrientation() == Orientation.HORIZONTAL;
			if (isHorizontal != readyState) 
			{
				ChartToolPad panel = arrangement;
				// The old pad's bounds are read before replacement so the new pad keeps its
				// position; the old one is released only afterwards.
				Rectangle bounds = panel.getBounds();
				if (readyState) 
				{
					arrangement = new HorizontalToolPad(chartHolder, model, bounds.x, bounds.y, decorations);
				} 
				else 
				{
					arrangement = new ExpandableSection(chartHolder, model, bounds.x, bounds.y, decorations);
				}

				panel.release();
				ChartHost host = getHost();
				if (host != null) 
				{
					arrangement.setTooltip(host);
				}
			}

			arrangement.relayout();
			tools.updateSizes();
		} catch (Throwable t) 
		{
			ErrorReporter.report(t, getClass(), "Organized Chart Tools Toolbar - Update from Look");
		}

		// Runs even when the rebuild failed, so size and position still follow the current pad.
		updateSize();
		updatePosition();
	}

	/**
	 * Update the main chart tools size
	 */
	private void updateSize() {
		arrangement.computeSizes();
		tools.updateLayout();
		// The toolbar bounds cover the pad only, not the tools panel.
		resizeTo(arrangement.getWidth(), arrangement.getHeight());
	}

	/**
	 * Update the pad and tools panel positions from the toolbar bounds.
	 */
	private void updatePosition() {

		// Move the pad to the toolbar bounds
		Rectangle bounds = getBounds();
		arrangement.setLocation(bounds.x, bounds.y);

		// Place the tools panel next to the selected category button
		if (model.hasSelection()) {
			try {
				String selectedTab = model.getSelectedTool();
				Point point = arrangement.getButtonAnchor(selectedTab);
				Rectangle chartBounds = getHost().getChart().getBounds();

				// Keep positions at edges
				if (point.x + tools.getWidth() > chartBounds.width) {
					point.x = chartBounds.width - tools.getWidth();

					// Move below the header in vertical orientation
					if (getOrientation() == Orientation.VERTICAL) {
						point.y += tools.getHeaderHeight() + 1;
					}
				}

				// Keep positions at edges
				if (point.y + tools.getHeight() > chartBounds.height) {

					// Fits above the pad
					if (getOrientation() == Orientation.HORIZONTAL && point.y - (arrangement.getHeight() + tools.getHeight()) > 0) {
						point.y -= arrangement.getHeight() + tools.getHeight();
					}

					// push to edges
					else if (getOrientation() == Orientation.VERTICAL) {
						point.y = chartBounds.height - tools.getHeight();
					}
				}

				tools.setLocation(point.x, point.y);

			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "Organized Chart Tools Toolbar - Update components position");
			}
		}
	}

	/**
	 * Set the tool to the favorites list and updates the view
	 *
	 * @param name   Name
	 * @param select Add to favorites
	 */
	private void applyTool(String name, boolean select) {

		// Clear items
		ChartToolsListModel favorites = model.getFavorites();
		// Only one category is listed at a time, so the list is cleared before the new one is
		// added.
		favorites.clearCurrent();

		// Add item
		if (select) {
			favorites.selectCategory(name);
		}

		// Update sizes
		tools.rebuild();
		updateSize();
		updatePosition();
	}

	/**
	 * Show chart tools searching dialog
	 */
	private void showFindChartDialog() 
	{
		String title = Messages.getMessage("Charts", "id_find_chart_tool");
		ChartToolSearchDialog dialog = new ChartToolSearchDialog(title, model.getFavoritesData(), listener);
		dialog.showPopupOnTop(this.parentFrame.getComponent(), true);
		// The dialog is disposed as soon as showPopupOnTop returns.
		dialog.dispose();
	}

	/**
	 * Show the pad's settings editor
	 */
	private void showSettingsDialog() {

		if (chartHolder == null) {
			return;
		}

		PadModel model = chartHolder.getModel();
		if (model == null) {
			return;
		}

		PadSettings context = model.getSettings();
		PadSettingsDialog dialog = new PadSettingsDialog(context);
		String title = Messages.getMessage("Properties", "id_chart_tools_toolbar_settings");
		dialog.showPopupTitled(parentFrame.getComponent(), title, true);
		// Settings change only on accept; the relayout is needed because the orientation may have
		// changed.
		if (dialog.isAccepted()) {
			context.applyFrom(dialog.getSettings());
			chartHolder.refreshStyle();
			rebuildLayout();
		}
		dialog.dispose();
	}

	@Override
	public Rectangle getBounds() {
		return super.getBounds();
	}

	@Override
	public boolean isInteractive() {
		return isActive();
	}

	@Override
	public Rectangle getHitArea() {
		ChartHost host = getHost();
		// Null when no host is set.
		return host != null ? host.getChart().getBounds() : null;
	}

	@Override
	public boolean contains(int x, int y) {
		// Only the pad area counts; the tools panel is excluded.
		Rectangle content = arrangement != null ? arrangement.getBounds() : null;
		return content != null ? content.contains(x, y) : false;
	}
}
