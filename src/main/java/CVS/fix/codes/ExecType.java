/*
 * Maps each execution-report ExecType to its one-character FIX wire code. fromCode handles
 * incoming codes and toString gives the outgoing one. Lookup scans a cached array of the constants
 * and compares codes exactly.
 */
package CVS.fix.codes;

/**
 * Types of messages to be checked in FIX ExecutionReports (35=8).
 */
public enum ExecType {
	EXEC_TYPE_NEW("0"),
	EXEC_TYPE_PARTIALLY_FILLED("1"),
	EXEC_TYPE_FILLED("2"),
	EXEC_TYPE_DONE_FOR_DAY("3"),
	EXEC_TYPE_CANCELLED("4"),
	EXEC_TYPE_REPLACED("5"),
	EXEC_TYPE_PENDING_CANCEL("6"),
	EXEC_TYPE_STOPPED("7"),
	EXEC_TYPE_REJECTED("8"),
	EXEC_TYPE_SUSPENDED("9"),
	EXEC_TYPE_EXPIRED("C"),
	EXEC_TYPE_RESTATED("D"),
	EXEC_TYPE_PENDING_REPLACE("E"),
	EXEC_TYPE_TRADE("F"),
	EXEC_TYPE_ORDER_STATUS("I"), // response to OrderStatusRequest
	EXEC_TYPE_TRADE_CANCEL("H"),
	EXEC_TYPE_TRADE_CORRECT("G"),
	EXEC_TYPE_PENDING_NEW("A");

	private String code;

	ExecType(String aCode) {
		code = aCode;
	}

	/**
	 * Creates ExecType from Code. Unrecognized codes return null.
	 */
	public static ExecType fromCode(String code) {
		// Null or unknown input falls through to null, because equals never matches null. Codes
		// are case-sensitive.
		for (ExecType execType : allValues) {
			if (execType.code.equals(code)) {
				return execType;
			}
		}

		return null;
	}

	@Override
	public String toString() {
		return code;
	}

	public boolean matchesCode(String otherCode) {
		if (code.equals(otherCode)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cached once at class initialization, after the constants exist, because values() returns a
	 * new copy on every call.
	 */
	public static ExecType[] allValues = values();
}
