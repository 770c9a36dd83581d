package CVS.blotter;

/**
 * The preference chosen in the blotter table's popup menu, told to its event handlers.
 */
public class PreferenceEvent
{
	private final String action;

	public PreferenceEvent(String action)
	{
		this.action = action;
	}

	/**
	 * The action command of the chosen menu item, such as "Copy to clipboard".
	 */
	public String getAction()
	{
		return action;
	}
}
