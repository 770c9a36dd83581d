package CVS.chart;

import CVS.alarms.AlarmManager;
import CVS.alarms.AlarmMenu;
import CVS.charts.primitives.MessageSink;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import app.chart.pad2.PadOrderManager;
import app.chart.side.Side;
import app.chart.side.SideSelector;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The chart surface of a chart window: a Swing panel that stacks the chart panes (the price pane
 * first, then one pane per indicator group), lays them out, paints them with their boxes, layers
 * and drawing primitives, and keeps the overlays and alarms of the charted contract at hand.
 */
public class ChartArea extends ChartSurface implements ComponentHost, PanelLayout
{
	/** Minimum height of an indicator pane, in pixels. */
	private static final int MIN_PANE_HEIGHT = 40;
	/** Share of the height the price pane takes while indicator panes are shown. */
	private static final double PRICE_PANE_SHARE = 0.6;
	/** Distance of a newly shown floating box from the plot area's corner, in pixels. */
	private static final int FLOATING_BOX_INSET = 10;

	final ChartContainer chartView;
	/** Chart mode of the window: 0 regular, 1 point and figure, 2 spread. */
	final byte instrumentKind;
	ChartSettings2 chartSettings;
	final ChartHost2 overlayManager;
	final FontSizeController fontSizeController;
	final CharMapper charMapper;
	final IndicatorsContainer indicators;
	final ChartPrimitivesManager primitives;
	final ChartLayout layoutRects;
	final ChartViewport viewport;
	final ChartPanelModel frame;
	/** The info box over the price pane: the charted series, the bar under the mouse, the position's P/L. */
	AbstractChartRenderer titleBox;
	private byte boxKind;
	AbstractChart chart;
	ChartPanel chartPanel;
	/** The pane that takes the keyboard scroll and zoom commands. */
	DrawGroup actionHandler;
	/** The panes, the price pane first; each is a ChartPanel. */
	Vector subPanels;
	OrderChartModule orderModule;
	ChartSettings2 pendingChange;
	ChartTimerTask refreshTimer;

	// the bounds of the plot area inside this panel
	int x;
	int y;
	int width;

	// alarms of the charted contract, shown in the popup menu
	final AlarmManager alarmHost;
	Contract contract;
	ObjectListView priceAlarms;
	ObjectListView tradeSizeAlarms;
	ObjectListView marketAlarms;
	AlarmMenu alarmMenu;
	JMenuItem addAlarmMenuItem;
	int alarmInsertIndex;
	boolean alarmItemsAdded;
	HashMap copyData;

	boolean dragHighlighted;

	/** Draws the grid lines of the panes' value axes inside the plot area. */
	private final Divider divider = new Divider();
	private final ObjectList layers = new ObjectList(1);
	private final ObjectList boxes = new ObjectList(1);
	private final ObjectList sinks = new ObjectList(1);
	/** The info box's pad: paints it over the boxes and takes the mouse on it first. */
	private final PadOrderManager pads = new PadOrderManager();
	/** Puts each pane's price scale on the side the settings name, its second scale on the other. */
	private final SideSelector sides = new SideSelector(this);
	private int axisSize;
	private int barWidth = 5;
	private int spacing = 1;
	private int padding = 4;
	private int offset;
	/** The page the primitives manager shows; nothing in this build draws by it yet. */
	private int page;
	private boolean maximized;
	private int suspendCount;

