/*
 * Task that the panel's refresh starts with a localized loading message. doWork passes the given
 * contract list to the table model's setPositions. release drops the list reference only once and
 * does nothing when the task is already released.
 */
package CVS.blotter;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.util.Objects;

class LoadDataTask extends WaitingThread
{
	private ObjectListView data;
	final TabularTradeBlotterPanel panel;

	public LoadDataTask(TabularTradeBlotterPanel panel,ObjectListView data)
	{
		super(panel,Messages.getMessage("OrderEntry", "loading_data"));
		Objects.requireNonNull(panel);
		this.panel = panel;
		this.data = data;
	}

	@Override
	public void release()
	{
		if(isReleased())
			return;
		
		data = null;
		super.release();
	}

	@Override
	public void doWork()
	{
		panel.tableModel.setPositions(data);
	}
}
