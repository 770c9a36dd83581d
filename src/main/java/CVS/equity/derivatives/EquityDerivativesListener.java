/*
 * Slice-click callbacks that ContractSummaryPanel sends, one per mouse button.
 */
package CVS.equity.derivatives;

public interface EquityDerivativesListener {

	public void selectItem(String name);

	public void onRightClick2();

	public void onMiddleClick();
}
