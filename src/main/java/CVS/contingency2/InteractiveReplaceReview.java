package CVS.contingency2;

import CVS.AppVersion;
import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Component;

/**
 * Class to review an interactive replace operation.
 * 
 */
class InteractiveReplaceReview extends LifecycleObject {

	/**
	 * State of the contingent order operation.
	 */
	private InteractiveReplaceOperation context;

	/**
	 * Underlying review dialog.
	 */
	private ReplaceOrderReview review;

	/**
	 * Outcome of the review.
	 */
	private volatile ReviewOutcome outcome;

	/**
	 * Default contructor with the state of the contingent order operation.
	 * @param context State of the contingent order operation.
	 */
	public InteractiveReplaceReview(InteractiveReplaceOperation context) {
		super();

		//
		// parameters
		//
		this.context = context;
		
		//
		// start off with the no-do action
		//
		this.outcome = ReviewOutcome.DO_NOTHING;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release() {
		//
		// sanity check
		//
		if (isReleased2())
			return;

		//
		// stop the review if there is any
		//
		if (this.review != null) {
			// A review still held here is disposed before the context is cleared.
			this.review.dispose();
			this.review = null;
		}

		//
		// clear the context
		//
		this.context = null;

		super.release();
	}

	/**
	 * Get the outcome of the review.
	 * @return Outcome of the interactive review.
	 */
	public ReviewOutcome getOutcome() {
		// outcome is volatile because showReview writes it on the event thread while
		// getReviewedOutcome reads it on the calling thread.
		return this.outcome;
	}

	/**
	 * Show a review for the operation and wait for the outcome.
	 * @return The outcome of the of the review.
	 */
	public ReviewOutcome getReviewedOutcome() {
		//
		// wrap in a try-catch
		//
		try {
			//
			// check the application version
			//
			if (!AppVersion.isConsoleOrServlet()) {
				//
				// show the review dialog in the UI thread
				// note that the dialog will set the outcome
				// when it is closed
				showReview();
			}
		} catch (Throwable t) {
			//
			// log error message
			//
			ErrorReporter.report(t, getClass(), "CONT - interactive replace order operation review");
		}

		//
		// return the oucome of the review
		//
		return getOutcome();
	}

	/**
	 * Show a dialog for the contingency operation.
	 */
	final void showReview() {
		//
		// check if the call is on the event thread
		//
		if (!ThreadSupport.isOnEventThread()) {
			//
			// wait until the active window is determined
			//
			Component container = CVSApplication.getInstance().getActiveWindow2();
			// Polls every 10 ms until an active window exists or this object is released. An
			// interrupt ends the wait early and the review is still shown. invokeAndWait then runs
			// showReview again on the event thread and blocks the caller until it returns.
			while (container == null && !isReleased2()) {
				try {
					Thread.sleep(10);
					
					//
					// get the active window
					//
					container = CVSApplication.getInstance().getActiveWindow2();
					
				} catch (Throwable t) {
					break;
				}
			}

			//
			// show the review from the event thread
			//
			ThreadSupport.invokeAndWait(new ShowReviewTask(this));
			
			//
			// sent task to show the review
			//
			return;
		}

		//
		// sanity check
		//
		InteractiveReplaceOperation operation = this.context;
		// Only an operation still in REVIEWING is shown. Otherwise the outcome keeps its earlier
		// value, DO_NOTHING unless set before.
		if (operation == null || operation.getState() != ContingentOrderState.REVIEWING)
			return;

		//
		// wrap in a try-catch
		//
		try {
			//
			// determine the container
			//
			Component container = CVSApplication.getInstance().getActiveWindow2();
			// Falls back to the workspaces frame when no window is active, for example when the
			// poll was cut short.
			if (container == null)
				container = CVSApplication.getInstance().getWorkspacesFrame();

			//
			// create the review dialog
			//
			this.review = new ReplaceOrderReview(operation);
			// The outcome is read right after this call returns, so the review is expected to be
			// closed by then.
			this.review.showPopupOnTop(container, true);
			
			//
			// save the state
			//
			this.outcome = this.review.getOutcome();
			
			//
			// remove the review
			//
			this.review.dispose();
			this.review = null;
		} catch (Throwable t) {
			//
			// log error message
			//
			ErrorReporter.report(t, getClass(), "CONT - show the ineractive replace order review");
			
			//
			// remove the review
			//
			if (this.review != null) {
				// On failure the review is still disposed, and the outcome keeps its previous
				// value.
				this.review.dispose();
				this.review = null;
			}
		}
	}
	
	/**
	 * Hide the review.
	 */
	public void hideReview() {
		ReplaceOrderReview review = this.review;
		if (review != null) {
			// hide5 only requests the close, so the outcome is whatever the popup holds,
			// DO_NOTHING unless a command set it.
			review.hide5();
		}
	}

	/**
	 * Update the size of the review if it exists.
	 */
	public void refreshReview() {
		ReplaceOrderReview review = this.review;
		if (review != null) {
			review.updateSizes();
		}
	}
}
