/*
 * Holds one numbered chart overlay: its descriptor settings, data source, working chart and data
 * synchronizer, and builds that chart on a worker thread. A descriptor change reaches
 * OverlayListener, which, while refreshing is on, detaches the current chart and starts an
 * OverlayCreator. The creator calls buildMainChart or buildAlternateChart, which create the chart,
 * scope it under this overlay's name, hand it to the data source, sync its data and announce it to
 * the pane. While refreshing is off, the change is only flagged as pending, and
 * setRefreshing(true) starts the build later.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.excel.ExcelLinker;
import CVS.test.InstanceMonitor;
import CVS.xml.XmlNode;

/**
 * Container for an overlay.  All related data, properties, renderings are stored here
 */
public class ChartOverlay extends LifecycleObject
{
	/**
	 * Pane told of each chart added by the build methods and each one removed by
	 * detachOverlayChart; it is nulled on release, after which detach skips it.
	 */
	private ItemListener2 chartPane;
	
	/**
	 * the user settings for an overlay
	 */
	private OverlayDescriptor sources;
	
	/**
	 * a working copy of the chart or spread for the overlay
	 */
	AbstractChart overlayChart;
	
	/**
	 * the data source for the overlay
	 */
	OverlayDataSource overlayList;
		
	/**
	 * listener for changes of the overlay descriptor
	 */
	private OverlayListener listener;
	
	/**
	 * the chart settings
	 */
	private ChartSettings2 chartSettings;
	
	/**
	 * Set via setHost; it must be set before an OverlayCreator is constructed, because that
	 * constructor calls registerHost, which dereferences this field.
	 */
	private SelectionListener overlayHost;
	
	private int index;
	
	/**
	 * Range whose index the constructor and setIndex keep equal to index; setPosition replaces it
	 * without setting that index.
	 */
	private ManualRange position;
	
	private DataSynchronizer dataSync;
	
	private TriggerMode overlayParams;

	/**
	 * overlay state flags
	 */
	OverlayState flags;
	
	/**
	 * create thread
	 */
	OverlayCreator creator;
	
	/**
	 * overlay name
	 */
	String overlayName;
	
	/**
	 * Create Overlay
	 */
	public ChartOverlay(ItemListener2 chartPane,  ChartSettings2 chartSettings,
			byte overrideDataSource, int index, TriggerMode initialParams)
	{
		this.chartPane = chartPane;
		// The name is overlay_no_ followed by the index, so index 3 gives overlay_no_3; it is
		// fixed here, and setIndex does not rebuild it.
		this.overlayName = buildName(index);
		
		InstanceMonitor.getInstance().onInstanceCreated(getClass());
		
		this.index = index;
		this.chartSettings = chartSettings;
		this.dataSync = new DataSynchronizer(chartSettings);
		this.overlayParams = initialParams;
		this.sources = new OverlayDescriptor(overrideDataSource);
		this.overlayList = new OverlayDataSource();
		this.position = new ManualRange();
		position.setIndex(index);
		this.flags = new OverlayState(this);
		this.listener = new OverlayListener(this);

		// The listener rebuilds or detaches the chart on descriptor changes, and the data source
		// receives property changes; release removes both.
		this.sources.addDescriptorListener(listener);
		this.sources.addPropertyListener(this.overlayList);
	}
	
	@Override
	public void release()
	{
    	// Repeated calls return here, so the teardown runs only once.
    	if (this.isReleased()) return;
    	
		this.sources.removeDescriptorListener(listener);
		this.sources.removePropertyListener(this.overlayList);
		this.sources.release();

		// Runs before chartPane is nulled, so the pane still receives onChartRemoved.
		detachOverlayChart();
		this.overlayList.dispose();
		this.flags.reset();
		this.dataSync.release();
		
		// release references
		this.chartPane = null;
        
    	InstanceMonitor.getInstance().onInstanceReleased(getClass());
    	
    	// superclass
    	super.release();
	}

