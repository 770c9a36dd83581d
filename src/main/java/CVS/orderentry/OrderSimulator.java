/*
 * Builds random orders for the order simulator and holds the state its worker thread shares. start
 * sets the volatile running flag and launches a SimulatorThread, which fills contracts and
 * contractMap and loops until stop or release clears the flag. createRandomOrder draws the
 * contract, side, quantity, order type and prices independently at random, setting only the
 * current leg.
 */
package CVS.orderentry;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MultiLegOrder;
import CVS.quotes.QuoteModel;
import CVS.util.MathUtil;

/**
 * The order simulator provides a means to submit a series of random orders
 * for the current account.
 */
class OrderSimulator
	extends LifecycleObject {
	/**
	 * Contracts to draw from; SimulatorThread clears and refills it from the cursor at the start
	 * of each run.
	 */
	ObjectList contracts = new ObjectList();
	/**
	 * Maps each contract to its quote model, which pickRandomContract returns for pricing.
	 */
	NullSafeHashtable contractMap = new NullSafeHashtable();
	/**
	 * Written by start, stop and release and read by the SimulatorThread loop, so volatile keeps
	 * the change visible across threads.
	 */
	volatile boolean running;

	public OrderSimulator() {
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		// Cleared before the lists are released so the simulator loop ends at its next check.
		this.running = false;
		this.contracts.release();
		this.contractMap.clear();

		super.release();
	}

	public void start(ContractCursor tracker) {
		this.running = true;
		// Each call starts a new thread sharing this simulator's lists and running flag.
		new SimulatorThread(this, tracker).start();
	}

	public void stop() {
		this.running = false;
	}

	final MultiLegOrder createRandomOrder(ContractCursor tracker) {
		QuoteModel model = pickRandomContract(tracker);
		Contract security = model.getUnderlying();
		int quantity = randomQuantity();
		Side side = randomSide();
		OrderType orderType = randomOrderType();
		MultiLegOrder order = new MultiLegOrder();

		order.setCurrentLegInstrument(side);
		order.setCurrentLegQuantity(quantity);
		order.setCurrentLegSecurity(security);
		order.setRouting(orderType);

		// Only limit types get a price, and only stop-with-limit types get a stop price.
		if (OrderEntryUtilities.isLimitType(orderType)) {
			order.setPrice(randomPrice(model));
		}

		if (OrderEntryUtilities.isStopWithLimitType(orderType)) {
			order.setStopPrice(randomPrice(model));
		}

		order.setTimeInForce(TimeInForce.DAY);

		return order;
	}

	private QuoteModel pickRandomContract(ContractCursor tracker) {
		// Truncates a fraction of the size; e.g. size 4 and a draw of 0.99 gives 3.96, so index 3.
		int selection = (int) (Math.random() * this.contracts.size()) %
			this.contracts.size();
		ComContract sec = (ComContract) this.contracts.get(selection);

		return (QuoteModel) this.contractMap.get(sec);
	}

	private Side randomSide() {
		return (Math.random() < 0.5) ? Side.BUY : Side.SELL;
	}

	private OrderType randomOrderType() {
		OrderType[] values = OrderType.values();

		// Bounds 0 and values.length - 2 are passed, so the last declared order type is never
		// drawn.
		return values[MathUtil.randomInt(0, values.length - 2)];
	}

	final int randomQuantity() {
		// Used both for new order quantities and for the replacement quantity when SimulatorThread
		// modifies an order.
		return MathUtil.randomInt(1, 10);
	}

	private double randomPrice(QuoteModel model) {
		// Falls back through three quote fields while the value is NaN; if all three are NaN the
		// price stays NaN.
		double base = model.getValueFor("ls");
		if (Double.isNaN(base)) {
			base = model.getValueFor("st");
		}

		if (Double.isNaN(base)) {
			base = model.getValueFor("ps");
		}

		// Moves the base by up to 50 format steps either way; e.g. base 100.00, scale 0.01 and a
		// draw of 12 give 100.12.
		return base + MathUtil.randomInt(-50, 50) * model.getFormatScale();
	}
}
