/*
 * Renames a quote board page from pageTitle to newTitle through the quote board UndoManager when
 * executed. All three strings must be non-null; release nulls them, which turns execute into a
 * no-op.
 */
package CVS.quoteboard.undo;

import CVS.workspace.Undoable;

public class RenamePageAction implements Undoable
{
	private String contentPaneId;
	private String pageTitle;
	private String newTitle;

	public RenamePageAction(String contentPaneId,String pageTitle,String newTitle)
	{
		this.contentPaneId = contentPaneId;
		this.pageTitle = pageTitle;
		this.newTitle = newTitle;
	}

	@Override
	public void release()
	{
		contentPaneId = null;
		pageTitle = null;
		newTitle = null;
	}

	@Override
	public void execute()
	{
		// The old title is needed to find the page and the new one to apply.
		if(contentPaneId != null && pageTitle != null && newTitle != null)
		{
			UndoManager.getInstance().renamePage(contentPaneId,pageTitle,newTitle);
		}
	}

	@Override
	public String toString()
	{
		return "Quote Board Rename Page - contentPaneId="+contentPaneId+", pageTitle="+ pageTitle+", newTitle="+newTitle;
	}
}
