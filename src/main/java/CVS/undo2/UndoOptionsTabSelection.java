package CVS.undo2;

import CVS.options.chain.ContractPane;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

/**
 *  UndoOptionsTabSelection supports the undo of selecting a tab
 *  in the Call & Put panes for an undo-er than is looking
 *  for a Options Chain Content Pane.
 *
 */
public class UndoOptionsTabSelection implements Undoable
{
    // the id of the frame the options chain was in
    private String frameId;
    // the title of the tab to undo its selection
    private String tabTitle;

    /**
     * Constructs an UndoOptionsTabSelection that remembers the info necessary
     * for lookup, i.e. the frameId (the id of the mdi frame the Options Chain
     * was in and the Call and Put panes are in) and the title of the tab
     * in the Call & Put panes that was selected, so that it can be
     * selected again (undone).
     *
     * @param frameId
     * @param tabTitle
     */
    public UndoOptionsTabSelection(String frameId, String tabTitle)
    {
        // Neither argument is checked; a null in either one makes undo do nothing.
        this.frameId = frameId;
        this.tabTitle = tabTitle;
    }

    /**
     * Undoes a tab selection in the Call & Put panes of an
     * Option Chain in a mdi.
     */
    @Override
    public void execute()
    {
        // need frameId and tabTitle for lookup
        if (frameId == null || tabTitle == null)
        {
            return;
        }
        try
        {
            // the options chain content pane in the mdi with frameId
            ContractPane optionsChain = OptionsChainLookup.getChainPane(frameId);

            // A closed frame, or one that is not an options chain, leaves the tab selection as it
            // is.
            if (optionsChain != null)
            {
                // undo
                optionsChain.setRowLabel(tabTitle);
            }
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass(), "UNDO - Tab selection");
        }

    }

    /**
     * @see CVS.workspace.Undoable#release()
     */
    @Override
    public void release()
    {
        // After release, undo returns at the first check.
        frameId = null;
        tabTitle = null;
    }


    /**
     * @return String that describes the action this command can undo.
     */
    @Override
    public String toString()
    {
        // Only the tab title is described; the frame id is left out.
        return "OC - Tab selection at tab title = " + tabTitle;
    }


}
