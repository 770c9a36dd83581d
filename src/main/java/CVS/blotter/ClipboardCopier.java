package CVS.blotter;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

/**
 * ClipboardCopier.java
 * 
 * Purpose: Copies the contents of a table to the system clipboard.
 * Description: The clipboard gets both plain text and HTML copies of the data
 *              so the appropriate data can be selected. This is done by
 *              differentiating between plain text and HTML flavors.
 *              All of the work is done in the transferable implementation class.
 */
public class ClipboardCopier extends LifecycleObject
{
	/**
	 * Holds the caller's arrays and list as given; release only drops these references.
	 */
	private TradeBlotterModel table;
	private int[] rows;
	private int[] columns;
	private ObjectListView data;
	
	/**
	 * Default Constructor
	 * @param table the table model to copy data from
	 * @param rows the selected rows
	 * @param columns the selected columns
	 * @param data the contracts used for linked data
	 */
	public ClipboardCopier(TradeBlotterModel table, int[] rows, int[] columns, ObjectListView data)
	{
		this.table = table;
		this.rows = rows;
		this.columns = columns;
		this.data = data;
	}
	
	/**
	 * Overrides LifecycleObject.release()
	 */
	@Override
	public void release()
	{
		if(this.isReleased2())
			return;
		
		rows = null;
		columns = null;
		data = null;
		table = null;
		
		super.release();
	}
	
	/**
	 * Copies selected data to the system clipboard
	 */
	public void copyToClipboard()
	{
		Clipboard C;
		ClipboardTransferable transferrable;
		
		// The transferable renders its text and HTML in its constructor, so the clipboard keeps
		// the data as of this call even if the table changes afterwards.
		transferrable = new ClipboardTransferable(this, table, rows, columns, data);
		C = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The transferable is also registered as clipboard owner; losing ownership does nothing.
		C.setContents(transferrable, transferrable);
	}
}