	public ChartArea(ChartContainer chartView, byte instrumentKind, ChartSettings2 chartSettings,
			ChartHost2 overlayManager, ChartPanelModel frame)
	{
		this.chartView = chartView;
		this.instrumentKind = instrumentKind;
		this.chartSettings = chartSettings;
		this.frame = frame;
		this.overlayManager = overlayManager;
		this.fontSizeController = new FontSizeController();
		this.charMapper = key -> key;
		this.indicators = new IndicatorsContainer();
		this.subPanels = new Vector();
		this.layoutRects = new ChartLayout(this, chartSettings);
		this.viewport = new ChartViewport();
		this.primitives = new ChartPrimitivesManager(this, frame, chartSettings);
		this.alarmHost = AlarmManager.getInstance();
		sides.onSettingsChanged(chartSettings);
		this.chartPanel = newPane();
		this.subPanels.addElement(chartPanel);
		layoutRects.updateColumn(true, 1, 0);
		this.actionHandler = chartPanel;
		setLayout(null);
		setFocusable(true);
		// the chart copies its bars and indicators when dragged out or copied
		setTransferHandler(new ChartTransferHandler(this));
		// a contract or a built indicator's name dropped on the chart is added to it
		setDropTarget(new DragDropHandler(this));
		ChartMouseFilter dragStarter = new ChartMouseFilter(this);
		addMouseListener(dragStarter);
		addMouseMotionListener(dragStarter);
		BoxMouseDispatcher boxInput = new BoxMouseDispatcher();
		addMouseListener(boxInput);
		addMouseMotionListener(boxInput);
		// the orders, positions and the trade pad of the charted contract
		this.orderModule = new OrderChartModule(new ChartViewport2(this, instrumentKind, null), chartSettings,
				new CVS.chart.orderentry.VisibilityChecker(null, chartSettings), this, fontSizeController);
		// the price pane's ranges take its orders in and refresh it; its trade pad shows as the module says
		chartPanel.addMarker(orderModule);
		orderModule.getAreaLayer().setReleased(true);
		// the info box, once the order module its P/L section reads stands; its sections fold and it drags through its pad
		newInfoBox(instrumentKind);
	}

	/** Makes the info box of the given kind (RendererFactory's types) in place of one of another kind. */
	private void newInfoBox(byte kind)
	{
		if (titleBox != null && boxKind == kind)
			return;
		if (titleBox != null)
		{
			pads.removePad(titleBox);
			titleBox.release();
		}
		boxKind = kind;
		this.titleBox = RendererFactory.getInstance().createRenderer(kind, overlayManager, new ViewportProvider(this), fontSizeController);
		titleBox.setComponentHost(this);
		pads.addPad(titleBox, null, null);
		titleBox.loadFrom(chartSettings);
		titleBox.setVisible(chartSettings.getInfoBoxSettings().isVisible());
	}

	@Override
	public void dispose()
	{
		if (canClose())
			return;
		if (refreshTimer != null)
			refreshTimer.cancel();
		if (orderModule != null)
			orderModule.release();
		for (int i = 0; i < subPanels.size(); i++)
			((ChartPanel) subPanels.elementAt(i)).release();
		subPanels.clear();
		titleBox.release();
		sides.release();
		primitives.release();
		layoutRects.release();
		fontSizeController.release();
		layers.release();
		boxes.release();
		sinks.release();
		chart = null;
		super.dispose();
	}

	// --------------------------------------------------------------- the chart

	public AbstractChart getChart()
	{
		return chart;
	}

	/**
	 * Shows the given series in the price pane and tells the panes, the order module and the
	 * primitives about it.
	 */
	public void setChart(AbstractChart newChart)
	{
		this.chart = newChart;
		if (refreshTimer == null)
		{
			// the view follows the chart's updates on a timer of its own
			refreshTimer = new ChartTimerTask(this);
			CVS.util.TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(refreshTimer, 500L, 500L);
		}
		if (newChart != null)
			newChart.setChartSettings(this);
		// a spread's box, a contract's, or that of another series (point and figure, an imported one)
		if (newChart != null)
			newInfoBox(newChart instanceof SpreadChart ? (byte) 2 : newChart instanceof ChartLoader ? (byte) 0 : (byte) 1);
		titleBox.setChart(newChart);
		chartPanel.setSeries(newChart);
		// the panes' indicators compute on the new series
		for (int i = 0; i < subPanels.size(); i++)
			for (Object item : ((ChartPanel) subPanels.elementAt(i)).getItems())
				((AbstractIndicator) item).setDataSet(newChart);
		if (orderModule != null)
			orderModule.setData(newChart);
		primitives.setUnitScale(newChart == null ? null : new UnitScale(newChart.getTickSize(), newChart.restart(), newChart.getChartData()));
		refreshLayout();
	}

	public boolean hasPrimaryChart()
	{
		return chart != null;
	}

	public boolean hasOverlay()
	{
		return overlayManager.hasOverlays();
	}

	// --------------------------------------------------------------- panes

	public int getPanelCount()
	{
		return subPanels.size();
	}

	/** The name the drawing primitives of a pane are kept under: the price pane first. */
	public String getPanelName(int index)
	{
		return index == 0 ? "chart_area" : "study_area_" + index;
	}

	public ChartPanel getPanel(int index)
	{
		if (index < 0 || index >= subPanels.size())
			return null;
		return (ChartPanel) subPanels.elementAt(index);
	}

