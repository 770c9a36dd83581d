package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.charts.primitives.MessageSink;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.ObjectMap;
import CVS.contract.Contract;
import CVS.themes.ModuleConfig;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;
import app.chart.toolpad.model.PropertyListener;
import app.chart.toolpad.model.ToolPadFacade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * The chart pane of a chart window: holds the ChartArea with its panes, the overlays, the data
 * views and the chart settings, loads charts into it and carries out the chart commands (zoom,
 * scroll, style, interval, overlays, indicators, playback).
 */
public class ChartContainer extends ComponentPanel implements ChartOperations, ItemListener2, ChartSource
{
	private static final String[] CHART_STYLES = { null, "Candles", "Lines", "Bars", "Area" };
	private static final int MIN_BAR_WIDTH = 1;
	private static final int MAX_BAR_WIDTH = 40;

	/** Chart mode of the window: 0 regular, 1 point and figure, 2 spread. */
	final byte mode;
	final ChartType chartType;
	final ChartPanelModel frame;
	ChartSettings2 chartSettings;
	final ChartHost2 overlayManager;
	final ChartArea chartPane;
	final ChartFitTracker refreshScheduler;
	/** True while a load task runs; the next load waits for it. */
	volatile boolean active;

	private final ChartLayerPane headerPanel;
	private final ContinuationRegistry continuations = new ContinuationRegistry();
	private final TickPlayer player;
	private final ToolPadFacade toolPad;
	/** The box on the chart that steps through the overlays. */
	private final OverlayNavigator overlayNavigator;
	/** The quick change pad on the chart ("Quick Change Chart"). */
	private final QuickChangeController quickChange;
	private final ObjectList indicatorsList = new ObjectList(1);
	private SeriesDescriptor descriptor;
	private XmlNode settingsElement;
	private String statusText;
	private String dataViewName;
	private boolean updatesEnabled = true;
	private boolean sidePanelVisible;
	private boolean volumeVisible;
	private boolean toolsPadVisible;
	private boolean legendVisible = true;
	private byte scrollMode = 1;
	/** Bars hidden to the right of the view; 0 shows the latest bar. */
	private int scrollOffset;
	private Layer loadPriority = Layer.FORE;

	public ChartContainer(byte mode, ChartPanelModel frame)
	{
		this.mode = mode;
		this.chartType = ChartType.fromValue(mode);
		this.frame = frame;
		this.chartSettings = new ChartSettings2();
		this.overlayManager = new ChartHost2(frame, this, chartSettings, mode);
		this.chartPane = new ChartArea(this, mode, chartSettings, overlayManager, frame);
		this.refreshScheduler = new ChartFitTracker(this);
		this.headerPanel = new ChartLayerPane(chartPane);
		this.player = new TickPlayer(chartPane, frame);
		chartPane.addBox(player.getControl());
		this.toolPad = new ToolPadFacade(new ChartListenerBridge(chartPane), chartSettings);
		this.overlayNavigator = new OverlayNavigator(chartSettings, overlayManager, this);
		chartPane.addBox(overlayNavigator);
		this.quickChange = new QuickChangeController(chartPane, chartSettings, frame, this, mode);
		chartPane.addBox(quickChange.getQuickChange());
		setLayout(new BorderLayout());
		add(headerPanel, BorderLayout.CENTER);
	}

	@Override
	public void dispose()
	{
		if (canClose())
			return;
		chartPane.removeBox(player.getControl());
		player.release();
		toolPad.release();
		chartPane.removeBox(overlayNavigator);
		overlayNavigator.release();
		chartPane.removeBox(quickChange.getQuickChange());
		quickChange.release();
		overlayManager.release();
		headerPanel.release();
		chartPane.dispose();
		indicatorsList.release();
		// the Swing children go on the event thread
		SwingUtils.invokeLater(new ResetLayoutTask(this));
		super.dispose();
	}

	// --------------------------------------------------------------- parts

	/** The panel that shows this chart pane in its window. */
	public JPanel getAlarmManager()
	{
		return this;
	}

	public ChartArea getChartPane()
	{
		return chartPane;
	}

	public ItemCollection getHeaderPanel()
	{
		return headerPanel;
	}

	public ChartType getChartType()
	{
		return chartType;
	}

	public ChartPanelModel getFrame()
	{
		return frame;
	}

	public ChartHost2 getOverlayManager()
	{
		return overlayManager;
	}

	public TickPlayer getEventBridge()
	{
		return player;
	}

	public ContinuationRegistry getModel()
	{
		return continuations;
	}

	public AbstractChart getChartData()
	{
		return chartPane.getChart();
	}

	public SeriesDescriptor getLayoutModel()
	{
		return descriptor;
	}

	public ObjectListView getCachedOverlays()
	{
		return overlayManager.getSortedNames();
	}

	// --------------------------------------------------------------- settings

	public ChartSettings2 getChartSettingsModule()
	{
		return chartSettings;
	}

	/** A copy of the chart settings that the caller releases. */
	public ChartSettings2 copySettings()
	{
		ChartSettings2 copy = new ChartSettings2();
		copy.copyFrom(chartSettings);
		return copy;
	}

	/**
	 * Takes the given settings over and applies them to the overlays and the panes. When the fit
	 * tracker asks for it the view is fitted again.
	 */
	public void applyChartSettings(ChartSettings2 settings)
	{
		if (settings == null)
			return;
		if (settings != chartSettings)
			chartSettings.copyFrom(settings);
		overlayManager.setDisplaySettings(chartSettings);
		chartPane.applyChange(chartSettings);
		refreshScheduler.updateFit();
		if (refreshScheduler.isBestFit())
			updateZoomBounds(false);
	}

	public void applySettings()
	{
		applyChartSettings(chartSettings);
	}

	public void loadDefaultSettings()
	{
		ChartTemplate template = ChartTemplate.loadDefault(chartType);
		if (template != null)
			chartSettings.loadSettings(template.getGeneral());
		applySettings();
	}

