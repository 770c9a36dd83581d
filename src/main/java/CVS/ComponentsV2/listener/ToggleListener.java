/*
 * Callback that reports a tagged item's new selected state.
 */
package CVS.ComponentsV2.listener;

public interface ToggleListener {
	public void onToggle(String tag, boolean selected);
}
