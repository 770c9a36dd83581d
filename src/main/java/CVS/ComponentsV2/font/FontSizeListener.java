package CVS.ComponentsV2.font;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * A listener for performing the correct commands when the
 * size spinner is changed
 */
class FontSizeListener implements StringActionListener
{
    /**
     * The command string is ignored. The editor reads the field's current value on every
     * notification.
     */
    final FontEditor editor;

    FontSizeListener(FontEditor editor)
    {
        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public void actionPerformed(String command)
    {
        editor.onSizeChanged();
    }
}