	public void onSettingsReady()
	{
		applySettings();
		quickChange.updateFromChart(chartSettings);
		updateScrollBar();
	}

	public XmlNode getSettingsElement()
	{
		XmlNode node = chartSettings.toXmlElement();
		XmlNode primitives = chartPane.getPrimitivesNode();
		if (primitives != null)
			node.addChild(primitives);
		settingsElement = node;
		return node;
	}

	public void setSettingsElement(XmlNode node)
	{
		this.settingsElement = node;
		if (node == null)
			return;
		chartSettings.loadSettings(node);
		applySettings();
	}

	/** Saves the chart as a data view file of the given name. */
	public void saveSettingsTo(String name)
	{
		ChartTemplate.saveToFile(new ChartTemplate(chartType, chartSettings.toXmlElement()), name);
	}

	public void loadSettingsFrom(String name)
	{
		ChartTemplate template = ChartTemplate.loadFromFile(chartType, name);
		if (template == null)
			return;
		chartSettings.loadSettings(template.getGeneral());
		applySettings();
	}

	public void loadSettingsFile(String name)
	{
		loadSettingsFrom(name);
	}

	public ModuleConfig createThemeSettings(String name)
	{
		return new ChartsModuleTheme(name);
	}

	public void applyTheme(ChartsModuleTheme theme)
	{
		theme.save();
	}

	public void applyThemeToChart(ChartsModuleTheme theme)
	{
		theme.loadFromElement(chartSettings.toXmlElement());
		applySettings();
	}

	/** Takes the background of the window the chart sits in, and its menu on a right click. */
	public void applyColors(AbstractContentPane pane)
	{
		Color background = pane.getBackground();
		if (background != null)
			chartPane.setFillColor(background);
		chartPane.addMouseListener(pane.getMouseListener());
		chartPane.repaint();
	}

	// --------------------------------------------------------------- data views

	public String getDataViewName()
	{
		return dataViewName;
	}

	/** Makes the named data view current and saves it as the default of this chart type. */
	public void setActiveDataView(String name)
	{
		this.dataViewName = name;
		new CreateDataViewTask(this, "Charts - data view", name).start();
	}

	public String getStatusText()
	{
		return statusText;
	}

	/** Picks the drawing tool of the given name: the next press on the chart starts drawing it. */
	public void setStatusText(String text)
	{
		this.statusText = text;
		chartPane.primitives.setChartTitle(text);
	}

	// --------------------------------------------------------------- loading

	public void loadChart(ChartDescriptor chart, DataSource2 source, boolean readOnly, boolean replace)
	{
		this.descriptor = new SeriesDescriptor(chart, source);
		new PrimaryChartTask(this, this, "Charts - load chart", readOnly, replace, true, ModeFlags.none(), chart, source, true).start();
	}

	public void loadPfChart(PFChartSpec spec, DataSource2 source, boolean readOnly, boolean replace)
	{
		this.descriptor = new SeriesDescriptor(spec, source);
		applyDescriptor(descriptor, readOnly, replace);
	}

	public void loadSpreadChartWithOptions(SpreadDescriptor spread, DataSource2 source, boolean readOnly, boolean replace)
	{
		this.descriptor = new SeriesDescriptor(spread, source);
		applyDescriptor(descriptor, readOnly, replace);
	}

	private void applyDescriptor(SeriesDescriptor series, boolean readOnly, boolean replace)
	{
		refreshScheduler.updateGap(replace);
		ChartFactory factory = ChartFactory.getInstance();
		AbstractChart chart;
		if (series.getPfDescriptor() != null)
			chart = factory.createPfChart(series.getPfDescriptor(), series.getDataSource(), ModeFlags.none(), chartSettings);
		else if (series.getSpreadDescriptor() != null)
			chart = factory.createSpread(series.getSpreadDescriptor(), series.getDataSource(), ModeFlags.none(), chartSettings);
		else
			chart = factory.createChart(series.getChartDescriptor(), series.getDataSource(), ModeFlags.none(), chartSettings);
		changeChartData(chart);
	}

	/** Runs on the load task: builds the series of the descriptor and shows it. */
	void applyChart(ChartDescriptor chart, DataSource2 source, ModeFlags options, boolean saveState)
	{
		this.descriptor = new SeriesDescriptor(chart, source);
		AbstractChart series = ChartFactory.getInstance().createChart(chart, source, options, chartSettings);
		changeChartData(series);
	}

	/** Shows the series that the quick change pad picked. */
	@Override
	public void setSettings(SeriesDescriptor series)
	{
		this.descriptor = series;
		applyDescriptor(series, false, false);
	}

	/** The zoom of the chart: its bar width. */
	@Override
	public float getZoom()
	{
		return chartPane.getBarWidth();
	}

	public void setQuickChangeEnabled(boolean enabled)
	{
		// Kept in the chart settings, so that it is saved and read back by updateFromChart.
		chartSettings.getQcc2Settings().setEnabled(enabled);
		quickChange.setEnabled(enabled);
	}

	/** Reloads the current chart. */
	public void reloadSelection(boolean readOnly, ModeFlags flags)
	{
		AbstractChart chart = getChartData();
		if (chart != null)
			chart.loadData(flags);
		else if (descriptor != null)
			applyDescriptor(descriptor, readOnly, false);
	}

	/** Shows the given series in place of the current one. */
	public void changeChartData(AbstractChart chart)
	{
		AbstractChart old = chartPane.getChart();
		if (old == chart)
			return;
		chartPane.setChart(chart);
		overlayManager.setContract(chart);
		quickChange.apply(chart);
		if (old != null)
			old.markDone();
		scrollOffset = 0;
		updateScrollRange();
		player.setSource(chart);
		// the window's chart alarm and conditional order items, switched off until it shows a chart
		frame.setOverride("New Alarm", chart != null);
		frame.setOverride("Chart Alarms", chart != null);
		frame.setOverride("Conditional Order", chart != null);
	}

