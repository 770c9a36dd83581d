/*
 * Maps single-security, individual-leg and multileg security kinds to FIX codes "1" to "3".
 */
package CVS.fix.codes;

public enum SecurityType {
	SINGLE_SECURITY("1"), INDIVIDUAL_LEG_OF_A_MULTILEG("2"), MULTI_LEG_SECURITY(
			"3");

	private String code;

	SecurityType(String aCode) {
		code = aCode;
	}

	/**
	 * Creates SecurityType from Code. Unrecognized codes return null.
	 */
	public static SecurityType fromCode(String code) {
		// Exact match; null or unknown codes give null.
		for (SecurityType securityType : values()) {
			if (securityType.code.equals(code)) {
				return securityType;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return code;
	}

}