	public DrawGroup getPanelAt(int index)
	{
		return getPanel(index);
	}

	/**
	 * Groups of the indicators as the panes hold them now, for the indicators dialog.
	 */
	public ChartGroups getGroups()
	{
		return new ChartGroups(this, overlayManager);
	}

	public ChartGroups createChartGroups()
	{
		return getGroups();
	}

	/**
	 * Rebuilds the panes from the given groups: the first group stays in the price pane, each
	 * further group gets a pane of its own.
	 */
	public void setGroups(ChartGroups groups)
	{
		for (int i = subPanels.size() - 1; i > 0; i--)
		{
			((ChartPanel) subPanels.elementAt(i)).release();
			subPanels.removeElementAt(i);
		}
		for (int g = 0; g < groups.groupCount(); g++)
		{
			String name = groups.groupName(g);
			ChartPanel pane = chartPanel;
			if (g > 0)
			{
				pane = newPane();
				pane.study = true;
				pane.setSeries(chart);
				subPanels.addElement(pane);
			}
			Vector items = new Vector();
			for (int i = 0; i < groups.groupIndicatorCount(name); i++)
			{
				// an indicator computes on the chart that shows it
				AbstractIndicator indicator = groups.indicatorAt(name, i);
				if (indicator.getDataSet() != chart)
					indicator.setDataSet(chart);
				items.addElement(indicator);
			}
			pane.setItems(items);
			pane.setZoom(groups.getGroupScale(name));
		}
		refreshLayout();
	}

	private ChartPanel newPane()
	{
		ChartPanel pane = new ChartPanel(this, fontSizeController, chartSettings, overlayManager, charMapper);
		pane.setHighlighter(new SelectionController(frame));
		sides.addEntry(Side.RIGHT, pane.getLeftAxis());
		sides.addEntry(Side.LEFT, pane.getRightAxis());
		return pane;
	}

	// --------------------------------------------------------------- layout

	/** The menu options of the chart window, or the defaults while no window holds this chart. */
	public ChartSettings getSortSettings()
	{
		ChartSettings options = frame == null ? null : frame.getChartSettings();
		return options == null ? new ChartSettings() : options;
	}

	public ChartLayout getLayoutRects()
	{
		return layoutRects;
	}

	public ChartViewport getViewport()
	{
		return viewport;
	}

	public BoundsProvider getBoundsProvider()
	{
		return new BoundsProvider()
		{
			@Override
			public Rectangle getBounds()
			{
				return chartPanel.getInnerBounds();
			}

			@Override
			public double getMinValue()
			{
				return chartPanel.getLeftRange().min;
			}

			@Override
			public double getMaxValue()
			{
				return chartPanel.getLeftRange().max;
			}

			@Override
			public int getTopOffset()
			{
				return chartPanel.getTopMargin();
			}

			@Override
			public int getBottomOffset()
			{
				return chartPanel.getBottomMargin();
			}

			@Override
			public float getFittedFontSize()
			{
				return fontSizeController.getFont().getSize2D();
			}
		};
	}

	public SizeProvider getSizeProvider()
	{
		return chartPanel.getScaleMapper();
	}

	public int getPadding()
	{
		return padding;
	}

	public int getLeftMargin()
	{
		return layoutRects.getLeftMargin();
	}

	public int getBarWidth()
	{
		return barWidth;
	}

	public void setBarWidth(int barWidth)
	{
		this.barWidth = Math.max(1, barWidth);
	}

	public int getSpacing()
	{
		return spacing;
	}

	public void setSpacing(int spacing)
	{
		this.spacing = Math.max(0, spacing);
	}

	public int getAxisSize()
	{
		return axisSize;
	}

	public void setAxisSize(int size)
	{
		if (axisSize == size)
			return;
		axisSize = size;
		refreshLayout();
	}

	public boolean isMaximized()
	{
		return maximized;
	}

	public void setMaximized(boolean maximized)
	{
		this.maximized = maximized;
		refreshLayout();
	}

	/**
	 * Room for the volume band: the price pane is tall enough to give a pane's minimum height away.
	 */
	public boolean hasVolumeSpace()
	{
		return chartPanel.getBounds().height > 2 * MIN_PANE_HEIGHT;
	}

	public boolean isPointInside(int px, int py)
	{
		for (int i = 0; i < subPanels.size(); i++)
			if (((ChartPanel) subPanels.elementAt(i)).getInnerBounds().contains(px, py))
				return true;
		return false;
	}

