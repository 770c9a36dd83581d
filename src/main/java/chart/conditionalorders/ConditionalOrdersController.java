package chart.conditionalorders;

import CVS.LifecycleObject;
import CVS.chart.AbstractChartBox;
import CVS.chart.BaseChartBox;
import CVS.chart.ChartPanelModel;
import CVS.chart.AbstractChart;
import CVS.chart.ChartSettings2;
import CVS.xml.XmlNode;

import java.awt.Component;

/**
 * Builds and owns the overlays and controls for conditional orders. Each component is built from
 * the one before it.
 */
public class ConditionalOrdersController extends LifecycleObject
{
	private ChartPanelModel host;
	private ConditionalOrdersOverlay listModel;
	private OverlayPainter actionsModel;
	private ConditionalOrderManager stateModel;
	private CursorHandle conditionControl;
	private OrderTriggerControl triggerControl;
    private ToolHandle actionControl;

	public ConditionalOrdersController( Component context, ChartSettings2 settings, ChartPanelModel host, ConditionalOrderContext layout, final byte index )
	{
		this.host = host;

		// Create the components
		this.triggerControl = new OrderTriggerControl(this, context, layout);
		this.stateModel = new ConditionalOrderManager( this.triggerControl );
		this.conditionControl = new CursorHandle(this, context, layout, stateModel );
		this.listModel = new ConditionalOrdersOverlay(settings, this.conditionControl);

        this.actionControl = new ToolHandle(this, context, layout, this.listModel );
		this.actionsModel = new OverlayPainter(settings, this.actionControl);
	}

	@Override
	public void release()
	{
		if( isReleased() ) return;

		// Released in exact reverse of creation, so each part goes before what it was built on.
		this.actionsModel.release();
        this.actionControl.release();

		this.listModel.release();
		this.conditionControl.release();

		this.stateModel.release();
		this.triggerControl.release();
		this.host = null;

		super.release();
	}

	public boolean isEnabled()
	{
		return this.listModel.isReleased();
	}
	
	/**
	 * Does nothing when the value is unchanged, so the host refreshes only on a real change. Must
	 * not be called after release, when host is null.
	 */
	public void setEnabled( boolean value )
	{
		if( this.listModel.isReleased() == value ) return;
		
		this.listModel.setReleased(value);
        this.actionsModel.setReleased(value);
		this.host.refresh();
	}

	public void clearList()
	{
		this.listModel.markLayoutDirty();
	}
	
	public void bindListener( AbstractChart dependent )
	{
		this.stateModel.onChartRefresh(dependent);
		this.listModel.setChart(dependent);
		this.actionsModel.setChart(dependent);
	}
	
	void addOrder( ConditionalOrderItem order )
	{
		this.listModel.onOrderAdded(order);
	}
	
	void removeOrder( ConditionalOrderItem order )
	{
		this.listModel.onOrderRemoved(order);
	}	
	
	public void refreshHost()
	{
		ChartPanelModel busyHost = this.host;
		// Does nothing after release.
		if( busyHost == null ) return;

		busyHost.refresh();
	}	
	
	public void syncActions()
	{
		this.actionsModel.updateFrom( this.listModel.getSettings() );
	}
	
	public void resetState()
	{
		// Reset the state model
		this.stateModel.addOrder();
	}
	
	/**
	 * The list model gets the orders and lays them out before the actions model is set and
	 * cleared. The enabled flag follows whether any order exists. A flag change refreshes the host
	 * once in setEnabled, and again below when enabled.
	 */
	final void updateState()
	{
		// Copy the orders to the list model so that 
		// the list can be drawn on the chart.
		this.listModel.setSorter( this.stateModel.getOrderView() );
		this.listModel.relayout();
		
		// Hand the current orders to the actions model and clear it
		this.actionsModel.addEntry( this.stateModel.getOrderView() );
		this.actionsModel.clear();

		// Set the enabled flag depending on the number of orders in the model
		if( stateModel.getOrderView().size() > 0 )
		{
			if( !isEnabled() ) setEnabled(true);
		}
		else if( isEnabled() ) setEnabled(false);				
		
		if( isEnabled() )
		{
			// Force a re-build of the list
			clearList();
			
			// Make sure a refresh is triggered
			refreshHost();
		}		
	}
	
	public XmlNode saveState()
	{
		// List settings are wrapped in a "conditionalOrders" node.
		XmlNode parent = new XmlNode( "conditionalOrders" );
		
		// Save the settings to XML
		listModel.saveSettingsTo(parent);
		
		return parent;
	}
	
	public void restoreState( XmlNode config )
	{
		// A null config leaves the current settings unchanged.
		if( config == null ) return;
	
		// Restore the settings
		listModel.loadSettingsFrom(config);
	}	
	
	public void loadFrom( ChartSettings2 source )
	{
		PanelSettings settings = source.getCondOrderSettings();
		
		// Copy the settings object from the chart settings object.
		listModel.applySettings(settings);		

		// Create the required actions
		actionsModel.updateFrom(settings);		
	}	

	public void saveTo( ChartSettings2 target )
	{
		target.getCondOrderSettings().copyFrom( listModel.getSettings() );
	}	
	
	public AbstractChartBox getListModel()
	{
		return this.listModel;
	}
	
	public BaseChartBox getActionsModel()
	{
		return this.actionsModel;
	}	
}
