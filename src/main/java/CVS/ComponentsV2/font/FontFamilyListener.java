/*
 * Forwards family combo box selections to the owning FontEditor. Deselection events are ignored,
 * so a change of item triggers the update once, for the newly selected entry.
 */
package CVS.ComponentsV2.font;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

/**
 * An item listener for the font family combo box
 */
class FontFamilyListener implements ItemListener
{
    final FontEditor editor;

    FontFamilyListener(FontEditor editor)
    {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public void itemStateChanged(ItemEvent event)
    {
        if (event.getStateChange() == ItemEvent.SELECTED)
            editor.onFamilyChanged();
    }
}