	@Override
	public void setBounds(int bx, int by, int bwidth, int bheight)
	{
		super.setBounds(bx, by, bwidth, bheight);
		refreshLayout();
	}

	/**
	 * Splits the height among the panes: the price pane takes the rest of what the indicator panes
	 * leave it, and each indicator pane an equal share of the lower part.
	 */
	public void relayoutPanes()
	{
		int w = getWidth();
		int h = getHeight();
		layoutRects.resize(w, h);
		int count = subPanels.size();
		if (count == 0)
			return;
		int priceHeight = count == 1 ? h : (int) Math.round(h * PRICE_PANE_SHARE);
		int paneHeight = count == 1 ? 0 : Math.max(MIN_PANE_HEIGHT, (h - priceHeight) / (count - 1));
		priceHeight = count == 1 ? h : Math.max(MIN_PANE_HEIGHT, h - paneHeight * (count - 1));
		chartPanel.setBounds(0, 0, w, priceHeight);
		int top = priceHeight;
		for (int i = 1; i < count; i++)
		{
			((ChartPanel) subPanels.elementAt(i)).setBounds(0, top, w, paneHeight);
			top += paneHeight;
		}
		// one holder of drawing primitives per pane, laid over the pane's plot area
		primitives.setPrimitives(this);
		for (int i = 0; i < count; i++)
		{
			Rectangle inner = ((ChartPanel) subPanels.elementAt(i)).getInnerBounds();
			primitives.setPrimitiveBounds(i, inner.x, inner.y, inner.width, inner.height);
		}
		updateBounds();
	}

	/**
	 * Gives every pane the widest value axis that one of them needs.
	 */
	public void relayoutValuesScales()
	{
		int axis = axisSize;
		for (int i = 0; i < subPanels.size(); i++)
			axis = Math.max(axis, ((ChartPanel) subPanels.elementAt(i)).getAxisWidth(fontSizeController.getFont()));
		for (int i = 0; i < subPanels.size(); i++)
		{
			((ChartPanel) subPanels.elementAt(i)).setLeftAxisWidth(axis);
			((ChartPanel) subPanels.elementAt(i)).setRightAxisWidth(axis);
		}
	}

	public void updateAxisMetrics()
	{
		relayoutValuesScales();
	}

	/** Keeps the plot bounds (x, y, width) in step with the price pane. */
	public void updateBounds()
	{
		Rectangle inner = chartPanel.getInnerBounds();
		this.x = inner.x;
		this.y = inner.y;
		this.width = inner.width;
		viewport.setBounds(inner.x, inner.y, inner.width, inner.height);
		primitives.setViewBounds(inner.x, inner.y, inner.width, inner.height);
	}

	public void refreshBounds()
	{
		updateBounds();
		repaint();
	}

	public void refreshLayout()
	{
		relayoutPanes();
		relayoutValuesScales();
		for (int i = 0; i < subPanels.size(); i++)
			((ChartPanel) subPanels.elementAt(i)).updateRanges();
		layoutRects.relayout();
	}

	public void revalidateLayout()
	{
		refreshLayout();
		revalidate();
		repaint();
	}

	/**
	 * Recomputes the ranges of all panes (each indicator's over the bars in view first), gives them
	 * to the panes' drawing primitives and repaints them.
	 */
	public void refreshCharts()
	{
		for (int i = 0; i < subPanels.size(); i++)
		{
			ChartPanel pane = (ChartPanel) subPanels.elementAt(i);
			for (Object item : pane.getItems())
				((AbstractIndicator) item).updateRange();
			pane.updateRanges();
			pane.applyRanges();
			primitives.setPrimitiveScale(i, pane.getLeftRange().min, pane.getLeftRange().max);
		}
		relayoutValuesScales();
		repaint();
	}

	public void repaintChart()
	{
		repaint();
	}

	public void repaintLayers()
	{
		for (int i = 0; i < layers.size(); i++)
			((CVS.q.c.layout.Layer) layers.get(i)).layout();
		repaint();
	}

	public void requestRepaint()
	{
		SwingUtilities.invokeLater(this::repaint);
	}

	@Override
	public void refresh()
	{
		refreshCharts();
	}

	// --------------------------------------------------------------- settings

