/*
 * Converts the order model's CVS.order.TimeInForce to FIX TimeInForce codes, which toString
 * returns.
 */
package CVS.fix.codes;

/**
 * Valid values for the TimeInForce field
 */
public enum TimeInForce {

	GTDAY("0"), GTC("1"), AT_OPENING("2"), FAK("3"), FOK("4"), GTDATE("6");

	private String code;

	TimeInForce(String aCode) {
		code = aCode;
	}

	/**
	 * Maps one way only. AT_OPENING has no model counterpart here, so it is never returned, and
	 * null or unlisted values yield null.
	 */
	public static TimeInForce fromFixTimeInForce(CVS.order.TimeInForce aTimeInForce) {
		if (aTimeInForce == CVS.order.TimeInForce.DAY) {
			return GTDAY;
		} else if (aTimeInForce == CVS.order.TimeInForce.GTC) {
			return GTC;
		} else if (aTimeInForce == CVS.order.TimeInForce.GTD) {
			return GTDATE;
		} else if (aTimeInForce == CVS.order.TimeInForce.FAK) {
			return FAK;
		} else if (aTimeInForce == CVS.order.TimeInForce.FOK) {
			return FOK;
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return code;
	}

}
