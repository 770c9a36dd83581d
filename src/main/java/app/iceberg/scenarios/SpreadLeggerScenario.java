/*
 * Shared base for the spread-legger scenarios: it fixes the test group name and turns a side,
 * container contract, trigger price, iceberg flag and LegSpec array into a SpreadLeggerDescriptor.
 */
package app.iceberg.scenarios;

import CVS.contingency.OrderParameter;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.algo.SpreadLeggerDescriptor;
import CVS.util.ErrorReporter;
import app.trading.contingency.SimpleContingencyTest;

public class SpreadLeggerScenario extends SimpleContingencyTest {

	public SpreadLeggerScenario(String testCaseName) {
		super("Spread Legger", testCaseName);
	}

	protected SpreadLeggerDescriptor buildOrderParams(
			Side buySell,
			Contract contract,
			double triggerPrice,
			boolean iceberg,
			LegSpec[] legOrders
	) {
		SpreadLeggerDescriptor spo = new SpreadLeggerDescriptor();

		int tq = 0;
		try {
			spo.setContract(contract);
			spo.setField(OrderParameter.ACTIVATION_TRIGGER, triggerPrice);
			spo.setField(OrderParameter.ICEBERG_FLAG, iceberg);

			spo.setField(OrderParameter.BUY_SELL, buySell);

			// Leg fields use 1-based indices through withIndex, so array element 0 becomes leg 1.
			// A leg with a null account gets a null account field.
			for (int i = 0; i < legOrders.length; i++) {
				spo.setField(OrderParameter.withIndex(OrderParameter.BUY_SELL, i + 1), legOrders[i].side);
				spo.setField(OrderParameter.withIndex(OrderParameter.CONTRACT, i + 1), legOrders[i].instrument);
				spo.setField(OrderParameter.withIndex(OrderParameter.ACCOUNT, i + 1), (legOrders[i].account != null)?legOrders[i].account.getDescriptor():null);
				spo.setField(OrderParameter.withIndex(OrderParameter.QUANTITY, i + 1), legOrders[i].quantity);

				// TOTAL_QUANTITY is the sum of the leg quantities: 1 + 2 + 1 = 4 for the
				// butterfly, and 6 + 7 = 13 for the iceberg pairs.
				tq += legOrders[i].quantity;

				spo.setField(OrderParameter.withIndex(OrderParameter.INCREMENT_QUANTITY, i + 1), legOrders[i].incrementQuantity);
				spo.setField(OrderParameter.withIndex(OrderParameter.MINIMUM_QUANTITY, i + 1), legOrders[i].minimumQuantity);

				spo.setField(OrderParameter.withIndex(OrderParameter.OFFSET, i + 1), legOrders[i].offset);
				spo.setField(OrderParameter.withIndex(OrderParameter.ORDER_TYPE, i + 1), legOrders[i].orderType);
				spo.setField(OrderParameter.withIndex(OrderParameter.BID_ASK_LAST, i + 1), legOrders[i].tag);
			}
			spo.setField(OrderParameter.TOTAL_QUANTITY, tq);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "CONT - create Scale-in by Level descriptor");
		}

		return spo;
	}

}
