/*
 * Saves the current themes through UndoThemes at construction and keeps the returned key. execute
 * restores the themes and then the default theme, using that key.
 */
package CVS.M.undo;

import CVS.workspace.UndoThemes;
import CVS.workspace.Undoable;

public class ShowHideUndoAction implements Undoable {

    private String key;

    public ShowHideUndoAction() {
        key = UndoThemes.getInstance().saveThemes();
    }

    @Override
    public void execute() {
        UndoThemes.getInstance().restoreThemes(key);
        UndoThemes.getInstance().restoreDefaultTheme(key);
    }

    @Override
    public void release() {
    }
}
