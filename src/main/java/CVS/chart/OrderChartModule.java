package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.LifecycleObject;
import CVS.chart.orderentry.ChartOverlay;
import CVS.chart.orderentry.FloatingTradePad;
import CVS.chart.orderentry.OrderEntryDataSource;
import CVS.chart.orderentry.OrderPlacer;
import CVS.chart.orderentry.OrdersScaleView;
import CVS.chart.orderentry.OverlayLayer;
import CVS.chart.orderentry.VisibilityChecker;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.awt.Graphics;
import java.awt.Shape;

// Module for drawing orders and the associated scales (price and position)
// onto a chart

class OrderChartModule extends LifecycleObject implements Toggleable
{
	private boolean active;                         // module active?
	private boolean userEnabled;                    // enabled by the user?
	
	private OrderEntryDataSource chartData;         // view data source
	
	private OverlayLayer barsLayer;				    // bars overlay
	private ChartOverlay linesLayer;				// line overlay	
	private OrdersScaleView candlesLayer;             // candle overlay
	private FloatingTradePad areaLayer;                 // area overlay
	private ObjectList plugins;						// plug-ins
	
	ChartLayoutHost host;                              // location for charting
	private OrderPlacer chartState;                   // controller state
	private VisibilityChecker settings;                        // order entry availability
	private Layer mode;                               // default mode
	private OrderChartData dataSource;              // default context
	private OrderChartListener listener;            // data source listener
	
	private ChartUpdateTask updateTask;             // async updater	
	
	
	// Initializes a new instance of the class
	public OrderChartModule(ChartLayoutHost host, ChartSettings2 context,
		VisibilityChecker entryService, ComponentHost componentHost, 
		FontSizeController fontService)
	{
		// Initialize fields
		this.host = host;
		this.settings = entryService;
		this.mode = Layer.FORE;
		
		// Enabled by the user by default
		userEnabled = true;
		
		// Create data source
		chartData = new OrderEntryDataSource();

		// Create state controller
		chartState = new OrderPlacer(this.host, chartData, context);
		
		// Create overlay layers
		barsLayer = new OverlayLayer(host, context, chartData);
		linesLayer = new ChartOverlay(host, context, chartData);
		candlesLayer = new OrdersScaleView(host, context, chartData, chartState);
		areaLayer = new FloatingTradePad(componentHost, host, context,
			chartState, fontService);
		
		// Create default context and create plug-ins
		dataSource = new OrderChartData(this, null);
		plugins = new ObjectList(1);
		
		// Add to data source listeners
		listener = new OrderChartListener(this);
		chartData.addListener(listener);
		
		// Must stay last: attach runs refresh and setModulesEnabled, which read every layer,
		// dataSource and plugins assigned above. dataSource starts with no chart, so hasChartData
		// is false until setData supplies one.
		attach(context);		
	}

	
	// Method called to shutdown the module
	@Override
	public void release()
	{
		// Check if already released
		if (isReleased())
		{
			return;
		}
		
		// Release async updater
		if (updateTask != null)
		{
			// Stopped before anything below is released, so a timer tick cannot refresh layers
			// while they are being released. refresh still passes its isReleased check until
			// super.release runs.
			updateTask.cancelSafely();
		}
		
		// Remove from listeners and clear plug-ins
		chartData.removeListener(listener);
		listener = null;
		plugins.release();
		
		// Clear context and release views
		dataSource.clear();
		barsLayer.release();
		linesLayer.release();
		candlesLayer.release();
		areaLayer.release();
		
		// Release data source
		chartData.release();
		
		// Relinquish host
		host = null;
		
		super.release();		
	}
	
	
	// Returns the orders bar scale
	public OrdersScaleView getCandlesLayer()
	{
		return candlesLayer;
	}
	
	
	// Returns the order entry pad layer
	public FloatingTradePad getAreaLayer()
	{
		return areaLayer;
	}
	
		
	// Method called to update the panel's font
	public void updateFont()
	{
		// Handle updating font
		try
		{
			if ((areaLayer != null))
			{
				areaLayer.relayout();
			}
		}
		catch (Throwable ex)
		{
			ErrorReporter.report(ex, getClass(), "updateFont method");
		}
	}
	
	
	// Method called to change the chart context
	public void setContext(ChartSettings2 context)
	{
		// Forward to layers
		barsLayer.onTheme(context);
		linesLayer.onTheme(context);
		candlesLayer.saveSettings(context);
		areaLayer.saveSettings(context);
	}
	
	
	// Method called to attach to a new context
	public void attach(ChartSettings2 context)
	{
		// Query settings container, set enabled flag
		context.getOrderEntrySettings();
		// Must be computed before refresh, which reads active through hasChartData and the
		// contract lookup.
		active = userEnabled && this.settings.isAvailable();
		
		// Update to reflect any state changes
		refresh();
		
		// Attach to new context
		barsLayer.setTheme(context);
		linesLayer.setTheme(context);		
		candlesLayer.applySettings(context);
		areaLayer.applySettings(context);
		
		// Update modules with enabled state
		setModulesEnabled(isActive());
		
	}
	
	
	// Method called to change the view data
	public void setData(AbstractChart viewData)
	{
		// Check if released
		if (isReleased())
		{
			return;
		}
		
		// Set new data
		dataSource.setData(viewData);
		
		// Update to reflect any state changes
		refresh();
		
		// Update layers
		barsLayer.setStyle(dataSource);
		linesLayer.setModel(dataSource);
		candlesLayer.setSliderModel(dataSource);
		areaLayer.setQuoteFrom(dataSource);
		
	}
	
	
	// Property returning active state
	@Override
	public boolean isActive()
	{
		return active;
	}
	
	
	// Method called to set user flag
	public void setUserEnabled(boolean newValue)
	{
		// Updated?
		boolean oldValue;
		
		// Save current state
		oldValue = active;
		
		// Update local status flag
		this.userEnabled = newValue;
		// Active needs both the user flag and availability. While availability is false, the user
		// flag changes nothing, and no refresh or plug-in call happens.
		active = userEnabled && (settings.isAvailable());
		
		// If state changed, pass that along
		if (oldValue != active)
		{
			refresh();
			
			// Pass value to modules
			setModulesEnabled(active);
		}
	}
	

