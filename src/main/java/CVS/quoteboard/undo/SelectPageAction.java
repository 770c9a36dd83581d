/*
 * Selects the page with the stored title in the frame with the stored id by calling the quote
 * board UndoManager's selectPage. Both values must be non-null at execute; release nulls them, so
 * a released action does nothing.
 */
package CVS.quoteboard.undo;

import CVS.workspace.Undoable;

public class SelectPageAction  implements Undoable
{
    private String contentPaneId;
    private String pageTitle;

    public SelectPageAction(String contentPaneId,String pageTitle)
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
            UndoManager.getInstance().selectPage(contentPaneId,pageTitle);
        }
    }

    @Override
    public String toString()
    {
        return "Quote Board Page Selected - contentPaneId=" + contentPaneId +", pageTitle="+pageTitle;
    }
}
