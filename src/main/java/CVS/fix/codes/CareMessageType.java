package CVS.fix.codes;

/**
 * Identifies message type of CARE messages.
 */
public enum CareMessageType {
	MEMO("1"), CARE_ORDER_STATUS("2"), CARE_REJECT_REASON("3");

	private String code;

	CareMessageType(String aCode) {
		code = aCode;
	}

	@Override
	public String toString() {
		return code;
	}

	/**
	 * False for null, since this constant's code is the receiver of equals.
	 */
	public boolean matchesCode(String otherCode) {
		return code.equals(otherCode);
	}

	/**
	 * Creates CareMessageType from Code. Null or unrecognized codes return null.
	 */
	public static CareMessageType fromCode(String code) {
		// Returns before the scan; the loop alone would give the same null.
		if (code == null) {
			return null;
		}
		for (CareMessageType careMsgType : values()) {
			if (careMsgType.matchesCode(code)) {
				return careMsgType;
			}
		}
		return null;
	}
}