	// Method called to refresh the module
	final void refresh()
	{
		// Check if released
		if (isReleased())
		{
			return;
		}
		
		// Determine chart data active
		boolean hasData = hasChartData();
		
		// Update chart layers
		barsLayer.setReleased(hasData);
		linesLayer.setReleased(hasData);
		candlesLayer.setReleased(hasData);
		areaLayer.updateVisibility(hasData);
		
		// Get contract if visible and symbol data available
		Contract contract = null;		
		// The contract stays null when the module is inactive or has no chart, so setContract
		// below clears any previous contract.
		if (active && dataSource.getDrawState() != null)
		{
			// Find symbol		
			String symbol = null;
			AbstractChart refresher = dataSource.getDrawState();
			
			// Resolve symbol for refresher
			ChartDescriptor descriptor = null;
			// Lookup failures are swallowed and leave the descriptor null.
			try
			{
				if (refresher instanceof ChartLoader)
				{
					ChartLoader data = (ChartLoader)refresher;
					descriptor = data.getChartSpec();
				}
			}
			catch (Throwable ex) {}
			if (descriptor != null)
			{
				// Transformed overlays resolve by label text through the factory below. Other
				// loaders get a continuation contract directly.
				if (refresher instanceof TransformedOverlay)
				{
					// Set symbol and resolve later
					symbol = descriptor.getSymbol();
				}
				else
				{
					// Resolve to generic symbol
					contract = ContractResolver.getInstance()
						.getContinuationContract(descriptor);
				}
			}
			
			// Resolve symbol for point-and-figure
			PFChartSpec spec = null;
			try
			{
				if (refresher instanceof ChartDataSeries)
				{
					ChartDataSeries data = (ChartDataSeries)refresher;
					spec = data.getSource();
				}
			}
			catch (Throwable ex) {}
			// A point-and-figure symbol replaces any label symbol. Any symbol found then overrides
			// the continuation contract resolved above.
			if (spec != null)
			{
				symbol = spec.getSymbol();
			}
			
			// Use symbol to find contract
			if (symbol != null)
			{
				contract = ContractFactory.getInstance().findContract(
					symbol);
			}
		}
		
		// Update data source with contract information
		chartData.setContract(contract);
	}
	
	
	// Method returns true if valid chart data is available
	private boolean hasChartData()
	{
		// Check active flag
		if (!active)
		{
			return false;
		}
		
		// Check feature activated
		if (!ChartOptions.isProFeatureAvailable())
		{
			return false;
		}
		
		// Lookup the draw state handler
		AbstractChart refresher = dataSource.getDrawState();
		if (refresher == null)
		{
			return false;
		}
		
		// Get symbol information
		if (refresher.getSymbolInfo() == null)
		{
			return false;
		}
		
		// Check for valid chart descriptor
		ChartDescriptor descriptor = refresher
			.getSymbolInfo().getChartDescriptor();
		
		// Check for valid point-and-figure descriptor
		PFChartSpec spec = refresher
			.getSymbolInfo().getPfDescriptor();
		
		// Either descriptor indicates data
		return (descriptor != null || spec != null);
	}
	

