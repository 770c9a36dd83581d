/*
 * Builds a chart overlay for an order spec, and reads the spec back from an overlay.
 * createRenderer picks the overlay by the spec's runtime class. An AbstractOrder gets an entry
 * overlay from a new ContingencyFactory. A BarModel gets a condition group built around one panel
 * chosen from its three indexes. Null or any other class yields null. Both built overlays keep the
 * spec as their paint spec, which is what getModel returns.
 */
package CVS.chart.ui;

import CVS.orderchart.PanelFactory;
import app.trade.order.AbstractOrder;
import app.trade.order.BarModel;
import app.trade.order.OrderSpec;
import CVS.chart.overlay.ContingencyFactory;
import CVS.chart.overlay.ContingencyGroup;
import CVS.chart.overlay.OrderOverlay;
import CVS.chart.overlay.GroupOverlay;
import CVS.chart.overlay.Overlay;
import CVS.contingency.OrderType;

public class ChartFactory
{
	// ----------------------------------------------------------------------------------------------
	// Order Model to GroupOverlay Methods
	// ----------------------------------------------------------------------------------------------
	public static OrderSpec getModel( GroupOverlay renderer )
	{	
		// A null overlay gives a null spec rather than throwing.
		if( renderer != null ){ return renderer.getPaintSpec(); }
		else return null;
	}
		
	public static GroupOverlay createRenderer( OrderSpec order, PanelFactory factory, GridDescriptor grid )
	{
		if( order == null ) return null;
		
		OrderType type = order.getType();
		
		ContingencyFactory containerFactory = new ContingencyFactory();
		
		if( order instanceof AbstractOrder )
		{			
			AbstractOrder model = (AbstractOrder)order;
			
			model.getId();
			
			OrderOverlay renderer = containerFactory.createEntry( type, grid );
	
			// Attaching the spec here is what lets getModel recover it from the overlay later.
			renderer.setPaintSpec( model );
			
			return renderer;
		}
		else if( order instanceof BarModel )
		{			
			BarModel model = (BarModel)order;
			
			// If all three indexes are zero, no panel is made and null is handed to
			// createOrderCondition.
			Overlay primaryDisplayPanel = null;
		
			// first panel; a later non-zero index replaces it
			int panelWidth1 = model.getFirstIndex();
		
			if( panelWidth1 != 0 ){ primaryDisplayPanel = factory.createFirstPanel( panelWidth1 ); }
		
			// second panel
			int panelWidth2 = model.getSecondIndex();
		
			if( panelWidth2 != 0 ){ primaryDisplayPanel = factory.createSecondPanel( panelWidth2 ); }
		
			// third panel
			int panelWidth3 = model.getThirdIndex();
		
			// The last non-zero index decides the panel: indexes 4, 0, 7 end with createPanel(7),
			// and 4, 0, 0 end with createFirstPanel(4).
			if( panelWidth3 != 0 ){ primaryDisplayPanel = factory.createPanel( panelWidth3 ); }
	
			model.getId();
			
			ContingencyGroup renderer = containerFactory.createOrderCondition( type, primaryDisplayPanel, grid );
	
			renderer.setPaintSpec( model );
			
			return renderer;
		}
		else
		{
			return null;
		}
	}
}
