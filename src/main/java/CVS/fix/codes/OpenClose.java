package CVS.fix.codes;

public enum OpenClose {
	OPEN("O", CVS.order.OpenClose.OPEN), CLOSE("C", CVS.order.OpenClose.CLOSE);

	private String code;
	private CVS.order.OpenClose fixValue;

	OpenClose(String aCode, CVS.order.OpenClose aFixValue) {
		code = aCode;
		fixValue = aFixValue;
	}

	/**
	 * @return Returns the fixValue.
	 */
	public CVS.order.OpenClose getFixValue() {
		return fixValue;
	}

	/**
	 * Creates OpenClose from Code. Unrecognized codes return null.
	 */
	public static OpenClose fromCode(String code) {
		// Comparing on the constant's code lets a null argument fall through to null instead of
		// throwing.
		if (OPEN.code.equals(code)) {
			return OPEN;
		} else if (CLOSE.code.equals(code)) {
			return CLOSE;
		}

		return null;
	}

	/**
	 * Creates OpenClose from FIX value; anything other than OPEN maps to CLOSE.
	 */
	public static OpenClose fromFixValue(CVS.order.OpenClose fixValue) {
		// Unlike toFixValue, this never returns null: a null argument maps to CLOSE, so a null
		// does not survive a round trip.
		return ((fixValue == CVS.order.OpenClose.OPEN) ? OPEN
				: CLOSE);
	}

	/**
	 * Converts an OpenClose code to its FIX OpenClose value.
	 * 
	 * @param openCloseID
	 * @return FIX OpenClose value, or null for an unrecognized code
	 */
	public static CVS.order.OpenClose toFixValue(String openCloseID) {
		OpenClose temp = fromCode(openCloseID);
		if (temp == null) {
			return null;
		}

		return temp.getFixValue();
	}

	@Override
	public String toString() {
		return code;
	}
}
