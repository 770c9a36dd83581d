/*
 * Relays a check box change, given as the check box name and its new state, to the owning
 * FontEditor's override handling.
 */
package CVS.ComponentsV2.font;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class FontCheckListener implements CheckListener
{
    final FontEditor editor;

    FontCheckListener(FontEditor editor)
    {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public void checkPerformed(String name, boolean state)
    {
        editor.onCheckChanged(name, state);
    }
}
