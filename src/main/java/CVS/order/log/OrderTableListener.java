/*
 * Passes row deletions from one log table back to the data. For a DELETE event while the owner's
 * ignoreRowEvents is false, it looks up the entry at the event's first row and removes that entry,
 * matched by identity, from the panel's paper or live list and from the log manager.
 */
package CVS.order.log;

import java.util.Objects;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class OrderTableListener implements TableModelListener
{
	private boolean paper;
	
	final OrderActivityPanel owner;	
	
	public OrderTableListener(OrderActivityPanel owner, boolean paper)
	{		
		this.owner = Objects.requireNonNull(owner);
		this.paper = paper;
	}
	//  change received by table
	@Override
	public void tableChanged(TableModelEvent e)
	{			  
		// The paper flag, fixed at construction, decides which table, list and manager method are
		// used. Any event type other than DELETE is ignored.
		if (paper==true)
		{
			if (e.getType()==TableModelEvent.DELETE&&!owner.ignoreRowEvents)
			{
				LogEntry msg=owner.paperTable.getRow(e.getFirstRow());
				owner.paperMessages.removeIdentity(msg);
				owner.messageSource.removeHistoryItem(msg);
			}
		}
		else
		{
			if(e.getType()==TableModelEvent.DELETE&&owner.ignoreRowEvents==false)
			{
				LogEntry msg=owner.liveTable.getRow(e.getFirstRow());
				owner.liveMessages.removeIdentity(msg);
				owner.messageSource.removeLiveItem(msg);
			}
		}
	}	
}
