package CVS.fix.codes;

public enum OrderType {
	/**
	 * Codes are case-sensitive: "K" is MKTLMT but "k" is EVEN, and "J" is MIT but "j" is CAB.
	 */
	MARKET("1"), LIMIT("2"), STOP("3"), STOP_LIMIT("4"), MOC("5"), CROSS("8"),

	MIT("J"),// Market if touched

	OB("a"), // On basis

	MOO("b"), // Market on Open

	SOO("c"), SOC("d"), SCO("e"), SLCO("f"), SCOL("g"), OBOO("h"), OBOC("i"), CAB("j"), EVEN("k"), TAS("l"),
	MKTLMT("K"), FUNARI("I");

	private String code;

	private OrderType(String aCode) {
		code = aCode;
	}

	/**
	 * Creates OrderType from Code. Unrecognized codes return null.
	 */
	public static OrderType fromCode(String code) {
		// values() returns a fresh copy on each call. A null or unlisted code returns null.
		for (OrderType orderType : values()) {
			if (orderType.code.equals(code)) {
				return orderType;
			}
		}
		return null;
	}

	/**
	 * Both STL and STWL map to STOP_LIMIT, while toFixType turns STOP_LIMIT back into STWL only,
	 * so STL does not survive a round trip. CROSS is never returned. Null or unlisted values give
	 * null.
	 */
	public static OrderType fromFixType(CVS.core.order.OrderType orderType) {
		if (orderType == CVS.core.order.OrderType.MKT) {
			return MARKET;
		} else if (orderType == CVS.core.order.OrderType.LIMIT) {
			return LIMIT;
		} else if (orderType == CVS.core.order.OrderType.STOP) {
			return STOP;
		} else if (orderType == CVS.core.order.OrderType.STL || orderType == CVS.core.order.OrderType.STWL) {
			return STOP_LIMIT;
		} else if (orderType == CVS.core.order.OrderType.MOC) {
			return OrderType.MOC;
		} else if (orderType == CVS.core.order.OrderType.MIT) {
			return OrderType.MIT;
		} else if (orderType == CVS.core.order.OrderType.OB) {
			return OrderType.OB;
		} else if (orderType == CVS.core.order.OrderType.MOO) {
			return OrderType.MOO;
		} else if (orderType == CVS.core.order.OrderType.SOO) {
			return OrderType.SOO;
		} else if (orderType == CVS.core.order.OrderType.SOC) {
			return OrderType.SOC;
		} else if (orderType == CVS.core.order.OrderType.SCO) {
			return OrderType.SCO;
		} else if (orderType == CVS.core.order.OrderType.SLCO) {
			return OrderType.SLCO;
		} else if (orderType == CVS.core.order.OrderType.SCOL) {
			return OrderType.SCOL;
		} else if (orderType == CVS.core.order.OrderType.OBOO) {
			return OrderType.OBOO;
		} else if (orderType == CVS.core.order.OrderType.OBOC) {
			return OrderType.OBOC;
		} else if (orderType == CVS.core.order.OrderType.CAB) {
			return OrderType.CAB;
		} else if (orderType == CVS.core.order.OrderType.EVEN) {
			return OrderType.EVEN;
		} else if (orderType == CVS.core.order.OrderType.TAS) {
			return OrderType.TAS;
		} else if (orderType == CVS.core.order.OrderType.MKTLMT) {
			return OrderType.MKTLMT;
		} else if (orderType == CVS.core.order.OrderType.FUNARI) {
			return OrderType.FUNARI;
		} else {
			return null;
		}
	}

	/**
	 * Null or unrecognized codes give null.
	 */
	public static CVS.core.order.OrderType toFixType(String orderTypeID) {
		OrderType temp = fromCode(orderTypeID);
		if (temp != null) {
			if (temp == OrderType.MARKET) {
				return CVS.core.order.OrderType.MKT;
			} else if (temp == OrderType.MARKET) {
				return CVS.core.order.OrderType.MKT;
			} else if (temp == OrderType.LIMIT) {
				return CVS.core.order.OrderType.LIMIT;
			} else if (temp == OrderType.STOP) {
				return CVS.core.order.OrderType.STOP;
			} else if (temp == OrderType.STOP_LIMIT) {
				return CVS.core.order.OrderType.STWL;
			} else if (temp == OrderType.MOC) {
				return CVS.core.order.OrderType.MOC;
			} else if (temp == OrderType.CROSS) {
				return null;
			} else if (temp == OrderType.MIT) {
				return CVS.core.order.OrderType.MIT;
			} else if (temp == OrderType.OB) {
				return CVS.core.order.OrderType.OB;
			} else if (temp == OrderType.MOO) {
				return CVS.core.order.OrderType.MOO;
			} else if (temp == OrderType.SOO) {
				return CVS.core.order.OrderType.SOO;
			} else if (temp == OrderType.SOC) {
				return CVS.core.order.OrderType.SOC;
			} else if (temp == OrderType.SCO) {
				return CVS.core.order.OrderType.SCO;
			} else if (temp == OrderType.SLCO) {
				return CVS.core.order.OrderType.SLCO;
			} else if (temp == OrderType.SCOL) {
				return CVS.core.order.OrderType.SCOL;
			} else if (temp == OrderType.OBOO) {
				return CVS.core.order.OrderType.OBOO;
			} else if (temp == OrderType.OBOC) {
				return CVS.core.order.OrderType.OBOC;
			} else if (temp == OrderType.CAB) {
				return CVS.core.order.OrderType.CAB;
			} else if (temp == OrderType.EVEN) {
				return CVS.core.order.OrderType.EVEN;
			} else if (temp == OrderType.TAS) {
				return CVS.core.order.OrderType.TAS;
			} else if (temp == OrderType.MKTLMT) {
				return CVS.core.order.OrderType.MKTLMT;
			} else if (temp == OrderType.FUNARI) {
				return CVS.core.order.OrderType.FUNARI;
			}
		}
		return null;
	}

	/**
	 * Returns the wire code, e.g. "2" for LIMIT, so string concatenation and logging show the
	 * code, not the constant name.
	 */
	@Override
	public String toString() {
		return code;
	}
}
