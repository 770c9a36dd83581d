/*
 * Applies the spread-log filter chosen in the owner's combo: it stores the selected index in
 * owner.filterIndex, then calls the filter method of the spread log's TradeHistoryTableModel that
 * matches indices 0 to 4.
 */
package CVS.q.epx;

import CVS.quotes.table.TradeHistoryTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class SpreadFilterListener implements ActionListener
{
    final EpxContentPane2 owner;
	
	SpreadFilterListener(EpxContentPane2 owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// An index outside 0 to 4, such as -1 with no selection, only updates filterIndex.
		int index = owner.spreadFilterCombo.getSelectedIndex();
		
		owner.filterIndex = index;
		
		if (owner.spreadLogTable != null)
		{
			var model = (TradeHistoryTableModel) owner.spreadLogTable.getModel();
	
		
			if (index == 0)
				model.filterOrders();
		
			
			if (index == 1)
				model.filterQuotes();
			
			if (index == 2)
				model.filterCancels();
			
			if (index == 3)
				model.filterFills();
			
			if (index == 4)
				model.filterAll();
		}
	}
}
