package CVS.multileg.tester;

import CVS.ComponentsV2.dialogs.MessageType;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.orderentry5.MultiLegOrder;
import CVS.orderentry5.MultiLegResult;
import CVS.orderentry5.MultiLegTicket;

import java.util.Objects;

/**
 * Fills the builder's strategy id from its legs: the legs are validated as the order ticket
 * validates them, and the builder then shows the order's strategy, side, common quantity and
 * price. Legs that resolve to no strategy are reported in a message window.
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
		ObjectList legs = new ObjectList();
		for (LegPanel leg : (Iterable<LegPanel>) owner.legsEditor.getLegPanels())
			legs.add(new ScenarioLeg(leg.getSide(), leg.getQty(), leg.getContract(), leg.getPrice()));
		MultiLegResult result = new MultiLegTicket(null, legs.getView()).validate();
		MultiLegOrder order = result.isSpreadReady() ? result.getSecondary() : result.getPrimary();
		if (order == null || order.getStrategy() == null)
		{
			MessageWindow window = new MessageWindow("No strategy matches these legs.", MessageType.Error);
			window.setWindowType(2);
			window.showPopupTitled(owner, "Strategy Id", true);
			return;
		}
		owner.legsGrid.setStrategy(order.getStrategy());
		owner.legsGrid.setSide(order.getInstrument());
		owner.legsGrid.setQuantity(order.getQuantity());
		owner.legsGrid.setPrice(order.getPrice());
	}
}
