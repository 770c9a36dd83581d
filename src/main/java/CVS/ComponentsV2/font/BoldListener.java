/*
 * Forwards action events from the plain and bold radio buttons to the owning FontEditor, which
 * then reads the bold button to update the settings.
 */
package CVS.ComponentsV2.font;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * An action listener for plain / bold radio buttons
 */
class BoldListener implements ActionListener
{
    final FontEditor editor;

    BoldListener(FontEditor editor)
    {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        editor.onBoldChanged();
    }
}
