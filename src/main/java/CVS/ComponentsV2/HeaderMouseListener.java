/*
 * Turns clicks on a table header into queued HeaderClickTask runs via SwingUtils.invokeLater, so
 * the table handles each click later rather than inside the mouse callback.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.util.SwingUtils;

import java.awt.event.MouseEvent;

/**
 * Mouse listener for headers.
 * 
 * @see MouseListenerAdapter
 */
public class HeaderMouseListener extends MouseListenerAdapter {
	
	// Table reference
	final SortableTable table;
	
	protected HeaderMouseListener(final SortableTable table) {
		super();
		
		this.table = table;
	}
	
	@Override
	public void handleClicked(MouseEvent e) {
		SwingUtils.invokeLater(new HeaderClickTask(this, e));
	}
}
