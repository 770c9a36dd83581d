package CVS.order.entry.widgets;

/**
 * May return NaN when no reference exists. ContingencyEditor then leaves its value empty.
 */
public interface ValueSource {

	/**
	 * Retrieve the current reference value.
	 * 
	 * @return Current reference value.
	 */
	double value();

}
