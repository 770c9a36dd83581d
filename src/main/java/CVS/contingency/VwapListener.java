/*
 * Callback pair for the start and the end of slice generation.
 */
package CVS.contingency;

//---------------------------------------------------
// Class : VwapListener
//---------------------------------------------------

public interface VwapListener {
	public void onBegin();
	public void onFinish(VwapResult result);
}