	/**
	 * Synchronized with the build methods and setSettings, so a chart is not torn down in the
	 * middle of an update. It removes the chart's Excel topic, notifies the pane, marks the chart
	 * done and drops the reference; the pane is notified even when no chart is attached.
	 */
	public synchronized void detachOverlayChart() 
	{
		if (this.overlayChart != null) 
			ExcelLinker.removeTopic(this.overlayChart.getPointHandler());
		
		if (this.chartPane != null) 
			this.chartPane.onChartRemoved(this.overlayChart);

		if (this.overlayChart != null) 
			this.overlayChart.markDone();
		
		this.overlayChart = null;
	}
	
	public String getOverlayName() 
	{
		return overlayName; 
	}
    
    public String getNumber() 
	{
		// Strips the fixed prefix from the name, so overlay_no_3 yields 3.
		return overlayName.substring("overlay_no_".length()); 
	}
    
    private String buildName(int k)
    {
    	return "overlay_no_" + String.valueOf(k);
    }
	
	/**
	 * @return the overlaySources
	 */
	public OverlayDescriptor getSources()
	{
		return sources;
	}
	
	public AbstractChart getOverlayChart() 
	{
		return overlayChart;
	}

	public OverlayDataSource getOverlayList() 
	{
		return overlayList;
	}

	public TriggerMode getParams() 
	{
		return overlayParams;
	}

	public XmlNode getSource()
	{
		return this.sources.toSettings();
	}
	
	public void addSource(XmlNode node)
	{
		this.sources.loadSettings(node);
	}

	public void addOverlayLayer(SeriesDescriptor sourcePtr, AbstractChart overlayPtr)
	{
		this.sources.swapDescriptor(sourcePtr, overlayPtr);
	}
	
	public void addListener(PropertyListener onLoad)
	{
		this.sources.addPropertyListener(onLoad);
	}

	public void addHandler(OverlaySyncSettings settings) 
	{
		this.sources.setSynchronization(settings);
	}

    /**
     * attaches to a different set of settings
     * @param settings
     */
    public synchronized void setSettings(ChartSettings2 settings) 
    {
        // The settings are stored even after release, but they are only passed on to the data
        // source and chart while the overlay is live.
        this.chartSettings = settings;
        
        if (this.overlayList!=null && !this.isReleased())
        {
            this.overlayList.setInstrument(settings);
            
            if (this.overlayChart!=null)
            {
                this.overlayChart.getRendererSettings().setScope(ChartScope.OVERLAY, overlayName);
                this.overlayChart.setInstrument(settings);
            }
        }
    }

    /**
     * Runs on the OverlayCreator thread, which stores the result in overlayChart. It returns null
     * with no side effects when no regular descriptor is set; otherwise it creates the chart,
     * scopes it under this overlay's name, hands it to the data source, syncs its data against the
     * contract named by its chart descriptor and announces it to the pane.
     */
    final synchronized AbstractChart buildMainChart()
    {
    	if (this.sources.getRegularDescriptor()==null) return null;
    	
    	DataSource2 dataSource = sources.getDataSource();

		// For workbook sources, the page is cached under the descriptor code before the chart is
		// created.
		if (dataSource.getType() == DataSourceType.XLS_FILE) 
		{
			IntervalRegistry.getInstance().cachePage(dataSource.getXlsSource().getHeader(), 
					sources.getRegularDescriptor().getCode(), (byte) 0);
		}

		// pick up descriptor
		AbstractChart overlay = ChartFactory.getInstance()
			.createChart(sources.getRegularDescriptor(), sources.getDataSource(), ModeFlags.startOnly(), 
					this.chartSettings);
		
		overlay.getRendererSettings().setScope(ChartScope.OVERLAY, this.overlayName);
		
		this.overlayList.setOverlaySeries(overlay);
        overlay.setInstrument(this.chartSettings);
        
        // synchronize master - slave data as soon at the slave.chart is truly sure to exist
        if (overlay!=null)
        {
           	ChartDescriptor desc = overlay.getSymbolInfo().getChartDescriptor();
            Contract dummy = ContractFactory.getInstance().findContract(desc.getName());
            this.dataSync.syncWithContract(dummy, overlay.restart());
        }
		
        this.chartPane.onChartAdded(overlay);
        
        return overlay;
    }
    
