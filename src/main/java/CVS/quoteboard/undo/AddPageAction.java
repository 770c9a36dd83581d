/*
 * Recreates a quote board page as an undoable step. Execute adds a page with the stored title at
 * the stored index in the frame found by its id. When a snapshot was taken, it then loads the
 * saved page settings into that page. Release deletes the snapshot and clears the fields, so a
 * later execute does nothing.
 */
package CVS.quoteboard.undo;

import CVS.workspace.Undoable;

public class AddPageAction  implements Undoable
{
	private String frameId;
	private String pageTitle;
	private int pageIndex;
	private QuoteBoardPageState restoreFrom;

	/**
	 * With remove true no snapshot is taken, so execute only adds an empty page. A null frame id
	 * or title leaves every field at its default and the action inert.
	 */
	public AddPageAction(String frameId,String pageTitle, int pageIndex,boolean remove)
	{
		if(frameId != null && pageTitle != null)
		{
			this.frameId = frameId;
			this.pageTitle = pageTitle;
			this.pageIndex = pageIndex;

			if(!remove)
			{
				restoreFrom = new QuoteBoardPageState(frameId,pageTitle);
			}
		}
	}

	@Override
	public void release()
	{
		if(restoreFrom != null)
		{
			restoreFrom.discard();
			restoreFrom = null;
		}

		frameId = null;
		pageTitle = null;
		pageIndex = -1;
	}

	@Override
	public void execute()
	{
		if(frameId != null && pageTitle != null && pageIndex >= 0)
		{
			UndoManager.getInstance().addPage(frameId, pageTitle, pageIndex);
			if(restoreFrom != null)
			{
				restoreFrom.restoreState();
			}
		}
	}

	@Override
	public String toString()
	{
		String s= "Quote Board Add Page - Frame Id="+frameId+", pageTitle="+ pageTitle +", pageIndex="+pageIndex+" ";

		return restoreFrom == null ? s : s + "Restore from=" + restoreFrom.getFilePath();
	}
}