	@Override
	public void onChartAdded(AbstractChart chart)
	{
		chartPane.refreshCharts();
	}

	@Override
	public void onChartRemoved(AbstractChart chart)
	{
		chartPane.refreshCharts();
	}

	public void enableUpdates()
	{
		updatesEnabled = true;
		AbstractChart chart = getChartData();
		if (chart != null)
			chart.setAutoUpdate(true);
		chartPane.refreshCharts();
	}

	public void disableUpdates()
	{
		updatesEnabled = false;
		AbstractChart chart = getChartData();
		if (chart != null)
			chart.setAutoUpdate(false);
	}

	/**
	 * Undoes the last step of the active drawing tool (the frame's pen undo); false when no tool
	 * is active, so the frame falls back to its own undo.
	 */
	public boolean isSelectionEnabled()
	{
		return chartPane.primitives.undo();
	}

	public void onLoadPriorityChanged(Layer layer)
	{
		this.loadPriority = layer;
		if (layer == Layer.FORE)
			enableUpdates();
	}

	// --------------------------------------------------------------- snapshots

	public ChartBarSeries createSnapshot()
	{
		return new ChartBarSeries(getChartData(), chartPane.primitives);
	}

	public void releaseSnapshot(ChartBarSeries snapshot)
	{
		if (snapshot != null)
			snapshot.release();
	}

	// --------------------------------------------------------------- indicators

	public void setIndicators(AbstractIndicator[] indicators)
	{
		indicatorsList.clear();
		for (AbstractIndicator indicator : indicators)
			indicatorsList.add(indicator);
		ChartPanel pane = chartPane.getPanel(0);
		java.util.Vector items = new java.util.Vector();
		for (AbstractIndicator indicator : indicators)
			items.addElement(indicator);
		pane.setItems(items);
		layoutComponents();
	}

	@Override
	public void addIndicator(AbstractIndicator indicator)
	{
		ChartGroups groups = chartPane.getGroups();
		groups.addIndicator(indicator);
		chartPane.setGroups(groups);
		layoutComponents();
	}

	@Override
	public void removeIndicator(AbstractIndicator indicator)
	{
		ChartGroups groups = chartPane.getGroups();
		groups.removeIndicator(indicator);
		chartPane.setGroups(groups);
		layoutComponents();
	}

	@Override
	public void replaceIndicator(AbstractIndicator indicator)
	{
		ChartGroups groups = chartPane.getGroups();
		groups.replaceIndicator(indicator, indicator.getName(), (byte) 0);
		chartPane.setGroups(groups);
		layoutComponents();
	}

	@Override
	public void clearIndicators()
	{
		ChartGroups groups = chartPane.getGroups();
		groups.removeAllIndicators();
		chartPane.setGroups(groups);
		layoutComponents();
	}

	@Override
	public void removeOtherIndicators(AbstractIndicator indicator)
	{
		ChartGroups groups = chartPane.getGroups();
		java.util.Vector others = groups.indicatorsExcept(indicator);
		for (int i = 0; i < others.size(); i++)
			groups.removeIndicator((AbstractIndicator) others.elementAt(i));
		chartPane.setGroups(groups);
		layoutComponents();
	}

	public void applyOverlayItem(AbstractIndicator indicator, String group)
	{
		addIndicator(indicator);
	}

	public void loadDefaultIndicators()
	{
		new IndicatorsLoader(this).startDefault();
	}

	/** Opens the indicators dialog on the chart's groups and takes the groups it applies. */
	@Override
	public void reloadIndicators()
	{
		ChartGroups groups = chartPane.getGroups();
		IndicatorsDialog dialog = new IndicatorsDialog(groups, chartPane, (byte) 0, false);
		dialog.showPopupOnTop(this, true);
		if (dialog.isApplied())
		{
			chartPane.setGroups(groups);
			SwingUtils.invokeLater(new ReloadIndicatorsTask(this));
		}
		dialog.destroy();
		groups.releaseGroups();
	}

	/** Lays the panes out again after the indicators changed. */
	public void layoutComponents()
	{
		chartPane.revalidateLayout();
		rebuildStatusItems();
	}

