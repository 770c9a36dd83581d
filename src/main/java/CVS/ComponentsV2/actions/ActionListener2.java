/*
 * Receives per-action notifications of checked, icon and enabled-state changes.
 */
package CVS.ComponentsV2.actions;

public interface ActionListener2
{
	void onCheckedChanged(String id, boolean enabled);

	void onIconsChanged(String id);

	void onEnabledChanged(String id, boolean visible);
}
