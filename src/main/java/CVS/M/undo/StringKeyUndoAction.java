package CVS.M.undo;

import CVS.workspace.UndoFrameSettings;
import CVS.workspace.Undoable;

/**
 * Saves frame settings at construction and restores them when it runs; the token returned by
 * scheduleSave is the only link between the two.
 */
public class StringKeyUndoAction implements Undoable {

    /**
     * key under which the frame settings were saved
     */
    private String tokenKey;

    /**
     * Saves the settings of the given frame for a later restore.
     *
     * @param frameKey key of the frame
     */
    public StringKeyUndoAction(String frameKey) {
        tokenKey = UndoFrameSettings.getInstance().scheduleSave(frameKey);
    }

    /**
     * Restores the frame settings saved under the token key.
     */
    @Override
    public void execute() {
        UndoFrameSettings.getInstance().restoreFrame(tokenKey);
    }

    /**
     * Nothing is held here that needs freeing.
     */
    @Override
    public void release() {
    }
}
