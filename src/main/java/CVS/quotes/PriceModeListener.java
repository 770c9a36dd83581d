/*
 * Callback told of a price mode change and whether it is decimal.
 */
package CVS.quotes;

public interface PriceModeListener {

	void modeChanged(boolean decimal);

}
