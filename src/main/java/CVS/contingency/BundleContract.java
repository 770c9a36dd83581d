package CVS.contingency;

import CVS.order.algo.VolumeWeightedOrder;
import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * The background job of VwapTicketsGenerator.generate: tells the listeners it begins, computes the
 * order's tickets into the result off the event thread, then hands them the result.
 */
class BundleContract extends LargeOperation {
	final VwapTicketsGenerator generator;
	final VolumeWeightedOrder order;
	final VwapResult result;

	BundleContract(VwapTicketsGenerator generator, VolumeWeightedOrder order, VwapResult result) {
		super();
		this.generator = Objects.requireNonNull(generator);
		this.order = order;
		this.result = result;
	}

	@Override
	public void prepare() {
		generator.notifyBegin();
	}

	@Override
	public void doWork() {
		generator.computeTickets(order, result);
	}

	@Override
	public void complete() {
		generator.notifyFinish(result);
	}
}
