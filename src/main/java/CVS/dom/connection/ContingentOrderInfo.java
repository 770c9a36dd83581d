package CVS.dom.connection;

import CVS.orderentry2.AccountDescription;

/**
 * Class of contingent order.
 */
public class ContingentOrderInfo extends AccountDescription {
	
	/**
	 * Sequence number shown when the order is not control broker.
	 */
	private int sequence;
	
	/**
	 * If linked to another order.
	 */
	private boolean linked;
	
	/**
	 * If the order is control broker or not.
	 */
	private boolean controlBroker;

	/**
	 * Parent order of the contingency.
	 */
	private AccountDescription parentOrder;
	
	/**
	 * Getter of parentOrder.
	 * @return parent order
	 */
	public AccountDescription getParentOrder() {
		return parentOrder;
	}

	@Override
	public String getDisplayName() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.getDisplayName());
		buf.append(" (");
		// Control-broker orders show "CB" in the parentheses and others show the sequence number,
		// e.g. "Name (3)".
		buf.append(getControlBroker() ? "CB" : sequence);
		buf.append(")");

		return buf.toString();
	}

	/**
	 * Setter of linked.
	 * @param linked boolean vlaue of 'linked'.
	 */
	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	/**
	 * Getter of linked.
	 * @return 'linked'
	 */
	public boolean getLinked() {
		return linked;
	}

	/**
	 * Setter of controlBroker, if 'controlBroker' is true, linked is also marked as true.
	 * @param controlBroker boolean value of 'controlBroker'.
	 */
	public void setControlBroker(boolean controlBroker) {
		this.controlBroker = controlBroker;
		// Setting true also forces linked to true, but setting false leaves linked unchanged, so
		// clearing control broker does not unlink the order.
		if (controlBroker) {
			setLinked(true);
		}
	}

	/**
	 * Getter of controlBroker.
	 * @return value of controlBroker.
	 */
	public boolean getControlBroker() {
		return controlBroker;
	}
	
}
