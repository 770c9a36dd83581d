/*
 * Receives an offset editor's new spin amount and price unit after a change.
 */
package CVS.rfq2;

public interface OffsetChangeListener {
	void onValueChanged(int spin, PriceUnit mode);
}
