/*
 * Maps the three handling instructions to FIX codes "1" to "3". fromCode uses an exact,
 * case-sensitive match and gives null for null or unknown codes.
 */
package CVS.fix.codes;

public enum HandlInst {
	HANDL_INST_PRIVATE("1"),
	HANDL_INST_PUBLIC("2"),
	HANDL_INST_MANUAL("3");

	private String code;

	HandlInst(String aCode) {
		code = aCode;
	}

	/**
	 * Creates HandlInst from Code. Unrecognized codes return null.
	 */
	public static HandlInst fromCode(String code) {
		for (HandlInst handlInst : values()) {
			if (handlInst.code.equals(code)) {
				return handlInst;
			}
		}
		return null;
	}

	public String getCode() {
		return code;
	}
}
