/*
 * Value listener that turns object updates into dialog commands: the key of each putObject call
 * goes to NewFrameDialog3.onCommand, while string and boolean updates are ignored.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class DialogActionListener implements ValueListener
{
    DialogActionListener(NewFrameDialog3 parent)
    {
        super();
        this.dialog = Objects.requireNonNull(parent);
    }

    @Override
    public void putObject(String key, Object value)
    {
        // The key is the command, such as "Ok" or "Cancel"; the value is not read.
        this.dialog.onCommand(key);
    }

    @Override
    public void putString(String key, String value)
    {
    }

    @Override
    public void putBoolean(String key, boolean value)
    {
    }
    
    final NewFrameDialog3 dialog;
}
