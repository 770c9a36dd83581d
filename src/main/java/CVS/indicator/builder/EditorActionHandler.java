/*
 * Routes command strings from the toolbar, popup menu and symbol bar of an IndicatorEditor to that
 * editor: the undo, redo, cut, copy and paste identifiers call the matching editor operation, a
 * symbol the symbol bar reports as pending is typed in, and id_publish starts publishing.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Handles command requests from the editor.
 */
class EditorActionHandler implements StringActionListener {

    final IndicatorEditor owner;

    EditorActionHandler(IndicatorEditor owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    /**
     * Handles command actions.
     * @param actionCommand Action identifier.
     */
    @Override
    public void actionPerformed(final String actionCommand) {
        if (actionCommand.equals("Undo")) {
            owner.editor.undo();

        // Redo
        } else if (actionCommand.equals("Redo")) {
            owner.editor.redo();

        // Cut
        } else if (actionCommand.equals("id_cut")) {
            owner.editor.cut();

        // Copy
        } else if (actionCommand.equals("id_copy")) {
            owner.editor.copy();

        // Paste
        } else if (actionCommand.equals("id_paste")) {
            owner.editor.paste();

        } else if (owner.secondaryBar.isPendingFor(actionCommand)) {
            // Symbol text is inserted only while the editor exists and is on screen; otherwise the
            // symbol is dropped.
            if (owner.editor != null && owner.editor.isShowing()) {
                owner.editor.insertText(actionCommand);
            }
        } else if (actionCommand.equals("id_publish")) {
            owner.publish();
        }
    }
}
