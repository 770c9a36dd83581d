/*
 * Wraps an order type key for the combo boxes, showing its localized label and comparing equal to
 * any option whose key matches ignoring case.
 */
package CVS.order.entry;

import CVS.i18n.Messages;

import java.util.Objects;

/**
 * Used to hold order type representation for dropdown
 */
class OrderTypeOption {
	private String typeKey;

	public OrderTypeOption(OrderEntryPanel obj, String type) {
		Objects.requireNonNull(obj);
		this.typeKey = type;
	}

	@Override
	public String toString() {
		return Messages.getMessage("OrderEntry", typeKey);
	}

	public String getTypeKey() {
		return typeKey;
	}

	/**
	 * Case-insensitive key equality lets setSelectedItem find the list's entry from a newly built
	 * option.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof OrderTypeOption))
			return false;
		if (typeKey.equalsIgnoreCase(((OrderTypeOption)obj).getTypeKey()))
			return true;
		return false;
	}

}
