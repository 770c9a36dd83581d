package CVS.orderentry3;

import CVS.collections.ObjectListView;
import CVS.orderentry2.NetPosition;

import java.util.Objects;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
 * Shows the details of the position selected in either position table of the monitor
 */
class SelectionHandler
implements ListSelectionListener
{
	final PositionMonitor panel;
	SelectionHandler(PositionMonitor panel)
	{
		this.panel=Objects.requireNonNull(panel);
	}
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting())
			return;
		ListSelectionModel model = (ListSelectionModel) e.getSource();
		ObjectListView positions;
		if (panel.filteredTable != null && model == panel.filteredTable.getSelectionModel())
			positions = panel.filteredPositions;
		else
			positions = panel.unfilteredPositions;
		int row = model.getMinSelectionIndex();
		if (row < 0 || positions == null)
		{
			panel.clearDetails();
			return;
		}
		// The table holds one row per position that has a contract, in list order.
		for (int i = 0; i < positions.size(); i++)
		{
			NetPosition position = (NetPosition) positions.get(i);
			if (position.getInstrument() == null)
				continue;
			if (row-- == 0)
			{
				panel.showPosition(position);
				return;
			}
		}
		panel.clearDetails();
	}
}