	/**
	 * Applies changed settings to every pane, the primitives and the order module.
	 */
	public void applyChange(ChartSettings2 settings)
	{
		if (settings == null)
			return;
		this.chartSettings = settings;
		sides.onSettingsChanged(settings);
		for (int i = 0; i < subPanels.size(); i++)
			((ChartPanel) subPanels.elementAt(i)).setTemplate(settings);
		primitives.setSettings(settings);
		layoutRects.update(settings);
		for (int i = 0; i < boxes.size(); i++)
			((BaseChartBox) boxes.get(i)).applySettings(settings);
		if (orderModule != null)
			orderModule.setContext(settings);
		titleBox.loadFrom(settings);
		titleBox.setVisible(settings.getInfoBoxSettings().isVisible());
		// the settings keep where the box stands, which the next load restores
		titleBox.saveTo(settings);
		pendingChange = null;
		revalidateLayout();
	}

	/** Every chart of the window went out of sight: stop the pending refresh. */
	public void onAllHidden()
	{
		if (refreshTimer != null)
			refreshTimer.cancel();
	}

	/** The refresh timer fired: apply what changed meanwhile. */
	public void onTimerTick()
	{
		if (pendingChange != null)
			applyChange(pendingChange);
		else
			chartView.updateScrollRange();
	}

	// --------------------------------------------------------------- loading

	/** Holds back primitives edits while a chart loads. */
	public void suspendActions()
	{
		suspendCount++;
		primitives.lockPrimitives();
	}

	public void finishLoading()
	{
		if (suspendCount > 0)
			suspendCount--;
		if (suspendCount == 0)
			primitives.unlockPrimitives();
		// the loaded chart has its quote model now, which the info box's prices read
		titleBox.setChart(chart);
		refreshLayout();
		repaint();
	}

	public XmlNode getPrimitivesNode()
	{
		return primitives.savePrimitives();
	}

	public void restoreState(XmlNode state)
	{
		if (state != null)
			primitives.loadPrimitives(state);
		refreshLayout();
	}

	/** Before a reload keeps the current primitives: drop pending renames. */
	public void onPrepare()
	{
		primitives.commitRenames();
	}

	public void saveContent()
	{
		primitives.persistPrimitives();
	}

	// --------------------------------------------------------------- overlays

	/** Makes the overlay whose pane is at the point the primary one. */
	public void setPrimaryOverlayAt(int px, int py)
	{
		ChartOverlay overlay = overlayAt(px, py);
		if (overlay != null)
			chartView.swapPrimaryOverlay(overlay.getOverlayName());
	}

	public void removeOverlayAt(int px, int py)
	{
		ChartOverlay overlay = overlayAt(px, py);
		if (overlay != null)
			chartView.removeOverlayByName(overlay.getOverlayName());
	}

	private ChartOverlay overlayAt(int px, int py)
	{
		for (int i = 0; i < subPanels.size(); i++)
		{
			ChartPanel pane = (ChartPanel) subPanels.elementAt(i);
			if (pane.getInnerBounds().contains(px, py))
				return pane.getOverlayAt(px, py);
		}
		return null;
	}

	// --------------------------------------------------------------- orders and alarms

	public void submitOrders()
	{
		if (orderModule != null)
			orderModule.getCandlesLayer().placeOrderAtMarket(true);
	}

	public void cancelOrders()
	{
		if (orderModule != null)
			orderModule.getCandlesLayer().cancelAll();
	}

