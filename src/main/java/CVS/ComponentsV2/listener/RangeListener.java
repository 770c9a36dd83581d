/*
 * Begin, end and move callbacks that carry a range's low and high values.
 */
package CVS.ComponentsV2.listener;

public interface RangeListener {
	public void onBegin();

	public void onEnd();

	public void onMove(int lowValue, int highValue);
}
