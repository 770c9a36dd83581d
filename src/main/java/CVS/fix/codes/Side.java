/*
 * Converts buy and sell in both directions between FIX codes "1" and "2" and the order model's
 * CVS.order.Side, through fromCode, fromFixSide and toFixSide.
 */
package CVS.fix.codes;

public enum Side {
	BUY("1"), SELL("2");

	private String code;

	Side(String aCode) {
		code = aCode;
	}

	public static Side fromCode(String code) {
		// Scans the cached allValues array; null or unknown codes give null.
		for (Side side : allValues) {
			if (side.code.equals(code)) {
				return side;
			}
		}
		return null;
	}

	public static Side fromFixSide(CVS.order.Side sideValue) {
		if (sideValue == CVS.order.Side.BUY) {
			return Side.BUY;
		} else if (sideValue == CVS.order.Side.SELL) {
			return Side.SELL;
		} else {
			return null;
		}
	}

	public static CVS.order.Side toFixSide(String sideID) {
		// Returns early for null; fromCode would also yield null here.
		if (sideID == null) {
			return null;
		}

		Side temp = fromCode(sideID);
		if (temp == Side.BUY) {
			return CVS.order.Side.BUY;
		} else if (temp == Side.SELL) {
			return CVS.order.Side.SELL;
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return code;
	}

	public static Side[] allValues = values();
}
