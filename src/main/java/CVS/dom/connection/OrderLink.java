package CVS.dom.connection;

import CVS.orderentry2.AccountDescription;

/**
 * OrderLink links two account names to an order.
 */

public class OrderLink {
	
	/**
	 * From account entry.
	 */
	private String from;
	
	
	private String to;
	
	private AccountDescription linkedOrder;
	
	/**
	 * Constructor of OrderLink
	 * @param from_ The From account name.
	 * @param to_ The account name in direction
	 * @param linked_ The target order.
	 */
	public OrderLink(final String from_, final String to_, final AccountDescription linked_) {
		// No argument is checked, so any of them may be null.
		this.from = from_;
		this.to = to_;
		this.linkedOrder = linked_;
		
	}
	/**
	 * Getter of from name.
	 * @return source account name
	 */
	public String getFrom(){
		return from;		
	}
	
	/** Getter of account name in direction.
	 * @return the target account name
	 */
	public String getTo(){
		return to;		
	}
	/**
	 * Getter of linked order.
	 * @return the target order.
	 */
	public AccountDescription getLinkedOrder() {
        return linkedOrder;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("LINK[");
        // Null account names print as "null".
        buf.append(from);
        buf.append(", ");
        buf.append(to);
        buf.append(", ");
        // Requires a non-null linked order; a null one throws NullPointerException here.
        buf.append(linkedOrder.getId());
        buf.append("]");

        return buf.toString();
    }
}
