/*
 * Background thread that calls its OrderPriceVerifier's verifyOrderPrices, then sleeps 100 ms,
 * repeating until it is marked finished.
 */
package CVS.orderentry2;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

class AccountStatusUpdater extends WorkerThread {
	final OrderPriceVerifier owner;

	public AccountStatusUpdater(OrderPriceVerifier owner) {
		super("AccountStatusUpdater");
		this.owner = Objects.<OrderPriceVerifier>requireNonNull(owner);
	}

	@Override
	public void markFinished() {
		super.markFinished();
	}

	@Override
	public void doWork() {
		try {
			// The catch sits outside the loop, so any throwable, including an InterruptedException
			// from sleep, is reported and ends doWork.
			while (!isFinished()) {
				owner.verifyOrderPrices();
				Thread.sleep(100L);
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ACC - call verify the orders price");
		}
	}

}
