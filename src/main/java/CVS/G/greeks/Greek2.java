package CVS.G.greeks;

/**
 * Kinds of greek series
 * <br>
 */
public enum Greek2 {
	/**
	 * Keys for findSeries. This class records only VOLATILITY and VOLATILITYCUSTOM.
	 */
	VOLATILITY, DELTA, GAMMA, VEGA, THETA, RHO, FAIRVALUE, VOLATILITYCUSTOM, FAIRVALUECUSTOM, VARIATION;
}