	// Schedules an asynchronous refresh of the module
	final void setAccount(AccountDescription account)
	{
		// Check if released
		if (isReleased())
		{
			return;
		}
		
		// Update pending?
		boolean startUpdater = false;
		
		// Launch update task
		synchronized (this)
		{
			// No active update task?
			if (updateTask == null)
			{
				// Create and mark status
				updateTask = new ChartUpdateTask(this);
				// Only the first call creates and schedules the task. Later calls reuse it and
				// only raise its pending flag.
				startUpdater = true;
			}
		}
		
		// If started, schedule task
		if (startUpdater)
		{
			// Scheduled outside the lock with a delay and period of 100. The task works only when
			// an update was requested, so a burst of calls collapses into one refresh.
			TimerRegistry.getInstance()
				.getGroup("Charts - OE")
				.attachRepeating(updateTask, 100L, 100L);
		}
		
		// Schedule pending update
		updateTask.requestUpdate();		
	}
	
	
	// Method adds a plug-in to the module
	public void addModule(ViewCallbacks plugin)
	{
		plugins.add(plugin);
	}
	
	
	// Method removes a plug-in from the module
	public void removeModule(ViewCallbacks plugin)
	{
		plugins.removeIdentity(plugin);		
	}

	
	// Method called to enable or disable plug-ins
	private void setModulesEnabled(boolean enable)
	{
		// Process each plug-in
		for (int i = 0; i < plugins.size(); i++)
		{
			// Check result
			ViewCallbacks plugin = (ViewCallbacks)plugins.get(i);
			if (enable)
			{
				// A failing plug-in is reported and the loop goes on with the remaining plug-ins.
				try
				{
					// Enable plug-in
					plugin.onAttach();
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex, getClass(),
						"Modules/Charts/OrderEntryPlugin - enabled");
				}
			}
			else
			{
				try
				{
					// Disable plug-in
					plugin.onDetach();
				}
				catch (Exception ex)
				{
					ErrorReporter.report(ex, getClass(),
						"Modules/Charts/OrderEntryPlugin - disabled");
				}
			}
		}
	}

	
	// Method called to update plug-ins after a change
	final void updateModules()
	{
		// Process each plug-in
		for (int i = 0; i < plugins.size(); i++)
		{
			// Get plug-in
			ViewCallbacks plugin = (ViewCallbacks)plugins.get(i);
			
			// Update plug-in
			try
			{
				plugin.onRefresh();
			}
			catch (Exception ex)
			{
				ErrorReporter.report(ex, getClass(),
					"Modules/Charts/OrderEntryPlugin - updated");
			}
		}
	}	
	
	
	// Returns the chart data's position set
	public NetPosition getChartModel()
	{
		return chartData.getPositionSet();
	}
	
	
	// Returns the layers for rendering
	public ObjectList getLayers()
	{
		// Setup container for layers
		ObjectList layers;
		layers = new ObjectList(3);
		
		// Add layers to container
		layers.add(barsLayer);
		layers.add(linesLayer);
		layers.add(candlesLayer);
		layers.add(areaLayer);
		
		// Return container
		return layers;
	}
		
	
	// Method called to paint content
	public void paint(Graphics g, InteractionMode mode)
	{
		// Module released?
		if (isReleased())
		{
			return;
		}
		
		// Get current clipping region
		Shape oldClip = g.getClip();

		// Set clipping to indicator areas and paint layers
		g.setClip(host.getLayoutRects().getClipBounds());		
		// Clipped to the first host clip region, so the host must supply at least one. Lines paint
		// before bars, so bars draw on top.
		if (linesLayer.isReleased())
		{
			linesLayer.paint(g, mode);
		}
		if (barsLayer.isReleased())
		{
			barsLayer.paint(g, mode);
		}
			
		// Restore clipping, paint remaining layers
		g.setClip(oldClip);
		
		// Candles and the pad paint with the caller's original clip, so they can draw outside the
		// indicator region.
		if (candlesLayer.isReleased())
		{
			candlesLayer.paint(g, mode);
		}
		if (areaLayer.isReleased())
		{
			areaLayer.paint(g, mode);
		}
		
		// Paint overlays
		if (linesLayer.isReleased())
		{
			// Overlays, bar annotations and tooltips come after all layers so they stay on top.
			linesLayer.paintOverlay(g);
		}
		
		// Paint annotations
		if (barsLayer.isReleased())
		{
			barsLayer.draw(g);
		}
		if (candlesLayer.isReleased())
		{
			candlesLayer.paintTooltips(g);
		}
	}
	
	
	// Refreshes the layers controlled by the object
	@Override
	public void refreshLayers()
	{
		// Check if released
		if (isReleased())
		{
			return;
		}
		
		barsLayer.refresh();
		linesLayer.resetRenderer();
	}
	
	
	// Minimum value held by the module during visible scaling
	@Override
	public double getMinValue()
	{
		// Handle lower bound notify
		double lower = barsLayer.getLowerBound();
		double overlay = linesLayer.getOverlayMin();
		
		// Check valid values
		if (Double.isNaN(lower))
		{
			// NaN means no value. If one side is NaN the other is returned, and if both are NaN
			// the result is NaN. Example: bars NaN and overlay 5 gives 5; bars 3 and overlay 5
			// gives 3.
			lower = overlay;
		}
		else if (!Double.isNaN(overlay))
		{
			lower = Math.min(lower, overlay);
		}
		
		// Return result
		return lower;
	}
	
	
	// Maximum value held by the module during visible scaling
	@Override
	public double getMaxValue()
	{
		// Handle upper bound notify
		double upper = barsLayer.getUpperBound();
		double overlay = linesLayer.getOverlayMax();
		
		// Check valid values
		if (Double.isNaN(upper))
		{
			// Same NaN rule as getMinValue. Example: bars 7 and overlay 9 gives 9.
			upper = overlay;
		}
		else if (!Double.isNaN(overlay))
		{
			upper = Math.max(upper, overlay);
		}
		
		// Return result
		return upper;		
	}
	
	
	// Method returns the currently available price scale
	public ObjectListView getPriceScale()
	{
		// Delegate to orders bar scale
		return candlesLayer.createOrderSnapshot();
	}
		
	
	/** A marker is enabled while the module is active. */
	public boolean isEnabled()
	{
		return isActive();
	}

	public void toggle()
	{
		toggleLayers();
	}

	public void update()
	{
		refresh();
	}

	// Method toggles the layers
	public void toggleLayers()
	{
		// Toggle pad layer
		boolean maximized = !areaLayer.isMaximized();
		// Flips the pad. The values line below is shown only while the pad is not maximized.
		areaLayer.setMaximized(maximized);
		
		// Display of values line affected
		candlesLayer.setValuesLineVisible(!maximized);
	}
	
	
	// Returns the state controller
	public OrderPlacer getChartState()
	{
		// Return controller state
		return chartState;
	}


	// Method called to change the module's input mode
	public void setMode(Layer mode)
	{
		// Mode unchanged?
		if (this.mode == mode)
		{
			// Compared by reference. An unchanged mode leaves the pad layer untouched.
			return;
		}
		
		// Change mode and assign layer
		this.mode = mode;
		areaLayer.setLayer(mode);
	}
}
