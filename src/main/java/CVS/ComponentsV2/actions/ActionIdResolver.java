package CVS.ComponentsV2.actions;

/**
 * ActionManager returns the first match in the insertion order of its actions.
 */
public interface ActionIdResolver
{
	/**
	 * Finds the id of an action by its label.
	 * 
	 * @param label
	 *            The label of the action.
	 * @return The ID of the action or null if it doesn't exist.
	 */
	public String findIdByLabel(String label);
}
