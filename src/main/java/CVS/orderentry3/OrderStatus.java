package CVS.orderentry3;

import CVS.contract.Contract;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Looks up the market price of the contract away from the Swing thread, then puts it in the cross
 * dialog's fill price field.
 */
class OrderStatus extends WorkerThread {
	final CrossOrderDialog owner;
	private final Contract contract;

	OrderStatus(CrossOrderDialog owner, String name, Contract contract) {
		super(name);
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.contract = contract;
	}

	@Override
	protected void doWork() {
		final double price = owner.getReferencePrice(contract);
		// A NaN price leaves the field as it is.
		if (Double.isNaN(price)) {
			return;
		}
		SwingUtils.invokeLater(() -> {
			owner.fillPriceField.setValue(price);
			owner.fillPriceField.fire();
		});
	}
}
