package CVS.A.quote2;

/**
 * Implemented by types identified by a symbol string.
 */
public interface Symbolic {
	/**
	 * @return the symbol
	 */
	public String getSymbol();
}
