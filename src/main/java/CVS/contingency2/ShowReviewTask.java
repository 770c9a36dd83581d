package CVS.contingency2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task to show a review dialog to the user.
 * 
 */
class ShowReviewTask extends RunnableTask {

	/**
	 * Review to be shown to the user.
	 */
	final InteractiveReplaceReview owner;

	/**
	 * Default constructor.
	 * @param review Review to be shown.
	 */
	ShowReviewTask(InteractiveReplaceReview review) {
		super();

		//
		// parameters
		//
		Objects.requireNonNull(review);
		// execute calls showReview on the event thread, where it takes the branch that builds the
		// popup instead of scheduling again.
		this.owner = review;
	}

	/**
	 * Show the review.
	 */
	@Override
	protected void execute() {
		//
		// show the review now that the active window is known
		//
		this.owner.showReview();
	}
}
