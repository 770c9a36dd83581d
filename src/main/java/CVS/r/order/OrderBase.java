/*
 * Abstract base giving subclasses a string attribute map, an AccountSettings context and an int
 * bit set, with createHandler left to subclasses.
 */
package CVS.r.order;

public abstract class OrderBase {

	private AttributeMap attributes = new AttributeMap();
	private AccountSettings context;
	private int flags;
	
	public void setContext(final AccountSettings context_) {
		context = context_;
	}
	
	public AccountSettings getContext() {
		return context;
	}
	
    public void setAttribute(final AttributeKey key_, final String value_) {
    	attributes.setString(key_, value_);
    }
    
    public String getAttribute(final AttributeKey key_) {
    	return attributes.getString(key_);
    }

    /**
     * True only when every bit of flag_ is set. With flags 0b0111, hasFlag(0b0110) is true and
     * hasFlag(0b1000) is false; hasFlag(0) is always true.
     */
    public boolean hasFlag(final int flag_) {
		return (flags & flag_) == flag_;
	}
    
    public abstract MessageView createHandler();
}
