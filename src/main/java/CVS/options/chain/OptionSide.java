package CVS.options.chain;

/**
 * The enum <code>OptionSide</code> names the two sides of an option: put and call.
 */
public enum OptionSide {
	/**
	 * Put is declared first, so by ordinal and natural order it comes before Call.
	 */
	Put,
	Call;
}
