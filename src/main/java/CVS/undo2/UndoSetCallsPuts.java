package CVS.undo2;

import CVS.ui.options.OptionsContentPane;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

/**
 * UndoSetCallsPuts supports the undo of setting whether to
 * show calls and/or puts in comparison mode (by a Options Content pane).
 *
 */
public class UndoSetCallsPuts implements Undoable
{

    // the id of the frame the contract was loaded in
    private String frameId;

    // toggle calls or puts
    private boolean calls;

    // the value to be set
    private boolean value;

    /**
     * Constructs an UndoSetCallsPuts that remembers the info necessary
     * for lookup, ie. the frameId (the id of the mdi frame the content pane
     * loaded the contract in) and the new value of calls/puts.
     *
     * @param fId   the frame id
     * @param b    whether we toggle calls or puts
     * @param v   the new value
     */
    public UndoSetCallsPuts(String fId, boolean b, boolean v)
    {
        // b chooses the side (true for calls, false for puts), and v is the shown state that undo
        // applies to that side.
        frameId = fId;
        calls = b;
        value = v;
    }

    /**
     * Undoes the un/setting of calls or puts.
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

        // The pane is looked up again on every undo, so a frame closed since construction makes
        // this a no-op.
        if (pane != null)
        {
            try
            {
                pane.setCallsPutsShown(calls, value);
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
        // Clearing frameId is enough, since undo checks only that field.
        frameId = null;
    }

    /**
     * @return String that describes the action this command can undo
     */
    @Override
    public String toString()
    {
        return "AO - " + (calls ? "Set CALLS = " : "Set PUTS = ") + value;
    }

}