    /**
     * Spread counterpart of buildMainChart; the created chart must be a StaticDataSource, or the
     * cast in the sync step throws ClassCastException.
     */
    final synchronized AbstractChart buildAlternateChart()
    {
    	if (this.sources.getSpreadDescriptor()==null) return null;
    	    	
    	DataSource2 dataSource = sources.getDataSource();
        
		if (dataSource.getType() == DataSourceType.XLS_FILE) 
		{
			IntervalRegistry.getInstance().cachePage(dataSource.getXlsSource().getHeader(), 
					sources.getSpreadDescriptor().getResType(), (byte) 2);
		}
		
		// pick up the appropriate descriptor 
	    AbstractChart overlay = ChartFactory.getInstance()
	    	.createSpread(sources.getSpreadDescriptor(), sources.getDataSource(), 
	    		ModeFlags.startOnly(), this.chartSettings);
		
	    overlay.getRendererSettings().setScope(ChartScope.OVERLAY, this.overlayName);
	    
        overlay.setInstrument(this.chartSettings);

        this.overlayList.setOverlaySeries(overlay);
        
        if (overlay!=null) this.dataSync.syncWithSource((StaticDataSource)overlay);
        
        this.chartPane.onChartAdded(overlay);
        
        return overlay;
    }

    public void setHost(SelectionListener cp)
    {
    	this.overlayHost = cp;
    }
    
    final void registerHost()
    {
    	this.overlayHost.onOverlayRemoved(this);
    }
    
    final void unregisterHost()
    {
    	this.overlayHost.onOverlayAdded(this);
    }

    /** Stop/Start refreshing */
	public synchronized void setRefreshing(boolean active) 
	{
    	// The XOR is false when the flag already equals active, so a repeated call with the same
    	// value returns here.
    	if ((this.flags.refreshing ^ active)==false) return;	
		
    	this.flags.setRefreshing(active);
    	
    	// Starts only a build that OverlayListener deferred while refreshing was off, and prefers
    	// the regular descriptor over the spread one.
    	if (active==true && this.flags.pendingCreate==true)
    	{
    		this.detachOverlayChart();

    		if (this.sources.getRegularDescriptor()!=null)
    		{
    			creator = new OverlayCreator(this, true);
    			creator.start();
    	    	// Clears the flag after starting the creator, so a later setRefreshing(true) gets
    	    	// past the guard again.
    	    	this.flags.setRefreshing(false);
    	    }
    		else if (this.sources.getSpreadDescriptor()!=null)
        	{
        		creator = new OverlayCreator(this, false);
        		creator.start();
    			this.flags.setRefreshing(false);
        	}
    		
    	}
	}
	
	void refresh()
	{
		// Clearing the flag first keeps setRefreshing(true) from returning early at its guard.
		this.flags.refreshing = false;
		this.setRefreshing(true);
	}
	
	void setReady(boolean status)
	{
		this.flags.pendingCreate = status;
	}
	
	void setReadyOverride(boolean refresh)
	{
		this.flags.pendingCreate = refresh;
	}

	int getIndex()
	{
		return this.index;
	}

	/**
	 * Keeps position's index in step with this one; the name keeps the index given at
	 * construction.
	 */
	void setIndex(int index)
	{
		this.index = index;
		this.position.setIndex(this.index);
	}

	/**
	 * @return the position
	 */
	public ManualRange getPosition()
	{
		return position;
	}
	
	/**
	 * @param position the position to set
	 */
	public void setPosition(ManualRange position)
	{
		this.position = position;
	}
	
	public DataSynchronizer getDataSync() 
	{
		return this.dataSync;
	}

}
