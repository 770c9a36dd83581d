package CVS.dom.connection;

import CVS.orderentry2.AccountDescription;
import CVS.order.FeedSource;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.order.text.codec.BuySellCodec;

/**
 * A key to identify an order: order ID, session type and suffix.
 */

public class OrderKey extends CVSOrder {
	
	/**
	 * The prefix, could be null.
	 */
	private String prefix;
	
	/**
	 * The suffix, could be null.
	 */
	private String suffix;
	
	/**
	 * The access session.
	 */
	private AccountSettings session;
	/**
	 * The cached key.
	 */
	private String cachedKey;
	
	/**
	 * Constructor of OrderKey.
	 * @param rhs SessionSpecification instance. {@link AccountSettings}
	 */
	public OrderKey(final AccountSettings rhs) {
		// Clears the account reference and account inherited from CVSOrder.
		super();
		session = rhs;
		setAccountRef((AccountDescription) null);
		setAccount((MessageView) null);
	}

	/**
	 * Setter of suffix.
	 * @param suffix_ The suffix.
	 */
	public void setSuffix(final String suffix_) {
		suffix = suffix_;
	}
	
	/**
	 * Getter of suffix
	 * @return the suffix.
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * Setter of prefix.
	 * @param prefix_ the prefix string.
	 */
	public void setPrefix(String prefix_) {
		prefix = prefix_;
	}
	
	/**
	 * Getter of prefix. 
	 * @return the prefix.
	 */
	public String getPrefix() {
		return prefix;
	}

    /**
     * Get session spec.
     * 
     * @return Session
     */
    public AccountSettings getSession() {
        return this.session;
    }
    
    /**
     * Builds the key once and caches it.
     * @return the key in String format.
     */
    @Override
    public String getKey() {
    	
    	// The key is built on the first call and never rebuilt, so later changes to the suffix,
    	// order id or session do not change it. The prefix is never part of the key.
    	if (cachedKey == null) {
    		
    		FeedSource src = null;
    		if (session != null) {
    			src = session.getMode();
    		}
    		
    		StringBuffer sb = new StringBuffer();
    		sb.append(getThisOrderId());
    		sb.append("_");
    		// For example, id 42, no session and suffix "A" give "42_null_A".
    		sb.append(src == null ? "null" : BuySellCodec.toLabel(src));
    		sb.append("_");
    		sb.append(suffix == null ? "null" : suffix);
    		cachedKey = sb.toString();
    	}
        
       return cachedKey;
    }    

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Uses getKey, which builds the key if needed, so hash and equality are the same before
		// and after the first call.
		result = prime * result + getKey().hashCode();
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Exact class check, so an OrderKey never equals a SimpleOrderKey.
		if (getClass() != obj.getClass()) {
			return false;
		}
		OrderKey other = (OrderKey) obj;
		if (cachedKey == null) {
			if (other.cachedKey != null) {
				return false;
			}
		} else if (!cachedKey.equals(other.cachedKey)) {
			return false;
		}
		return true;
	}   

}
