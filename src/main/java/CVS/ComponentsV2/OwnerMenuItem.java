package CVS.ComponentsV2;

import java.util.Objects;

import javax.swing.JMenuItem;

/**
	Menu item of a tools bar that carries a key.
*/

public class OwnerMenuItem 	extends 	JMenuItem
{
	/**
	 * The key is stored as given, and may be null.
	 */
	String				key;
	final ToolsBar 		owner;
	
	public OwnerMenuItem(ToolsBar owner, String name, String key)
	{
		super(name);
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.key = key;
	}
	
	public String getKey()
	{return key;}
	
}
