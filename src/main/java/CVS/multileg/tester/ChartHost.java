package CVS.multileg.tester;

import CVS.ComponentsV2.dialogs.MessageType;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectListView;
import CVS.contract.Strategy;
import CVS.order.Side;
import CVS.uds.ui.UdsFactory;
import CVS.uds.ui.UdsTrade;

import java.util.Objects;

/**
 * Fills the builder's strategy id from its legs: the legs, divided by their common quantity and
 * taken in the builder's side, are resolved to a strategy, which the builder then shows with that
 * common quantity. Legs that resolve to no strategy are reported in a message window.
 */
class ChartHost
{
	final MultiLegScenarioBuilder owner;

	ChartHost(MultiLegScenarioBuilder owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	void showDialog()
	{
		ObjectListView legs = owner.legsEditor.getLegPanels().getView();
		int factor = owner.computeLegGcd(legs);
		Side side = owner.legsGrid.getSide();
		UdsTrade trade = owner.toOrders(legs, side, factor);
		Strategy strategy = UdsFactory.createStrategy(trade);
		if (strategy == null)
		{
			MessageWindow window = new MessageWindow("No strategy matches these legs.", MessageType.Error);
			window.setWindowType(2);
			window.showPopupTitled(owner, "Strategy Id", true);
			return;
		}
		owner.legsGrid.setStrategy(strategy);
		owner.legsGrid.setQuantity(factor == 0 ? 1 : factor);
	}
}
