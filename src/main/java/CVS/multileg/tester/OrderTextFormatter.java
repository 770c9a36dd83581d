/*
 * Turns scenarios, orders and leg lists into text for the tester's panes, and compares a scenario
 * with a validated order. The single-order forms read as side, quantity, strategy and '@' price;
 * the leg forms write one line per leg and leave out the price part when it is NaN.
 */
package CVS.multileg.tester;

import CVS.collections.ObjectList;
import CVS.orderentry5.MultiLegOrder;
import CVS.orderentry5.OrderLeg;
import CVS.orderentry5.LegConfig;

class OrderTextFormatter
{
	static String formatOrder(MultiLegOrder order)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(CVS.order.text.OrderTextFormatter.describeSide(order.getInstrument()));
		builder.append(" ");
		builder.append(order.getQuantity());
		builder.append(" ");
		builder.append(order.getStrategy());
		builder.append(" ");
		builder.append("@");
		builder.append(order.getPrice());
		return builder.toString();
	}

	static String formatScenario(MultiLegScenario scenario)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(CVS.order.text.OrderTextFormatter.describeSide(scenario.getSide()));
		builder.append(" ");
		builder.append(scenario.getQuantity());
		builder.append(" ");
		builder.append(scenario.getContract());
		builder.append(" ");
		builder.append("@");
		builder.append(scenario.getPrice());
		return builder.toString();
	}

	/**
	 * Every line ends with a newline, so output has a trailing newline and is empty for zero legs.
	 */
	static String formatLegs(MultiLegOrder order)
	{
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < order.getLegCount(); i++)
		{
			OrderLeg leg = order.getLeg(i);
			builder.append(CVS.order.text.OrderTextFormatter.describeSide(leg.getInstrument()));
			builder.append(" ");
			builder.append(leg.getQuantity());
			builder.append(" ");
			builder.append(leg.getSide());
			builder.append(" ");
			if(!Double.isNaN(leg.getPrice()))
			{
				builder.append("@");
				builder.append(leg.getPrice());
			}
			builder.append("\n");
		}
		return builder.toString();
	}

	/**
	 * Each element is cast to LegConfig; for a ScenarioLeg getContract yields the side and
	 * getInstrument the contract, so a line reads side, quantity, contract.
	 */
	static String formatLegList(ObjectList legs)
	{
		StringBuilder builder = new StringBuilder();
		for (LegConfig singleLeg : (Iterable<LegConfig>) legs)
		{
			builder.append(CVS.order.text.OrderTextFormatter.describeSide(singleLeg.getContract()));
			builder.append(" ");
			builder.append(singleLeg.getQuantity());
			builder.append(" ");
			builder.append(singleLeg.getInstrument());
			builder.append(" ");
			if(!Double.isNaN(singleLeg.getPrice()))
			{
				builder.append("@");
				builder.append(singleLeg.getPrice());
			}
			builder.append("\n");
		}
		return builder.toString();
	}

	/**
	 * Checks strategy, price, quantity and side in order and stops at the first mismatch. Prices
	 * are compared exactly with !=, so a NaN price never matches, and sides are compared by
	 * reference against order.getInstrument().
	 */
	static boolean matchesOrder(MultiLegScenario scenario, MultiLegOrder order)
	{
		if (!scenario.getContract().equals(order.getStrategy()))
		{
			return false;
		}

		if (scenario.getPrice() != order.getPrice())
		{
			return false;
		}

		if (scenario.getQuantity() != order.getQuantity())
		{
			return false;
		}

		if (scenario.getSide() != order.getInstrument())
			return false;

		return true;
	}
}
