/*
 * Restores a page to the settings captured when the action was built: execute loads the
 * QuoteBoardPageState snapshot and release deletes its saved file.
 */
package CVS.quoteboard.undo;

import CVS.workspace.Undoable;

public class StatefulPageAction implements Undoable
{
	private QuoteBoardPageState state;
	public StatefulPageAction(String frameId,String pageTitle)
	{
		if(frameId != null && pageTitle != null)
		{
			state = new QuoteBoardPageState(frameId,pageTitle);
		}
	}

	@Override
	public void release()
	{
		state.discard();
	}

	@Override
	public void execute()
	{
		state.restoreState();
	}
	@Override
	public String toString()
	{
		return state.toString();
	}
}
