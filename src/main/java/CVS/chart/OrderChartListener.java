package CVS.chart;

import CVS.chart.orderentry.ValueListener;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;

import java.util.Objects;

// Listener of the order entry data source: an account change schedules a refresh of the module,
// position and order changes update its plug-ins

class OrderChartListener implements ValueListener
{
	final OrderChartModule owner;                     // order entry module


	// Initializes a new instance of the class
	OrderChartListener(OrderChartModule owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}


	@Override
	public void onAccountChanged(AccountDescription account)
	{
		owner.setAccount(account);
	}


	@Override
	public void onPositionChanged(NetPosition position)
	{
		owner.updateModules();
	}


	@Override
	public void onListChanged(ObjectListView orderList)
	{
		owner.updateModules();
	}
}
