package CVS.contingency2;

import CVS.contingency.ContingencyException;
import CVS.q.u.orderresults.OrderPlacedInfo;

/**
 * Outcome of the review including a replacement for, if any.
 * 
 */
public class ReviewOutcome2 {

	/**
	 * Contingency add during the review.
	 */
	private OrderPlacedInfo contingency;

	/**
	 * Description of the exception to be mapped to an error.
	 */
	private ContingencyException replacement;

	/**
	 * Flag indicating if the review was dismissed.
	 */
	private boolean dismissed;

	/**
	 * Flag indicating if the review has not yet been completed.
	 */
	private boolean reviewNeeded;

	/**
	 * Default constructor.
	 */
	ReviewOutcome2() {
		//
		// review needed
		//
		this.reviewNeeded = true;
		
		//
		// not dismissed
		//
		this.dismissed = false;
		
		//
		// no contingency nor exception
		//
		this.contingency = null;
		// Submitted but not settled: reviewNeeded is true, and nothing else is set.
		this.replacement = null;
	}

	/**
	 * Constructor with a contingency.
	 * @param contingency Contingency added during the review.
	 */
	ReviewOutcome2(OrderPlacedInfo contingency) {
		//
		// not review needed
		//
		this.reviewNeeded = false;
		
		//
		// not dismissed
		//
		this.dismissed = false;

		//
		// the contingency was added
		//
		this.contingency = contingency;
		
		//
		// no replacement
		//
		this.replacement = null;
	}

	/**
	 * Constructor with a replacement exception.
	 * @param replacement Exception to be translated into an error.
	 */
	ReviewOutcome2(ContingencyException replacement) {
		//
		// not review needed
		//
		this.reviewNeeded = false;
		
		//
		// not dismissed
		//
		this.dismissed = false;

		//
		// no contingency
		//
		this.contingency = null;
		
		//
		// the replacement description
		//
		this.replacement = replacement;
	}

	/**
	 * Constructor with the dismissal state.
	 * @param dismissed Flag indicating if the review was dismissed.
	 */
	ReviewOutcome2(boolean dismissed) {
		//
		// dismissed state
		//
		this.dismissed = dismissed;
		
		//
		// review needed when no dismissal was done
		//
		this.reviewNeeded = !dismissed;
		
		//
		// no contingency nor exception
		//
		this.contingency = null;
		// dismissed and reviewNeeded are always opposite here. onDismissed passes true.
		this.replacement = null;
	}

	/**
	 * @return The new contingency add during the review.
	 */
	public OrderPlacedInfo getContingency() {
		// Set only by the OrderPlacedInfo constructor, and null in every other outcome.
		return this.contingency;
	}

	/**
	 * @return The replacement exception.
	 */
	public ContingencyException getReplacement() {
		// Set only by the ContingencyException constructor, which onOrderFailed uses.
		return this.replacement;
	}

	/**
	 * @return The flag indicating if the review was dismissed.
	 */
	public boolean isDismissed() {
		// True only when built with true, as onDismissed does.
		return this.dismissed;
	}
}
