/*
 * Forwards mouse events from the order grid table back to that table. Moves drive the remove
 * button's hover state, and clicks drive removal and amending.
 */
package CVS.orderentry.grid;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

public class GridMouseListener extends MouseListenerAdapter {
	
	final OrderGridTable table;
	
	protected GridMouseListener(OrderGridTable table) {
		super();
		this.table= Objects.requireNonNull(table);
	}
	
	 @Override
	 public void handleMoved(MouseEvent e)
	 {
		 table.handleRemoveClick(e);
	 }

	 @Override
	 public void handleClicked(MouseEvent e)
	 {
		 table.handleClick(e);
	 }
}
