package CVS.contingency2;

import CVS.contingency.ContingencyException;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;

/**
 * Callback to check when the operation has completed.
 * 
 */
class ReviewCallback implements OrderListener {
	
	/**
	 * The outcome with the replacement/contingents.
	 */
	private volatile ReviewOutcome2 outcome;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCanceled(String refId, AccountDescription account, MultiLegOrder multiLegOrder) {
		//
		// the order was submitted, the review is still needed
		//
		this.outcome = new ReviewOutcome2();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onExecuting(String refId, AccountDescription account, MultiLegOrder multiLegOrder) {
		//
		// the response of the replace has been received
		//
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onExecuted(String refId, AccountDescription account, MultiLegOrder multiLegOrder, OrderPlacedInfo contingency) {
		//
		// save the contingency info
		//
		this.outcome = new ReviewOutcome2(contingency);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onException(String refId, AccountDescription account, MultiLegOrder multiLegOrder, ContingencyException replacement) {
		//
		// save the failure
		//
		this.outcome = new ReviewOutcome2(replacement);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLifecycleEvent() {
		//
		// save the dismission
		//
		this.outcome = new ReviewOutcome2(true);
	}
	
	/**
	 * Await for the outcome of the operation.
	 * @return The outcome of the replace operation.
	 */
	public ReviewOutcome2 awaitOutcome() {
		//
		// wait for the operation to complete
		//
		while (this.outcome == null) {
			// Polls every 10 ms until a callback sets outcome. onCanceled also ends the wait
			// with a review-needed outcome. An interrupt ends the wait and may return null.
			try {
				Thread.sleep(10);
			} catch (Throwable ex) {
				break;
			}
		}
		
		//
		// return the outcome
		//
		return this.outcome;
	}
}
