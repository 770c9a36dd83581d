package CVS.orderentry3;

import CVS.contract.Contract;
import CVS.contract.PriceEditor;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Looks up the market price of the contract away from the Swing thread, then puts it in one fill
 * price field of the fill dialog.
 */
class ColorRowRenderer extends WorkerThread {
	final FillDialog owner;
	private final PriceEditor field;
	private final Contract contract;

	ColorRowRenderer(FillDialog owner, String name, PriceEditor field, Contract contract) {
		super(name);
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.field = field;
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
			field.setValue(price);
			field.fire();
		});
	}
}
