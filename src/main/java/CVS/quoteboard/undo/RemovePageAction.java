/*
 * Holds a frame id and page title and, on execute, hands them to the quote board UndoManager's
 * removePage; release nulls both, so later executes do nothing.
 */
package CVS.quoteboard.undo;

import CVS.workspace.Undoable;

public class RemovePageAction  implements Undoable
{
	private String contentPaneId;
	private String pageTitle;

	public RemovePageAction(String contentPaneId,String pageTitle)
	{
		this.contentPaneId = contentPaneId;
		this.pageTitle = pageTitle;
	}

	@Override
	public void release()
	{
		contentPaneId = null;
		pageTitle = null;
	}

	@Override
	public void execute()
	{
		if(contentPaneId != null && pageTitle != null)
		{
			UndoManager.getInstance().removePage(contentPaneId,pageTitle);
		}
	}

	@Override
	public String toString()
	{
		return "Quote Board Remove Page - contentPaneId=" + contentPaneId +", pageTitle=" + pageTitle;
	}
}
