/*
 * Outcome of a replace request. Success carries the original and the replacement orders with no
 * message; failure carries the original and an error message.
 */
package CVS.q.c.r.b.cache;

public class OrderResult {
	private boolean success;
	
	private ManagedOrder order;
	private ManagedOrder replacement;
	private String message;
	
	public OrderResult(ManagedOrder order, ManagedOrder replacement) {
		success = true;
		
		this.order = order;
		this.replacement = replacement;
		this.message = null;
	}
	
	public OrderResult(ManagedOrder order, String message) {
		success = false;
		
		this.order = order;
		this.replacement = null;
		this.message = message;
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	public String getMessage() {
		return message;
	}
	
}
