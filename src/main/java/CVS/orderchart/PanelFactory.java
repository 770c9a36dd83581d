/*
 * Creates order, position and series overlay items, each chosen by an integer index.
 */
package CVS.orderchart;

import CVS.chart.overlay.OrderItem;
import CVS.chart.overlay.PositionItem;
import CVS.chart.overlay.SeriesOverlay;

public interface PanelFactory {
	   public OrderItem createFirstPanel(int index);
	   
	   public PositionItem createSecondPanel(int index);
	   
	   public SeriesOverlay createPanel(int index);

	}
