/*
 * Holds one action's data: key, label, tooltip, icon names, shortcut, mnemonic, an optional parent
 * for nesting, and enabled, checked, fixed, visible and pinned flags. Every constructor ends in
 * the twelve-argument one, the only place all fields are set; the shorter forms pass a null
 * parent, null shortcut, mnemonic 0 and HIDE visibility. isShown depends solely on that
 * visibility, which no method changes after construction, while enabled, checked and title have
 * setters.
 */
package CVS.ComponentsV2.actions;

import javax.swing.KeyStroke;

public class ToolbarAction
{

	public ToolbarAction parent;

	private String title = null;

	public String key;

	public String label;

	public KeyStroke shortcut;

	public String smallIcon;

	public String largeIcon;

	public String tooltip;

	public char mnemonic;

	private boolean enabled;

	private boolean fixed;

	private boolean checked;

	public boolean visible = true;

	public boolean pinned = false;

	// the state of the action's visibility
	private ActionVisibility visibility = ActionVisibility.HIDE;

	public ToolbarAction(String key, String label, String tooltip, String smallIcon, String largeIcon)
	{
		this(null, key, label, tooltip, smallIcon, largeIcon, false, true);
	}

	public ToolbarAction(ToolbarAction parent, String key, String label, String tooltip, String smallIcon, String largeIcon, boolean fixed,
			boolean enabled)
	{
		this(parent, key, label, tooltip, smallIcon, largeIcon, null, (char)0, fixed, enabled);
	}

	/**
	 * Delegates without a title and then stores it through setTitle, since the ten-argument
	 * constructor it calls takes no title.
	 */
	public ToolbarAction(ToolbarAction parent, String title, String key, String label, String tooltip, String smallIcon, String largeIcon,
			boolean fixed, boolean enabled)
	{
		this(parent, key, label, tooltip, smallIcon, largeIcon, null, (char)0, fixed, enabled);
		setTitle(title);
	}

	public ToolbarAction(ToolbarAction parent, String key, String label, String tooltip, String smallIcon, String largeIcon,
			KeyStroke shortcut, char mnemonic, boolean fixed, boolean enabled)
	{
		this(parent, null, key, label, tooltip, smallIcon, largeIcon, shortcut, mnemonic, fixed, enabled, ActionVisibility.HIDE);
	}

	public ToolbarAction(ToolbarAction parent, String title, String key, String label, String tooltip, String smallIcon, String largeIcon,
			KeyStroke shortcut, char mnemonic, boolean fixed, boolean enabled, ActionVisibility visibility)
	{
		this.parent = parent;
		this.title = title;

		this.key = key;
		this.label = label;
		this.tooltip = tooltip;
		this.smallIcon = smallIcon;
		this.largeIcon = largeIcon;
		this.shortcut = shortcut;
		this.mnemonic = mnemonic;
		this.fixed = fixed;
		this.enabled = enabled;
		checked = false;

		this.visibility = visibility;
	}

	public ToolbarAction(String key, String label, char mnemonic)
	{
		this(null, "", key, label, "", "", null, mnemonic, false, true);
	}

	
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	
	public boolean isFixed()
	{
		return fixed;
	}

	public boolean isShown()
	{
		return visibility == ActionVisibility.SHOW;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}
}
