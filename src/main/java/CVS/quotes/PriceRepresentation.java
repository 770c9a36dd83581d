/*
 * Three price display modes, mapped to and from their ordinal ints.
 */
package CVS.quotes;

/**
 * price representation modes
 */
public enum PriceRepresentation {
	LEGACY,
	DECIMAL,
	FRACTIONAL;


	public static int toInt(PriceRepresentation source) {
		return source == null ? -1 : source.ordinal();
	}

	/**
	 * Any other int, including the -1 that toInt gives for null, yields null.
	 */
	public static PriceRepresentation fromInt(int ordinal){
		if (ordinal == LEGACY.ordinal()) {
			return LEGACY;
		}else if (ordinal == DECIMAL.ordinal()) {
			return DECIMAL;
		}else if (ordinal == FRACTIONAL.ordinal()) {
			return FRACTIONAL;
		}
		return null;
	}
}
