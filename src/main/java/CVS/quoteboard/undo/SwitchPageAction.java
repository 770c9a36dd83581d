/*
 * Moves the quote board page with the stored title to destinationIndex in the stored frame. It
 * also reports whether another switch action for the same page, made soon after, can be merged
 * with it.
 */
package CVS.quoteboard.undo;

import CVS.workspace.MergeableUndoable;

public class SwitchPageAction implements MergeableUndoable
{
    private String contentPaneId;
    private String pageTitle;
    private int destinationIndex;
    /**
     * Creation time in milliseconds, compared in isRecent.
     */
    private long timestamp;

    public SwitchPageAction(String contentPaneId, String pageTitle, int destinationIndex)
    {
        this.contentPaneId = contentPaneId;
        this.pageTitle = pageTitle;
        this.destinationIndex = destinationIndex;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public void release()
    {
        contentPaneId = null;
        pageTitle = null;
        destinationIndex = -1;
        timestamp = -1L;
    }

    @Override
    public void execute()
    {
        if (contentPaneId != null && pageTitle != null && destinationIndex >= 0)
        {
            UndoManager.getInstance().switchPage(contentPaneId, pageTitle, destinationIndex);
        }
    }

    @Override
    public boolean merge(MergeableUndoable q)
    {
        if (q instanceof SwitchPageAction)
        {
            SwitchPageAction other = (SwitchPageAction) q;
            return sameFrame(other) && sameTitle(other) && isRecent(other);
        }
        return false;
    }

    private boolean isRecent(SwitchPageAction other)
    {
        // This at 10,000 ms and the other at 11,500 ms gives 1,500, under 2000, so true; a gap of
        // 2,000 or more gives false, and an earlier other gives a negative gap and also true.
        return other.timestamp - timestamp < 2000L;
    }

    private boolean sameTitle(SwitchPageAction other)
    {
        return other.pageTitle.equals(pageTitle);
    }

    private boolean sameFrame(SwitchPageAction other)
    {
        return other.contentPaneId.equals(contentPaneId);
    }

    @Override
    public String toString()
    {
        return "Quote Board Switch Page - contentPaneId=" + contentPaneId +
                ", pageTitle=" + pageTitle + ", destinationIndex=" + destinationIndex;
    }
}
