/*
 * Translates between FIX OrdStatus codes and the order model's CVS.order.OrderStatus values.
 * fromCode and toFixStatus handle incoming codes, and fromFixStatus picks the code to send for a
 * model status. The mapping is not one-to-one, so a round trip can change the code.
 */
package CVS.fix.codes;

public enum OrderStatus {
	STATUS_NEW("0", CVS.order.OrderStatus.NEW_ORDER),
	STATUS_PARTIALLY_FILLED("1", CVS.order.OrderStatus.PARTIALLY_FILLED),
	STATUS_FILLED("2", CVS.order.OrderStatus.FILLED),

	STATUS_DONE_FOR_THE_DAY("3", CVS.order.OrderStatus.DONE_FOR_DAY),
	STATUS_CANCELLED("4", CVS.order.OrderStatus.CANCELED),
	STATUS_REPLACED("5", CVS.order.OrderStatus.REPLACING),
	STATUS_PENDING_CANCEL("6", CVS.order.OrderStatus.PENDING_CANCEL),
	STATUS_REJECTED("8", CVS.order.OrderStatus.REJECTED),
	STATUS_SUSPENDED("9", CVS.order.OrderStatus.SUSPENDED),
	STATUS_PENDING_NEW("A", CVS.order.OrderStatus.PENDING_NEW),
	/**
	 * Shares PENDING_NEW with STATUS_PENDING_NEW, so "T" converts to PENDING_NEW, but PENDING_NEW
	 * always converts back to "A".
	 */
	STATUS_IN_TRANSIT("T", CVS.order.OrderStatus.PENDING_NEW),
	STATUS_EXPIRED("C", CVS.order.OrderStatus.EXPIRED),
	STATUS_PENDING_REPLACE("E", CVS.order.OrderStatus.PENDING_REPLACING),
	STATUS_UNPLACED("U", CVS.order.OrderStatus.UNPLACED);

	private String code;
	private CVS.order.OrderStatus fixValue;

	OrderStatus(String aCode, CVS.order.OrderStatus aFixValue) {
		code = aCode;
		fixValue = aFixValue;
	}

	public CVS.order.OrderStatus getFixValue() {
		return fixValue;
	}

	/**
	 * Creates OrderStatus from Code. Unrecognized codes return null.
	 */
	public static OrderStatus fromCode(String code) {
		for (OrderStatus status : allValues) {
			if (status.code.equals(code)) {
				return status;
			}
		}
		return null;
	}

	public static OrderStatus fromFixStatus(CVS.order.OrderStatus orderStatus) {
		// Fixes the result for the shared PENDING_NEW value instead of relying on declaration
		// order in the loop below.
		if (orderStatus != null && orderStatus.equals(CVS.order.OrderStatus.PENDING_NEW)) {
			return OrderStatus.STATUS_PENDING_NEW;
		}
		// Null input matches no fixValue and returns null.
		for (OrderStatus status : allValues) {
			if (status.fixValue.equals(orderStatus)) {
				return status;
			}
		}
		return null;
	}

	/**
	 * Example: "E" gives PENDING_REPLACING, while null or an unknown code gives null.
	 */
	public static CVS.order.OrderStatus toFixStatus(String status) {
		OrderStatus s = fromCode(status);
		return ((fromCode(status) != null) ? s.getFixValue() : null);
	}

	@Override
	public String toString() {
		return code;
	}

	/**
	 * Cached copy of the constants used by both lookups, since values() returns a new array on
	 * each call.
	 */
	public static OrderStatus allValues[] = values();

}