	public void rebuildStatusItems()
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < chartPane.getPanelCount(); i++)
		{
			java.util.Vector items = chartPane.getPanel(i).getItems();
			for (int j = 0; j < items.size(); j++)
			{
				if (text.length() > 0)
					text.append(", ");
				text.append(((AbstractIndicator) items.elementAt(j)).getName());
			}
		}
		chartPane.setToolTipText(text.toString());
	}

	// --------------------------------------------------------------- scrolling and zoom

	private int barCount()
	{
		AbstractChart chart = getChartData();
		return chart == null ? 0 : chart.getStartTime().size();
	}

	private int visibleBars()
	{
		int step = chartPane.getBarWidth() + chartPane.getSpacing();
		return Math.max(1, chartPane.width / Math.max(1, step));
	}

	/** Puts the visible range (the bars between the offset and the offset plus the view) in force. */
	public void updateScrollRange()
	{
		int total = barCount();
		scrollOffset = Math.max(0, Math.min(scrollOffset, total - visibleBars()));
		AbstractChart chart = getChartData();
		int last = total - 1 - scrollOffset;
		if (chart != null && chart.getChartData() != null)
		{
			chart.getChartData().setRange(Math.max(0, last - visibleBars() + 1), last);
			chart.updateMinMax();
		}
		chartPane.refreshCharts();
	}

	public void updateScrollBar()
	{
		updateScrollRange();
	}

	/** Fits the bars into the view when asked or when the fit tracker says so. */
	public void updateZoomBounds(boolean force)
	{
		if (force || refreshScheduler.isBestFit())
			fitToWindow();
	}

	public void scrollToLatest()
	{
		scrollOffset = 0;
		updateScrollRange();
	}

	@Override
	public boolean scrollForward(int bars)
	{
		if (bars <= 0 || scrollOffset == 0)
			return false;
		scrollOffset = Math.max(0, scrollOffset - bars);
		updateScrollRange();
		return true;
	}

	@Override
	public boolean scrollBackward(int bars)
	{
		if (!canScrollBack(bars))
			return false;
		scrollOffset += bars;
		updateScrollRange();
		return true;
	}

	@Override
	public boolean canScrollBack(int bars)
	{
		return bars > 0 && scrollOffset + visibleBars() < barCount();
	}

	@Override
	public double getScrollOffset(int position)
	{
		int last = barCount() - 1 - scrollOffset;
		int first = last - visibleBars() + 1;
		if (position > last)
			return position - last;
		if (position < first)
			return position - first;
		return 0;
	}

	/** The oldest bar is in view: no scrolling further back. */
	public boolean isAtLeftEnd()
	{
		return !canScrollBack(1);
	}

	/** The latest bar is in view. */
	public boolean isAtRightEnd()
	{
		return scrollOffset == 0;
	}

	/** The highest price of the chart is in view on the right scale. */
	public boolean isAtTopRight()
	{
		AbstractChart chart = getChartData();
		return chart == null || chartPane.getPanel(0).getLeftRange().max >= chart.getMaxValue();
	}

	/** The lowest price of the chart is in view on the right scale. */
	public boolean isAtBottomRight()
	{
		AbstractChart chart = getChartData();
		return chart == null || chartPane.getPanel(0).getLeftRange().min <= chart.getMinValue();
	}

	@Override
	public void scrollLeft()
	{
		scrollBackward(1);
	}

	@Override
	public void scrollRight()
	{
		scrollForward(1);
	}

	public void scrollUnitLeft()
	{
		scrollBackward(1);
	}

	public void scrollUnitRight()
	{
		scrollForward(1);
	}

	public void scrollPageLeft()
	{
		scrollBackward(visibleBars());
	}

	public void scrollPageRight()
	{
		scrollForward(visibleBars());
	}

	@Override
	public void setPosition(int index)
	{
		scrollOffset = Math.max(0, barCount() - 1 - index);
		updateScrollRange();
	}

	@Override
	public void setRange(int start, int end, int extra)
	{
		int bars = Math.max(1, end - start + 1 + extra);
		chartPane.setBarWidth(Math.max(MIN_BAR_WIDTH, chartPane.width / bars - chartPane.getSpacing()));
		setPosition(end);
	}

	@Override
	public void setOffset(double offset)
	{
		scrollOffset = Math.max(0, (int) Math.round(offset));
		updateScrollRange();
	}

	@Override
	public boolean isVisibleAt(int index)
	{
		return getScrollOffset(index) == 0;
	}

	@Override
	public boolean isHidden(int index)
	{
		return !isVisibleAt(index);
	}

	@Override
	public long getTimeAt(int index)
	{
		AbstractChart chart = getChartData();
		if (chart == null || index < 0 || index >= chart.getStartTime().size())
			return 0L;
		return chart.getPointTime((PriceBar) chart.getStartTime().itemAt(index));
	}

	@Override
	public void moveUp(double priceDelta)
	{
		shiftPrices(priceDelta);
	}

	@Override
	public void moveDown(double priceDelta)
	{
		shiftPrices(-priceDelta);
	}

	private void shiftPrices(double delta)
	{
		ChartPanel pane = chartPane.getPanel(0);
		ScalingSettings limits = pane.getPrimaryLimits();
		limits.setAutoResize(false);
		limits.setAbsoluteLimits(limits.getAbsoluteMin() + delta, limits.getAbsoluteMax() + delta);
		pane.setPrimaryLimits(limits);
		chartPane.repaint();
	}

	@Override
	public byte getScrollMode()
	{
		return scrollMode;
	}

	@Override
	public void setScrollMode(byte mode)
	{
		this.scrollMode = mode;
	}

	@Override
	public void zoomIn()
	{
		chartPane.setBarWidth(Math.min(MAX_BAR_WIDTH, chartPane.getBarWidth() + 1));
		updateScrollRange();
	}

	@Override
	public void zoomOut()
	{
		chartPane.setBarWidth(Math.max(MIN_BAR_WIDTH, chartPane.getBarWidth() - 1));
		updateScrollRange();
	}

	@Override
	public void setZoom(double zoom)
	{
		chartPane.setBarWidth((int) Math.round(Math.max(MIN_BAR_WIDTH, Math.min(MAX_BAR_WIDTH, zoom))));
		updateScrollRange();
	}

	@Override
	public void resetZoom()
	{
		chartPane.setBarWidth(5);
		updateScrollRange();
	}

	/** Shows every bar in the view. */
	@Override
	public void fitToWindow()
	{
		int total = barCount();
		if (total > 0)
			setRange(0, total - 1, 0);
		refreshScheduler.markSkipRefit();
	}

	public void resetScroll()
	{
		scrollToLatest();
	}

	public void resetScale()
	{
		for (int i = 0; i < chartPane.getPanelCount(); i++)
			chartPane.getPanel(i).resetPrimaryLimits();
		chartPane.refreshCharts();
	}

	public void resetView()
	{
		resetZoom();
		resetScale();
		scrollToLatest();
	}

	/** Gives the panes their default heights again. */
	public void resetLayout()
	{
		chartPane.setMaximized(false);
		chartPane.revalidateLayout();
	}

	public void repaintAll()
	{
		chartPane.refreshLayout();
		repaint();
	}

	public void refreshChart()
	{
		chartPane.refreshCharts();
	}

	public void refreshPanel()
	{
		chartPane.revalidateLayout();
	}

	public void refreshChartData()
	{
		reloadSelection(false, ModeFlags.none());
	}

	@Override
	public void refresh()
	{
		refreshChart();
	}

	@Override
	public void reload()
	{
		refreshChartData();
	}

	@Override
	public void clearAll()
	{
		removeAllOverlays();
		clearIndicators();
		changeChartData(null);
	}

	// --------------------------------------------------------------- style and interval

	public void setChartType(byte style)
	{
		if (style > 0 && style < CHART_STYLES.length)
			setChartType(CHART_STYLES[style]);
	}

	@Override
	public void setChartType(String style)
	{
		chartSettings.setChartSelection(style);
		applySettings();
	}

	@Override
	public void setStyle(String style, int value)
	{
		chartSettings.getSettings().getProperty(style).setValue(Integer.valueOf(value));
		applySettings();
	}

	@Override
	public void setInterval(String kind, int count)
	{
		ChartDescriptor current = descriptor == null ? null : descriptor.getChartDescriptor();
		if (current == null)
			return;
		ChartDescriptor chart = new ChartDescriptor(current.getName(), kind, count, current.getLimit(), current.getContinuation());
		loadChart(chart, descriptor.getDataSource(), false, true);
	}

	@Override
	public void setTimeframe(String timeframe)
	{
		chartSettings.getSettings().getProperty("Timeframe").setValue(timeframe);
		refreshChartData();
	}

	@Override
	public void setContinuation(ContinuationSettings settings, String label)
	{
		continuations.register(label, settings);
		refreshChartData();
	}

	@Override
	public byte getMode()
	{
		return mode;
	}

	@Override
	public void setMode(byte mode)
	{
		setChartType(mode);
	}

	@Override
	public void toggleGrid()
	{
		chartPane.setGridVisible(!chartPane.isGridVisible());
		chartPane.repaint();
	}

	/**
	 * Redoes the last undone step of the active drawing tool (the frame's pen redo); false when no
	 * tool is active.
	 */
	public boolean isGridVisible()
	{
		return chartPane.primitives.redo();
	}

	@Override
	public void toggleLegend()
	{
		legendVisible = !legendVisible;
		chartSettings.setBooleanSetting("Show Legend", legendVisible);
		applySettings();
	}

	public void setRenderMode(InteractionMode renderMode)
	{
		chartPane.setChartMode(renderMode);
		chartPane.repaint();
	}

	public InteractionMode getRenderMode()
	{
		return chartPane.getChartMode();
	}

	public void initVolume()
	{
		setVolumeVisible(chartSettings.getBooleanSetting("Show Volume"));
	}

	public void setVolumeVisible(boolean visible)
	{
		this.volumeVisible = visible;
		chartSettings.setBooleanSetting("Show Volume", visible);
		chartPane.refreshLayout();
	}

	public void initBars()
	{
		resetZoom();
	}

	public void resetBars()
	{
		resetZoom();
		scrollToLatest();
	}

	public void initOptional()
	{
		setSidePanelVisible(chartSettings.getBooleanSetting("Show Side Panel"));
	}

	public void resetOptional()
	{
		setSidePanelVisible(false);
	}

	public void setSidePanelVisible(boolean visible)
	{
		this.sidePanelVisible = visible;
		chartSettings.setBooleanSetting("Show Side Panel", visible);
		chartPane.revalidateLayout();
	}

	@Override
	public void toggleTradePad()
	{
		chartPane.orderModule.toggle();
		chartPane.repaint();
	}

	@Override
	public void toggleToolsPad()
	{
		toolsPadVisible = !toolsPadVisible;
		// the pad's show toggles its enabled setting
		if (chartSettings.getChartToolsPadSettings().isPadEnabled() != toolsPadVisible)
			toolPad.show();
		chartPane.revalidateLayout();
	}

	public void decreaseFontSize()
	{
		Font font = chartPane.fontSizeController.getFont();
		setFontSize(-1, 0, font.deriveFont(Math.max(6f, font.getSize2D() - 1f)));
	}

	public void increaseFontSize()
	{
		Font font = chartPane.fontSizeController.getFont();
		setFontSize(1, 0, font.deriveFont(font.getSize2D() + 1f));
	}

	public void setFontSize(int step, int index, Font font)
	{
		chartPane.fontSizeController.setFont(font);
		chartPane.revalidateLayout();
	}

	// --------------------------------------------------------------- playback

	public void startPlayback()
	{
		player.setPlaying(true);
		disableUpdates();
	}

	public void stopPlayback()
	{
		player.setPlaying(false);
		enableUpdates();
	}

	// --------------------------------------------------------------- overlays

	public void clearOverlays()
	{
		overlayManager.clearOverlays();
		chartPane.refreshCharts();
	}

	public void resetOverlays()
	{
		overlayManager.refreshScaling();
		chartPane.refreshCharts();
	}

	public void disposeOverlays()
	{
		overlayManager.clearOverlays();
	}

	/** Takes the scaling of the current overlay again, after an overlay's settings changed. */
	public void rebuildOverlays()
	{
		overlayManager.refreshScaling();
	}

	/** Recomputes the panes' ranges from the overlays and repaints. */
	public void updateOverlays()
	{
		chartPane.refreshCharts();
	}

	/** Shows the overlays and indicators that stand now, after one was added or removed. */
	public void refreshOverlayList()
	{
		rebuildStatusItems();
		chartPane.refreshCharts();
	}

	@Override
	public void removeAllOverlays()
	{
		clearOverlays();
	}

	@Override
	public void removeMainOverlay()
	{
		overlayManager.removeCurrent();
		chartPane.refreshCharts();
	}

	public ChartOverlay findOverlay(String name)
	{
		return overlayManager.findOverlay(name);
	}

	public void removeOverlayByName(String name)
	{
		ChartOverlay overlay = findOverlay(name);
		if (overlay == null)
			return;
		overlayManager.onOverlayRemoved(overlay);
		chartPane.refreshCharts();
	}

	/** Makes the named overlay the current one. */
	public void swapPrimaryOverlay(String name)
	{
		ChartOverlay overlay = findOverlay(name);
		if (overlay == null)
			return;
		overlayManager.addOverlay(overlay, false);
		overlayManager.applyCurrent();
		chartPane.refreshCharts();
	}

	@Override
	public void swapPrimaryOverlay()
	{
		ChartOverlay current = overlayManager.getCurrent();
		if (current != null)
			swapPrimaryOverlay(current.getOverlayName());
	}

	public void addOverlayFromSettings(XmlNode overlay, XmlNode settings)
	{
		ChartOverlay created = overlayManager.createOverlay(getChartData(), SeriesDescriptor.fromXml(overlay), null);
		if (created == null)
			return;
		if (settings != null)
			created.addSource(settings);
		overlayManager.addOverlay(created, true);
		chartPane.refreshCharts();
	}

	public void addOverlayComponent(String overlayName, String component, String value, XmlNode node)
	{
		ChartOverlay overlay = findOverlay(overlayName);
		if (overlay != null && node != null)
			overlay.addSource(node);
		chartPane.refreshCharts();
	}

	public void setOverlayProperty(String name, String value)
	{
		chartSettings.getSettings().getProperty(name).setValue(value);
		resetOverlays();
	}

	public void removeOverlayProperty(String overlayName, String name)
	{
		chartSettings.getSettings().getProperty(name).setValue(null);
		resetOverlays();
	}

	public void clearOverlayProperties()
	{
		overlayManager.refreshScaling();
		resetOverlays();
	}

	public void updateOverlaySeries(String overlayName, String series, ObjectMap values)
	{
		ChartOverlay overlay = findOverlay(overlayName);
		if (overlay != null && overlay.getOverlayChart() != null)
			overlay.getOverlayChart().updateMinMax();
		chartPane.refreshCharts();
	}

	public void updateOverlayAttribute(String overlayName, String series, ObjectMap values, String attribute, boolean refresh)
	{
		updateOverlaySeries(overlayName, series, values);
		if (refresh)
			resetOverlays();
	}

	public void setOverlayElement(String overlayName, String series, XmlNode node)
	{
		addOverlayComponent(overlayName, series, null, node);
	}

	// --------------------------------------------------------------- dialogs

	public void openChartDialog()
	{
		openChartDialogFor(null);
	}

	/** Asks for a chart (of the given symbol when one is given) and loads it. */
	public void openChartDialogFor(String symbol)
	{
		ChartDescriptor current = descriptor == null ? null : descriptor.getChartDescriptor();
		NewChartDialog dialog = new NewChartDialog(current, chartSettings, continuations);
		if (symbol != null)
			dialog.handleShortcut(symbol);
		dialog.showPopupOnTop(this, true);
		if (dialog.isConfirmed())
			new PrimaryIndicatorTask(this, false, dialog).startDefault();
		dialog.dispose();
	}

	public void openPfDialog()
	{
		openPfDialogFor(null);
	}

	public void openPfDialogFor(String symbol)
	{
		PFChartSpec current = descriptor == null ? null : descriptor.getPfDescriptor();
		NewPFChartDialog dialog = new NewPFChartDialog(current);
		if (symbol != null)
			dialog.setContractName(symbol);
		dialog.showPopupOnTop(this, true);
		if (dialog.isConfirmed())
			new SecondaryIndicatorTask(this, false, dialog).startDefault();
		dialog.destroy();
	}

	@Override
	public void changeContract()
	{
		if (mode == 1)
			openPfDialog();
		else
			openChartDialog();
	}

	public void openMarketDialog()
	{
		openChartDialog();
	}

	@Override
	public void createOverlayChart()
	{
		addOverlayChart();
	}

	/** Asks for a contract and charts it over the current chart. */
	public void addOverlayChart()
	{
		AbstractChart chart = getChartData();
		if (chart == null)
			return;
		OverlayDescriptor source = new OverlayDescriptor(mode);
		NewOverlayChartDialog dialog = new NewOverlayChartDialog(null, source, overlayManager.getCurrent(), null);
		dialog.showPopupOnTop(this, true);
		if (dialog.isConfirmed() && source.getContract() != null)
		{
			ChartOverlay created = overlayManager.createOverlay(chart, source.getContract(), null);
			if (created != null)
				overlayManager.addOverlay(created, true);
			chartPane.refreshCharts();
		}
		dialog.destroy();
	}

	/** Charts the named contract over the current chart. */
	public void addComparisonSymbol(String symbol, int interval)
	{
		if (symbol == null || descriptor == null)
			return;
		ChartDescriptor current = descriptor.getChartDescriptor();
		if (current == null)
			return;
		ChartDescriptor overlay = new ChartDescriptor(symbol, current.getType(), interval > 0 ? interval : current.getRange(), current.getLimit());
		SeriesDescriptor series = new SeriesDescriptor(overlay, descriptor.getDataSource());
		ChartOverlay created = overlayManager.createOverlay(getChartData(), series, null);
		if (created != null)
			overlayManager.addOverlay(created, true);
		chartPane.refreshCharts();
	}

	public void showImportedChartDialog()
	{
		openChartDialog();
	}

	public void showChartProperties()
	{
		OverlayPropertiesDialog dialog = new OverlayPropertiesDialog(chartSettings, chartSettings.getChartName());
		dialog.showPopupOnTop(this, true);
		if (dialog.isConfirmed())
			applySettings();
	}

	/** Opens the chart's preferences panel on a copy of the settings; Apply takes the copy over. */
	public void showPreferences()
	{
		ChartPreferencesPanel dialog = new ChartPreferencesPanel(chartType, chartSettings, new ChartOptions() {
			public boolean hasOrderEntry() { return CVS.FeatureGate.hasOrderEntry(); }
			public boolean isOrderEntryEnabled() { return hasOrderEntry(); }
			public boolean allowsOverlays() { return mode != 1; }
			public boolean allowsDataViews() { return hasOrderEntry(); }
			public int getContractCount() { return mode == 1 ? 1 : CHART_STYLES.length; }
			public String getContractName(int index) { return mode == 1 ? "Points And Figure" : CHART_STYLES[index]; }
			public boolean supportsPrice() { return true; }
			public boolean hasOpenPrice() { return true; }
			public boolean supportsInfoBarPrices() { return true; }
			public boolean supportsInfoBarVolume() { return true; }
			public boolean usesExtendedAdvancedGrid() { return supportsTimeBasedFilters(); }
			public boolean supportsTimeBasedFilters() { return mode != 1; }
		}, overlayManager);
		dialog.showPopupOnTop(this, true);
		if (dialog.isApplied())
			applyChartSettings(dialog.getChartSettings());
		dialog.dispose();
	}

	@Override
	public void editOverlaySync(String overlayName)
	{
		ChartOverlay overlay = overlayName == null ? overlayManager.getCurrent() : findOverlay(overlayName);
		String name = overlay == null ? chartSettings.getChartName() : overlay.getOverlayName();
		OverlayPropertiesDialog dialog = new OverlayPropertiesDialog(chartSettings, name);
		dialog.showPopupOnTop(this, true);
		if (dialog.isConfirmed())
			resetOverlays();
	}

	public void openSymbolInfo()
	{
		showContractDetails();
	}

	@Override
	public void showContractDetails()
	{
		AbstractChart chart = getChartData();
		if (chart == null || chart.getSymbolInfo() == null)
			return;
		Contract contract = CVS.contract.ContractFactory.getInstance().findContract(chart.getSymbolInfo().getSymbol());
		if (contract != null)
			new CVS.contractdetails.dialog.ContractDetailsDialog(contract).showPopupOnTop(this, false);
	}

	/** Ends the drawing in progress; an unfinished primitive is dropped. */
	public void deletePaintingPrimitive()
	{
		chartPane.primitives.deletePaintingPrimitive();
	}

	public void deleteSelectedPrimitive()
	{
		chartPane.primitives.deleteSelectedPrimitive();
	}

	public void eraseAll()
	{
		chartPane.primitives.eraseAll();
	}

	// --------------------------------------------------------------- primitives by group and id (undo)

	/** The primitives group of the given id, or null when the chart has none of that name. */
	private CVS.charts.primitives.ChartRefresher findPrimitiveGroup(String groupId)
	{
		ItemRef group = chartPane.primitives.findPrimitive(groupId);
		return group == null ? null : group.primitive;
	}

	/** Creates the primitive again in its group from its type and saved properties. */
	public void restorePrimitive(String groupId, String primitiveId, String primitiveType, XmlNode properties)
	{
		CVS.charts.primitives.ChartRefresher group = findPrimitiveGroup(groupId);
		if (group == null)
			return;
		group.createPrimitive(primitiveId, primitiveType, properties);
		chartPane.repaint();
	}

	public void removePrimitive(String groupId, String primitiveId)
	{
		CVS.charts.primitives.ChartRefresher group = findPrimitiveGroup(groupId);
		if (group != null && group.removePrimitive(primitiveId))
			chartPane.repaint();
	}

	public void selectPrimitive(String groupId, String primitiveId)
	{
		CVS.charts.primitives.ChartRefresher group = findPrimitiveGroup(groupId);
		if (group == null)
			return;
		group.selectPrimitive(primitiveId);
		chartPane.repaint();
	}

	/** Puts the primitive's points back at the saved values (point id to x, y). */
	public void dragPrimitive(String groupId, String primitiveId, CVS.collections.NullSafeHashtable points)
	{
		CVS.charts.primitives.ChartRefresher group = findPrimitiveGroup(groupId);
		if (group != null)
			group.applyPointValues(primitiveId, points);
	}

	/** Puts the points back, the snap target point going through the snapping rules when snapped. */
	public void snapPrimitives(String groupId, String primitiveId, CVS.collections.NullSafeHashtable points, String snapTarget, boolean snapped)
	{
		CVS.charts.primitives.ChartRefresher group = findPrimitiveGroup(groupId);
		if (group != null)
			group.applyPointValues(primitiveId, points, snapTarget, snapped);
	}

	/** Loads the saved properties back into the primitive. */
	public void restorePrimitiveProperties(String groupId, String primitiveId, XmlNode properties)
	{
		CVS.charts.primitives.ChartRefresher group = findPrimitiveGroup(groupId);
		CVS.chart.gann.AbstractPrimitive primitive = group == null ? null : group.findPrimitive(primitiveId);
		if (primitive == null || properties == null)
			return;
		primitive.loadXml(properties);
		primitive.repaint();
		chartPane.repaint();
	}

	public void showConditionalOrders()
	{
		CVS.conditionalorders.ConditionalOrdersManager manager = CVS.conditionalorders.ConditionalOrdersManager.getInstance();
		if (manager != null)
			manager.showOrdersDialog(this);
	}

	/** Shows the bars of the chart, with its indicators, in a table. */
	public void showTabularData()
	{
		AbstractChart chart = getChartData();
		if (chart == null || chart.getStartTime().size() == 0)
			return;
		try
		{
			new CVS.chart.table.TabularDataDialog(chart, chartPane.indicators, chartPane.charMapper, false).showPopupOnTop(this, false);
		}
		catch (InstantiationException e)
		{
			ErrorReporter.report(e, getClass(), "Charts - tabular data");
		}
	}

	public void saveChartImage()
	{
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		try
		{
			ImageIO.write(renderImage(), "png", file);
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass(), "Charts - save image");
		}
	}

	private BufferedImage renderImage()
	{
		BufferedImage image = new BufferedImage(Math.max(1, chartPane.getWidth()), Math.max(1, chartPane.getHeight()), BufferedImage.TYPE_INT_RGB);
		chartPane.paint(image.getGraphics());
		return image;
	}

	/** Prints the chart image on a printer the user picks, scaled to fit the page. */
	public void print()
	{
		final BufferedImage image = renderImage();
		java.awt.print.PrinterJob job = java.awt.print.PrinterJob.getPrinterJob();
		job.setJobName(String.valueOf(chartSettings.getChartName()));
		job.setPrintable(new java.awt.print.Printable()
		{
			public int print(java.awt.Graphics g, java.awt.print.PageFormat page, int index)
			{
				if (index > 0)
					return NO_SUCH_PAGE;
				double scale = Math.min(1.0, Math.min(page.getImageableWidth() / image.getWidth(), page.getImageableHeight() / image.getHeight()));
				java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
				g2.translate(page.getImageableX(), page.getImageableY());
				g2.scale(scale, scale);
				g2.drawImage(image, 0, 0, null);
				return PAGE_EXISTS;
			}
		});
		try
		{
			if (job.printDialog())
				job.print();
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass(), "Charts - print");
		}
	}

	/** Shows or hides the info box of the chart. */
	public void switchInfoBox()
	{
		InfoBox info = chartSettings.getInfoBoxSettings();
		info.setVisible(!info.isVisible());
		applySettings();
	}

	/** Opens the new conditional order dialog for the charted contract and adds the order on a worker, as the chart's order manager and the list's Add do. */
	public void newConditionalOrder()
	{
		CVS.conditionalorders.ConditionalOrdersManager manager = CVS.conditionalorders.ConditionalOrdersManager.getInstance();
		if (manager == null)
			return;
		try
		{
			Contract contract = ContractResolver.getInstance().getContinuationContract(descriptor);
			// a spread's short name is the label its title cached (marks, local period), which the trigger cannot read: its copy's label is the plain one
			SpreadDescriptor spread = descriptor.getSpreadDescriptor() == null ? null : (SpreadDescriptor) descriptor.getSpreadDescriptor().clone();
			if (spread != null)
				spread.clearCachedLabel();
			String name = spread == null ? descriptor.getShortName() : spread.getCachedLabel(false);
			CVS.conditionalorders.ConditionalOrderDialog dialog = new CVS.conditionalorders.ConditionalOrderDialog(contract.getPriceSymbol(), name, null, contract);
			dialog.showDialog(this, true);
			if (dialog.isConfirmed())
				ContextRegistry.getOrCreateInstance().getContext("CHART_CONDITIONAL_ORDERS").submit(new chart.conditionalorders.AddOrderTask(null, dialog.getCondOrder()));
			dialog.destroy();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Charts - new conditional order");
		}
	}

	/** Saves the chart image and hands it to the mail client. */
	public void sendChartByEmail()
	{
		try
		{
			File file = File.createTempFile("chart", ".png");
			ImageIO.write(renderImage(), "png", file);
			java.awt.Desktop.getDesktop().mail(new java.net.URI("mailto:?subject=" + java.net.URLEncoder.encode(String.valueOf(chartSettings.getChartName()), "UTF-8").replace("+", "%20")
					+ "&body=" + java.net.URLEncoder.encode(file.getAbsolutePath(), "UTF-8").replace("+", "%20")));
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass(), "Charts - send by email");
		}
	}

	// --------------------------------------------------------------- other commands

	@Override
	public void selectSymbol(String symbol)
	{
		addComparisonSymbol(symbol, 0);
	}

	/** Charts the given contract in place of the current one, keeping interval and lookback. */
	@Override
	public void setContract(Contract contract)
	{
		ChartDescriptor current = descriptor == null ? null : descriptor.getChartDescriptor();
		if (contract == null)
			return;
		if (current == null)
		{
			openChartDialogFor(contract.toString());
			return;
		}
		ChartDescriptor chart = new ChartDescriptor(contract.getName(), current.getType(), current.getRange(), current.getLimit(), current.getContinuation());
		loadChart(chart, descriptor.getDataSource(), false, true);
	}

	/** A contract dropped on the chart. */
	public void addContract(Contract contract)
	{
		setContract(contract);
	}

	@Override
	public void setDataSource(String key)
	{
		setActiveDataView(key);
	}

	@Override
	public void undo()
	{
		UndoManager undo = UndoManager.getInstance();
		if (undo != null && undo.canUndo())
			undo.undo();
	}

	@Override
	public void redo()
	{
		UndoManager undo = UndoManager.getInstance();
		if (undo != null && undo.canRedo())
			undo.redo();
	}

	public void addSeriesListener(MessageSink sink)
	{
		chartPane.addSink(sink);
	}

	public void removeSeriesListener(MessageSink sink)
	{
		chartPane.removeSink(sink);
	}

	/** Listener of the drawing tool choices of the tools pad. */
	public void addAlarm(PropertyListener listener)
	{
		toolPad.setPropertyListener(listener);
	}

	// --------------------------------------------------------------- loading mode, gap, clipboard

	public void enterLoadingMode()
	{
		chartPane.suspendActions();
		disableUpdates();
	}

	public void exitLoadingMode()
	{
		chartPane.finishLoading();
		enableUpdates();
	}

	/** Widens the gap between bars by a pixel. */
	public void increaseGap()
	{
		chartPane.setSpacing(chartPane.getSpacing() + 1);
		updateScrollRange();
	}

	public void decreaseGap()
	{
		chartPane.setSpacing(chartPane.getSpacing() - 1);
		updateScrollRange();
	}

	public void setToolsPadVisible(boolean visible)
	{
		toolsPadVisible = visible;
		if (chartSettings.getChartToolsPadSettings().isPadEnabled() != visible)
			toolPad.show();
		chartPane.revalidateLayout();
	}

	/** Copies the bars and indicators of the chart to the system clipboard. */
	public void copyToClipboard()
	{
		AbstractChart chart = getChartData();
		if (chart == null)
			return;
		try
		{
			java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					CVS.chart.table.ChartClipboard.createTransferable(chart, chartPane.indicators, chartPane.charMapper, true), null);
		}
		catch (Exception e)
		{
			ErrorReporter.report(e, getClass(), "Charts - copy to clipboard");
		}
	}

	/** Writes the bars of the chart to a file, for diagnosis. */
	public void dumpToXmlFile()
	{
		AbstractChart chart = getChartData();
		if (chart != null)
			chart.dumpToFile();
	}
}
