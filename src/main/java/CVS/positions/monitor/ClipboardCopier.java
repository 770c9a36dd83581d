/*
 * Copies a table snapshot to the system clipboard as plain text and HTML, built from the stored
 * filter text, row indexes, table model and column settings. ClipboardContent reads the table and
 * column mapper back through this object.
 */
package CVS.positions.monitor;

import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.deviations.table.OrderTableModel;

import java.awt.Toolkit;

public class ClipboardCopier extends LifecycleObject {
	OrderTableModel table;
	private int[] columnIndexes;
	private String filter;
	OrdersAndPositionsMonitorSettings columnMapper;

	public ClipboardCopier(String filter, OrderTableModel table, int[] columnIndexes, 
			OrdersAndPositionsMonitorSettings columnMapper){
		this.filter = filter;
		this.table = table;
		this.columnIndexes = columnIndexes;
		this.columnMapper = columnMapper;
	}
	
	@Override
	public void release(){
		if(isReleased2()) return;
		table = null;
		columnMapper = null;
		super.release();
	}
	
	public void copyToClipboard(){
		//first of all, check the unauthorized access
		if(!Provisioning.getInstance().hasFeature(4611686018427387905L)){
			return;
		}
		ClipboardContent content = new ClipboardContent(this, filter, table, columnIndexes);
        // The content is passed as both the data and the clipboard owner, so it drops its text
        // when it loses ownership. Call this before release, which nulls fields the content reads.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, content);
	}

}