	/** Opens the new alarm dialog on the charted contract, as AlarmMenu's Add Alarm does, and stores the alarm on Ok. */
	public void addAlarm()
	{
		try
		{
			contract = CVS.contract.ContractFactory.getInstance().findContract(SeriesDescriptor.getDescriptorName(chart.getSymbolInfo()));
			CVS.alarm.AlarmDialog dialog = new CVS.alarm.AlarmDialog(CVS.alarm.AlarmType.PRICE_ALARM);
			dialog.applyChanges(contract);
			dialog.showAtComponent(this, true);
			if (dialog.isAccepted())
			{
				CVS.alarms.EmailNotification alarm = dialog.getAlarm();
				alarm.setSent(true);
				alarmHost.storeAlarm(alarm);
			}
			dialog.destroy();
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass(), "Charts - add alarm");
		}
	}

	// --------------------------------------------------------------- layers, boxes, sinks

	public void addLayer(CVS.q.c.layout.Layer layer)
	{
		if (layers.indexOf(layer) < 0)
			layers.add(layer);
		repaint();
	}

	public void removeLayer(CVS.q.c.layout.Layer layer)
	{
		layers.removeIdentity(layer);
		repaint();
	}

	public void addBox(BaseChartBox box)
	{
		if (boxes.indexOf(box) < 0)
			boxes.add(box);
		repaint();
	}

	public void removeBox(BaseChartBox box)
	{
		boxes.removeIdentity(box);
		repaint();
	}

	public void addSink(MessageSink sink)
	{
		if (sinks.indexOf(sink) < 0)
			sinks.add(sink);
		primitives.addBuildListener(sink);
	}

	public void removeSink(MessageSink sink)
	{
		sinks.removeIdentity(sink);
		primitives.removeBuildListener(sink);
	}

	// --------------------------------------------------------------- ComponentHost

	@Override
	public Component getComponent()
	{
		return this;
	}

	@Override
	public void setOffset(int px)
	{
		this.offset = px;
		repaint();
	}

	@Override
	public void setPage(int page)
	{
		this.page = page;
		repaint();
	}

	/** A floating box first shows at the top left corner of the plot area, a little inside it. */
	@Override
	public Point locate(HitTester box)
	{
		return new Point(x + FLOATING_BOX_INSET, y + FLOATING_BOX_INSET);
	}

	@Override
	public Point toScreenPoint(HitTester hitTester)
	{
		Point p = new Point(offset, 0);
		SwingUtilities.convertPointToScreen(p, this);
		return p;
	}

	// --------------------------------------------------------------- painting

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		InteractionMode mode = getChartMode();
		if (isGridVisible())
			divider.setBounds(x, y, width, getHeight() - y);
		else
			divider.setBounds(0, 0, 0, 0);
		for (int i = 0; i < subPanels.size(); i++)
		{
			ChartPanel pane = (ChartPanel) subPanels.elementAt(i);
			pane.paint(g, mode, divider);
			pane.paintGroup(g, mode, barWidth, spacing, 0, null, (PaintFlags) null);
		}
		for (int i = 0; i < layers.size(); i++)
			((CVS.q.c.layout.Layer) layers.get(i)).paint(g);
		// a floating box (the tick playback panel) is drawn only while shown
		for (int i = 0; i < boxes.size(); i++)
			if (!(boxes.get(i) instanceof HitTester) || ((HitTester) boxes.get(i)).isInteractive())
				((BaseChartBox) boxes.get(i)).paint(g, mode);
		// the info box's quote labels read the loaded chart's quote model
		if (chart != null)
			pads.paint(g, mode);
		Color color = dragHighlighted ? Color.YELLOW : getFillColor();
		primitives.paintPrimitives(g, mode, color);
		if (orderModule != null)
			orderModule.paint(g, mode);
		if (dragHighlighted)
		{
			g.setColor(color);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}

	/**
	 * Hands the mouse to the boxes on the chart and the trade pad over them, topmost (last added)
	 * first, until one takes it; what none takes goes to the drawing primitives.
	 */
	private final class BoxMouseDispatcher extends java.awt.event.MouseAdapter
	{
		/** The primitives took the last press: the drag and the release go to them. */
		private boolean drawing;
		/** The box that took the last press: the release goes to it (a box elsewhere may answer any release). */
		private BaseChartBox pressed;

		private int targetCount()
		{
			return boxes.size() + (orderModule == null ? 0 : 1);
		}

		private BaseChartBox targetAt(int i)
		{
			return i < boxes.size() ? (BaseChartBox) boxes.get(i) : orderModule.getAreaLayer();
		}

		private BaseChartBox boxAt(int px, int py)
		{
			for (int i = targetCount() - 1; i >= 0; i--)
			{
				BaseChartBox box = targetAt(i);
				// A floating box is hit on its own rectangle, not on the area it is kept inside, and only while shown.
				boolean inside = box instanceof HitTester ? ((HitTester) box).isInteractive() && ((HitTester) box).contains(px, py) : box.getBounds().contains(px, py);
				if (inside || box.isOverButton(px, py))
					return box;
			}
			return null;
		}

		@Override
		public void mouseClicked(java.awt.event.MouseEvent e)
		{
			// a left click on the info box folds the section whose header it hits (the pads' doubleClickAt takes left clicks)
			if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1 && pads.doubleClickAt(e.getX(), e.getY()))
			{
				// the settings keep which sections are folded, which the next load folds again
				titleBox.saveTo(chartSettings);
				repaint();
				return;
			}
			BaseChartBox box = boxAt(e.getX(), e.getY());
			if (box == null)
			{
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1 && primitives.handleMouseClick(e.getX(), e.getY()))
					repaint();
				return;
			}
			boolean handled;
			if (SwingUtilities.isRightMouseButton(e))
				handled = box.showContextMenu(e.getX(), e.getY());
			else if (e.getClickCount() > 1)
				handled = box.handleDoubleClick(e.getX(), e.getY());
			else
				handled = box.handleClick(e.getX(), e.getY());
			if (handled)
				repaint();
		}

		@Override
		public void mousePressed(java.awt.event.MouseEvent e)
		{
			drawing = false;
			pressed = null;
			// a press on the info box starts dragging it
			if (SwingUtilities.isLeftMouseButton(e) && pads.pressAt(e.getX(), e.getY()))
				return;
			BaseChartBox box = boxAt(e.getX(), e.getY());
			pressed = box != null && box.handlePress(e.getX(), e.getY()) ? box : null;
			if (pressed != null)
				repaint();
			else if (SwingUtilities.isLeftMouseButton(e) && primitives.handleMousePress(e.getX(), e.getY()))
			{
				drawing = true;
				repaint();
			}
		}

		@Override
		public void mouseReleased(java.awt.event.MouseEvent e)
		{
			if (drawing)
			{
				drawing = false;
				primitives.handleMouseRelease(e.getX(), e.getY());
				repaint();
				return;
			}
			if (pads.releasePressed(e.getX(), e.getY()))
			{
				// the settings keep where the box was dragged to
				titleBox.saveTo(chartSettings);
				return;
			}
			BaseChartBox box = pressed;
			pressed = null;
			for (int i = targetCount() - 1; i >= 0; i--)
				if ((box == null || box == targetAt(i)) && targetAt(i).handleRelease(e.getX(), e.getY()))
				{
					repaint();
					return;
				}
		}

		@Override
		public void mouseDragged(java.awt.event.MouseEvent e)
		{
			if (drawing)
			{
				if (primitives.handleMouseDrag(e.getX(), e.getY()))
					repaint();
				return;
			}
			if (pads.dragAt(e.getX(), e.getY()))
			{
				repaint();
				return;
			}
			for (int i = targetCount() - 1; i >= 0; i--)
				if (targetAt(i).handleDrag(e.getX(), e.getY()))
				{
					repaint();
					return;
				}
		}

		@Override
		public void mouseMoved(java.awt.event.MouseEvent e)
		{
			// the info box shows the bar under the mouse
			int index = chartPanel.getScaleMapper().xToIndex(e.getX());
			titleBox.setBar(chart == null || index < 0 || index >= chart.getStartTime().size() ? null : (PriceBar) chart.getStartTime().itemAt(index));
			boolean changed = titleBox.isVisible() | pads.hoverAt(e.getX(), e.getY());
			for (int i = targetCount() - 1; i >= 0; i--)
				changed |= targetAt(i).handleHover(e.getX(), e.getY());
			changed |= primitives.handleMouseMove(e.getX(), e.getY());
			if (changed)
				repaint();
		}

		@Override
		public void mouseExited(java.awt.event.MouseEvent e)
		{
			pads.resetPads(e.getX(), e.getY());
			boolean changed = false;
			for (int i = 0; i < targetCount(); i++)
				changed |= targetAt(i).resetSelection();
			if (changed)
				repaint();
		}
	}

	// The component of the primary chart, whose width the left axis takes. Nothing in this build sets it.
	ComponentHost primaryChart;
	// The splitter between the panes of the primary chart. Nothing in this build sets it.
	GroupSplitter primaryGroups;
	// The splitter between the panes of the overlay chart. Nothing in this build sets it.
	GroupSplitter overlayGroups;
	// The splitter beside the primary values scale. Nothing in this build sets it.
	ValuesScaleSplitter valuesSplitter;
	// The splitter beside the overlay values scale. Nothing in this build sets it.
	OverlaySplitter overlaySplitter;

	// The box the mouse is dragging on the chart. Nothing in this build sets it.
	HitTester dragTarget;
	// The volume band beside the panes' value scales. Nothing in this build sets it.
	Component volumeBand;
	// The crosshair of the panes. Nothing in this build sets it.
	Crosshair crosshair;
	// The zoom controller of the panes. Nothing in this build sets it.
	ZoomController zoomController;
}
