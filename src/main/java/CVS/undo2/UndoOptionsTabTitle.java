package CVS.undo2;

import CVS.ui.options.OptionsContentPane;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

/**
 *  UndoOptionsTabTitle supports the undo of selecting a tab
 *  in the Call & Put panes for an undo-er than is looking
 *  for a Options Content Pane.
 *
 */
public class UndoOptionsTabTitle implements Undoable
{
    // the id of the frame the options pane was in
    private String frameId;
    // the title of the tab to undo its selection
    private String tabTitle;

    /**
     * Constructs an UndoOptionsTabTitle that remembers the info necessary
     * for lookup, ie. the frameId (the id of the mdi frame the Options pane
     * was in and the Call and Put panes are in) and the title of the tab
     * in the Call & Put panes that was selected, so that it can be
     * selected again (undone).
     *
     * @param fId      frame id
     * @param title   tab title
     */
    public UndoOptionsTabTitle(String fId, String title)
    {
        // Neither argument is checked; a null in either one makes undo do nothing.
        frameId = fId;
        tabTitle = title;
    }

    /**
     * Undoes a tab selection in the Call & Put panes of an
     * Options pane in a mdi.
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
            // the options content pane in the mdi with frameId
            OptionsContentPane optionsChain = OptionsPaneLookup.getPane(frameId);

            // A closed frame, or one that is not an options pane, leaves the tab selection as it
            // is.
            if (optionsChain != null)
            {
                // undo
                optionsChain.selectTabByName(tabTitle);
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
        return "AO - Tab selection at tab title = " + tabTitle;
    }


}
