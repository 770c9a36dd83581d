/*
 * Translates between FIX OrdType codes and the order model's CVS.order.OrderType values. fromCode
 * matches wire codes, fromFixType chooses the code for a model type, and toFixType chains fromCode
 * into the model mapping. The two directions are not exact inverses, because STOP_LIMIT collects
 * two model types and CROSS has no model counterpart.
 */
package CVS.fix.codes;

public enum OrderType {
	/**
	 * Standard numeric codes. CROSS ("8") exists only on the wire side of the mapping.
	 */
	MARKET("1"), LIMIT("2"), STOP("3"), STOP_LIMIT("4"), MOC("5"), CROSS("8"),

	MIT("J"),// Market if touched

	OB("a"), // On basis

	MOO("b"), // Market on Open

	/**
	 * Codes are case-sensitive, and several differ from another only by case: "J" is MIT but "j"
	 * is CAB, "K" is MKTLMT but "k" is EVEN, and "I" is FUNARI but "i" is OBOC.
	 */
	SOO("c"), SOC("d"), SCO("e"), SLCO("f"), SCOL("g"), OBOO("h"), OBOC("i"), CAB("j"), EVEN("k"), TAS("l"),
	MKTLMT("K"), FUNARI("I");

	/**
	 * Wire value matched by fromCode and returned by toString.
	 */
	private String code;

	private OrderType(String aCode) {
		code = aCode;
	}

	/**
	 * Creates OrderType from Code. Unrecognized codes return null.
	 */
	public static OrderType fromCode(String code) {
		// Exact match over all constants; null or unknown codes give null.
		for (OrderType orderType : values()) {
			if (orderType.code.equals(code)) {
				return orderType;
			}
		}
		return null;
	}

	/**
	 * Uses identity comparisons, so null or any model type not listed returns null.
	 */
	public static OrderType fromFixType(CVS.order.OrderType orderType) {
		if (orderType == CVS.order.OrderType.MKT) {
			return MARKET;
		} else if (orderType == CVS.order.OrderType.LIMIT) {
			return LIMIT;
		} else if (orderType == CVS.order.OrderType.STOP) {
			return STOP;
		} else if (orderType == CVS.order.OrderType.STL || orderType == CVS.order.OrderType.STWL) {
			return STOP_LIMIT;
		} else if (orderType == CVS.order.OrderType.MOC) {
			return OrderType.MOC;
		} else if (orderType == CVS.order.OrderType.MIT) {
			return OrderType.MIT;
		} else if (orderType == CVS.order.OrderType.OB) {
			return OrderType.OB;
		} else if (orderType == CVS.order.OrderType.MOO) {
			return OrderType.MOO;
		} else if (orderType == CVS.order.OrderType.SOO) {
			return OrderType.SOO;
		} else if (orderType == CVS.order.OrderType.SOC) {
			return OrderType.SOC;
		} else if (orderType == CVS.order.OrderType.SCO) {
			return OrderType.SCO;
		} else if (orderType == CVS.order.OrderType.SLCO) {
			return OrderType.SLCO;
		} else if (orderType == CVS.order.OrderType.SCOL) {
			return OrderType.SCOL;
		} else if (orderType == CVS.order.OrderType.OBOO) {
			return OrderType.OBOO;
		} else if (orderType == CVS.order.OrderType.OBOC) {
			return OrderType.OBOC;
		} else if (orderType == CVS.order.OrderType.CAB) {
			return OrderType.CAB;
		} else if (orderType == CVS.order.OrderType.EVEN) {
			return OrderType.EVEN;
		} else if (orderType == CVS.order.OrderType.TAS) {
			return OrderType.TAS;
		} else if (orderType == CVS.order.OrderType.MKTLMT) {
			return OrderType.MKTLMT;
		} else if (orderType == CVS.order.OrderType.FUNARI) {
			return OrderType.FUNARI;
		} else {
			return null;
		}
	}

	/**
	 * Example: "2" gives LIMIT through fromCode, then CVS.order.OrderType.LIMIT. An unknown code
	 * skips the chain and returns null.
	 */
	public static CVS.order.OrderType toFixType(String orderTypeID) {
		OrderType temp = fromCode(orderTypeID);
		if (temp != null) {
			if (temp == OrderType.MARKET) {
				return CVS.order.OrderType.MKT;
			} else if (temp == OrderType.MARKET) {
				return CVS.order.OrderType.MKT;
			} else if (temp == OrderType.LIMIT) {
				return CVS.order.OrderType.LIMIT;
			} else if (temp == OrderType.STOP) {
				return CVS.order.OrderType.STOP;
			} else if (temp == OrderType.STOP_LIMIT) {
				// Always gives STWL, so a model STL becomes STWL after fromFixType followed by
				// toFixType.
				return CVS.order.OrderType.STWL;
			} else if (temp == OrderType.MOC) {
				return CVS.order.OrderType.MOC;
			} else if (temp == OrderType.CROSS) {
				// CROSS returns null, the same result as an unknown code, so callers cannot tell
				// the two apart.
				return null;
			} else if (temp == OrderType.MIT) {
				return CVS.order.OrderType.MIT;
			} else if (temp == OrderType.OB) {
				return CVS.order.OrderType.OB;
			} else if (temp == OrderType.MOO) {
				return CVS.order.OrderType.MOO;
			} else if (temp == OrderType.SOO) {
				return CVS.order.OrderType.SOO;
			} else if (temp == OrderType.SOC) {
				return CVS.order.OrderType.SOC;
			} else if (temp == OrderType.SCO) {
				return CVS.order.OrderType.SCO;
			} else if (temp == OrderType.SLCO) {
				return CVS.order.OrderType.SLCO;
			} else if (temp == OrderType.SCOL) {
				return CVS.order.OrderType.SCOL;
			} else if (temp == OrderType.OBOO) {
				return CVS.order.OrderType.OBOO;
			} else if (temp == OrderType.OBOC) {
				return CVS.order.OrderType.OBOC;
			} else if (temp == OrderType.CAB) {
				return CVS.order.OrderType.CAB;
			} else if (temp == OrderType.EVEN) {
				return CVS.order.OrderType.EVEN;
			} else if (temp == OrderType.TAS) {
				return CVS.order.OrderType.TAS;
			} else if (temp == OrderType.MKTLMT) {
				return CVS.order.OrderType.MKTLMT;
			} else if (temp == OrderType.FUNARI) {
				return CVS.order.OrderType.FUNARI;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return code;
	}
}
