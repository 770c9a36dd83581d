package CVS.contingency2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runnable task to update the sizes of a dialog.
 * 
 */
class RefreshTask extends RunnableTask {

	/**
	 * Replace order review owning the task.
	 */
	final ReplaceOrderReview owner;

	/**
	 * Default constructor.
	 * @param review Owning review.
	 */
	RefreshTask(ReplaceOrderReview review) {
		super();

		//
		// parameters
		//
		Objects.requireNonNull(review);
		// execute calls updateSizes, which does nothing once the review has been disposed.
		this.owner = review;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void execute() {
		this.owner.updateSizes();
	}
}
