/*
 * Resolves a name to an action manager; every lookup yields null.
 */
package CVS.ComponentsV2.actions;

public class ActionLookup
{

	public ActionManager findAction(String name)
	{
		return null;
	}
}
