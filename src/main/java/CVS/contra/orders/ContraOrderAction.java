package CVS.contra.orders;

/**
 * Defines the basic action
 */
public class ContraOrderAction {
	private ContraOrderRow order;

	/**
	 * Creates the action for the given row
	 *
	 * @param row the row defining the action
	 */
	 ContraOrderAction(ContraOrderActions actions, ContraOrderRow row) {
		// The base execute does nothing. Claim and decline subclasses override it and keep their
		// owner themselves.
		order = row;
	}

	/**
	 * Returns the row matching this action
	 */
	public ContraOrderRow getOrder() {
		return order;
	}

	/**
	 * This method gets called when the action needs to be
	 * executed; does nothing by default.
	 */
	public void execute() {
	}
}
