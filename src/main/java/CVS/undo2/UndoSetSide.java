package CVS.undo2;

import CVS.ui.options.OptionsContentPane;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

/**
 * UndoSetSide supports the undo of setting whether to
 * show only calls or puts (by a Options Content pane).
 *
 */
public class UndoSetSide implements Undoable
{

    // the id of the frame the contract was loaded in
    private String frameId;

    // whether only calls or puts are going to be shown until new state
    private boolean showSide;

    /**
     * Both are set only by the four-argument constructor and stay null otherwise, which skips them
     * in undo and toString.
     */
    private UndoSetCallsPuts callsAction, putsAction;

    /**
     * Constructs an UndoSetSide that remembers the info necessary
     * for lookup, ie. the frameId (the id of the mdi frame the content pane
     * set to show only one side at a time) and the new state of showing
     * only calls or puts.
     *
     * @param fId   the frame id
     * @param side         the new state
     */
    public UndoSetSide(String fId, boolean side)
    {
        frameId = fId;
        showSide = side;
    }


    /**
     * Constructs an UndoSetSide that remembers the info necessary
     * for lookup, ie. the frameId (the id of the mdi frame the content pane
     * loaded the contract in) and the new state of showing
     * only calls or puts.
     *
     * @param fId   the frame id
     * @param side the new state
     */
    public UndoSetSide(String fId, boolean side, boolean calls, boolean puts)
    {
        frameId = fId;
        showSide = side;
        // Each nested action looks up the same frame again on its own when undone.
        callsAction = new UndoSetCallsPuts(fId, true, calls);
        putsAction = new UndoSetCallsPuts(fId, false, puts);
    }

    /**
     * Undoes the un/setting of the shown side.
     */
    @Override
    public void execute()
    {
        if (frameId == null)
        {
            return;
        }
        // the options content pane with the frameId
        OptionsContentPane pane = OptionsPaneLookup.getPane(frameId);

        if (pane != null)
        {
            try
            {
                // The side mode is restored first, then calls, then puts.
                pane.setSideBySide(showSide);
                // Both nested actions must exist; the two-argument constructor restores only the
                // side mode.
                if (callsAction != null && putsAction != null)
                {
                    callsAction.execute();
                    putsAction.execute();
                }
            }
            catch (Exception e)
            {
                ErrorReporter.report(e, getClass());
            }
        }
    }


    /**
     * @see CVS.workspace.Undoable#release()
     */
    @Override
    public void release()
    {
        // The nested actions are released and dropped too, so nothing is left to undo.
        frameId = null;
        if (callsAction != null)
        {
            callsAction.release();
            callsAction = null;
        }

        if (putsAction != null)
        {
            putsAction.release();
            putsAction = null;
        }
    }

    /**
     * @return String that describes the action this command can undo
     */
    @Override
    public String toString()
    {
        return "AO - Show Side = " + showSide
                + (callsAction == null || putsAction == null ?
                "" :
                "   |   " + callsAction.toString() + "   |   " + putsAction.toString());
    }
}
