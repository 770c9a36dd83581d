/*
 * Passes toggle changes to LegEditorPanel.actionPerformed by action command only; the selected
 * flag is dropped because the editor reads isSelected from the toggle itself.
 */
package CVS.whatif.plotter;

import CVS.ComponentsV2.listener.CheckListener;

/**
 * Forwards side toggle changes to the leg editor.
 */
class SideToggleListener implements CheckListener {
    final LegEditorPanel editor;

    SideToggleListener(LegEditorPanel outerInstance) {
        if (outerInstance == null)
            throw new NullPointerException();

        this.editor = outerInstance;
    }

    /**
     * sides changed
     */
    @Override
    public void checkPerformed(String actionCommand, boolean selected) {
        editor.actionPerformed(actionCommand);
    }
}
