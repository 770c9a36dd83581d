/*
 * Pairs a FirmProviderKey with its OrderRef; both are stored as given, nulls included.
 */
package CVS.r.order;

public class KeyDetailsPair {
	
	private FirmProviderKey key;
	private OrderRef details;
	
	public KeyDetailsPair(FirmProviderKey key_, OrderRef details_) {
		key = key_;
		details = details_;
	}

	public FirmProviderKey getKey() {
		return key;
	}

	public OrderRef getDetails() {
		return details;
	}

}
