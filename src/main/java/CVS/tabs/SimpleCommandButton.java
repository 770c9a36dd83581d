package CVS.tabs;

/**
 * Button which can call back with an action value when clicked.
 */
public class SimpleCommandButton extends CommandButton
{
	/**
	 * Behaves like CommandButton, but has no tool tip.
	 */
	public SimpleCommandButton(String label, String action)
	{
		super(label, action, null);
	}
}
